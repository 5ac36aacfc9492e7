/*
 * Creates ImageCardView cards under a context wrapped in the given theme, and fills each one from
 * a HomeNewFragment.Card: its title, its description as content text, and its drawable resource as
 * the main image.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.ImageCardView;

/**
 * Draws a Card as an ImageCardView styled by the given theme.
 */
public class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView> {

    public ImageCardViewPresenter(Context context, int themeResId) {
        // The wrapper makes each card view created from getContext() take the given theme's
        // styles.
        super(new ContextThemeWrapper(context, themeResId));
    }

    @Override
    protected ImageCardView onCreateView() {
        return new ImageCardView(getContext());
    }

    @Override
    public void onBindViewHolder(HomeNewFragment.Card card, ImageCardView cardView) {
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        // The id must name a drawable; otherwise getDrawable throws Resources.NotFoundException.
        cardView.setMainImage(getContext().getDrawable(card.getLocalImageResourceId()));
    }
}
