/*
 * Extends a Leanback header item with an icon resource id, which stays ICON_NONE unless the
 * three-argument constructor or the setter supplies one.
 */
package com.lorvevik.playone.view;

import androidx.leanback.widget.HeaderItem;

public class IconHeaderItem extends HeaderItem {
    private static final String TAG = IconHeaderItem.class.getSimpleName();

    // Valor padrão para "sem ícone"
    public static final int ICON_NONE = -2;

    private int mIconResId = ICON_NONE;

    public IconHeaderItem(long id, String name, int iconResId) {
        super(id, name);
        mIconResId = iconResId;
    }

    /**
     * Only the name goes up to the parent, so the icon keeps ICON_NONE from the field initializer.
     */
    public IconHeaderItem(String name) {
        super(name);
    }

    public IconHeaderItem(long id, String name) {
        this(id, name, ICON_NONE);
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }
}
