package com.lorvevik.playone.view.fragments.testFolder;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;

import com.lorvevik.playone.R;
import com.lorvevik.playone.view.IconHeaderItem;
import com.lorvevik.playone.view.SearchActivity;

import java.util.Collections;
import java.util.List;

/**
 * Home browse screen of HomeNewActivity: one row per content type, each with an IconHeaderItem
 * header.
 */
public class HomeNewFragment extends BrowseSupportFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Playone");
        setOnSearchClickedListener(view -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        setAdapter(new ArrayObjectAdapter(new ListRowPresenter()));
        loadRows();
    }

    private void loadRows() {
        ArrayObjectAdapter rowsAdapter = (ArrayObjectAdapter) getAdapter();

        CardRow settingsRow = new CardRow("Configurações", Collections.singletonList(
                new Card("Configurações", "Perfil e conta", R.drawable.ic_baseline_account_circle_24, Card.Type.SETTINGS)));
        ArrayObjectAdapter settingsAdapter = new ArrayObjectAdapter(new CardPresenterSelector(requireContext()));
        settingsAdapter.addAll(0, settingsRow.getCards());
        rowsAdapter.add(new CardListRow(new IconHeaderItem(settingsRow.getTitle()), settingsAdapter, settingsRow));
    }

    /**
     * One card of a CardRow; its type picks the presenter in CardPresenterSelector.
     */
    public static class Card {
        public enum Type { SETTINGS, MOVIE }

        private final String title;
        private final String description;
        private final int localImageResourceId;
        private final Type type;

        public Card(String title, String description, int localImageResourceId, Type type) {
            this.title = title;
            this.description = description;
            this.localImageResourceId = localImageResourceId;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getLocalImageResourceId() {
            return localImageResourceId;
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * A titled row of cards, carried by CardListRow.
     */
    public static class CardRow {
        private final String title;
        private final List<Card> cards;

        public CardRow(String title, List<Card> cards) {
            this.title = title;
            this.cards = cards;
        }

        public String getTitle() {
            return title;
        }

        public List<Card> getCards() {
            return cards;
        }
    }
}
