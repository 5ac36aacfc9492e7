/*
 * Picks a presenter for each card by its type and caches one instance per type in a map. Every
 * card of a type then shares the presenter created for the first card of that type, and the map
 * lives as long as the selector.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.lorvevik.playone.R;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {

    private final HashMap<HomeNewFragment.Card.Type, Presenter> presenters = new HashMap<>();
    private final Context mContext;

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Non-card items are rejected with a RuntimeException instead of getting a fallback
        // presenter.
        if (!(item instanceof HomeNewFragment.Card)) {
            throw new RuntimeException(String.format("The PresenterSelector only supports data items of type '%s'", HomeNewFragment.Card.class.getName()));
        }
        HomeNewFragment.Card card = (HomeNewFragment.Card) item;
        Presenter presenter = presenters.get(card.getType());

        if (presenter == null) {
            // SETTINGS cards get SettingsIconPresenter, while MOVIE and every other type get an
            // ImageCardViewPresenter with the same style. Each type still gets its own cached
            // instance.
            switch (card.getType()) {
                case SETTINGS:
                    presenter = new SettingsIconPresenter(mContext);
                    break;
                case MOVIE:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                default:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MovieCardSimpleTheme);
                    presenters.put(card.getType(), presenter);
                    return presenter;
            }
        }
        presenters.put(card.getType(), presenter);

        return presenter;
    }

}
