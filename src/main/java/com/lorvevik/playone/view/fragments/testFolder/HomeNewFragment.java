/*
 * Builds the home browse screen. onCreate installs an empty row adapter and the click handler,
 * then loadRows adds a settings row at once and enqueues the home content request. On response,
 * the live channels are saved, and each content list becomes a ListRow placed before the settings
 * row, so settings stays last. onItemClicked routes by item type: the settings card opens
 * ProfileFragment, live channels and TV-row items start PlayerActivity, other titles open details,
 * and sagas and providers open their grid activities.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playone.AppConfig;
import com.lorvevik.playone.CardPresenter;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.Channel;
import com.lorvevik.playone.model.HomeContent;
import com.lorvevik.playone.model.PlaybackModel;
import com.lorvevik.playone.model.Providerstream;
import com.lorvevik.playone.model.Saga;
import com.lorvevik.playone.model.VideoContent;
import com.lorvevik.playone.model.api.ApiService;
import com.lorvevik.playone.utils.RetrofitClient;
import com.lorvevik.playone.view.IconHeaderItem;
import com.lorvevik.playone.view.SearchActivity;
import com.lorvevik.playone.view.fragments.ItemGridFragment;
import com.lorvevik.playone.view.ItemProviderActivity;
import com.lorvevik.playone.view.ItemSagaActivity;
import com.lorvevik.playone.view.PlayerActivity;
import com.lorvevik.playone.view.presenter.CountryPresenter;
import com.lorvevik.playone.view.presenter.GenrePresenter;
import com.lorvevik.playone.view.presenter.LiveTvCardPresenter;
import com.lorvevik.playone.view.presenter.ProviderPresenter;
import com.lorvevik.playone.view.presenter.SagaPresenter;
import com.lorvevik.playone.view.presenter.SliderCardPresenter;
import com.lorvevik.playone.view.presenter.TvPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home browse screen of HomeNewActivity: one row per content type, each with an IconHeaderItem
 * header.
 */
public class HomeNewFragment extends BrowseSupportFragment {
    /** The live channels of the home, where a TV card finds the stream of its channel. */
    private List<Channel> liveChannels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Playone");
        setOnSearchClickedListener(view -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        // Must come before loadRows, because loadRows and addRow cast getAdapter() to
        // ArrayObjectAdapter.
        setAdapter(new ArrayObjectAdapter(new ListRowPresenter()));
        setOnItemViewClickedListener(this::onItemClicked);
        loadRows();
    }

    private void loadRows() {
        // At this point it is empty; the settings row becomes its first and, until the response,
        // only row.
        ArrayObjectAdapter rowsAdapter = (ArrayObjectAdapter) getAdapter();

        CardRow settingsRow = new CardRow("Configurações", Collections.singletonList(
                new Card("Configurações", "Perfil e conta", R.drawable.ic_baseline_account_circle_24, Card.Type.SETTINGS)));
        // The selector picks each card's presenter from its Card.Type.
        ArrayObjectAdapter settingsAdapter = new ArrayObjectAdapter(new CardPresenterSelector(requireContext()));
        settingsAdapter.addAll(0, settingsRow.getCards());
        rowsAdapter.add(new CardListRow(new IconHeaderItem(settingsRow.getTitle()), settingsAdapter, settingsRow));

        RetrofitClient.getRetrofitInstance().create(ApiService.class).getHomeContent(AppConfig.getApiKey())
                .enqueue(new Callback<HomeContent>() {
                    @Override
                    public void onResponse(Call<HomeContent> call, Response<HomeContent> response) {
                        HomeContent home = response.body();
                        // A null body, such as an HTTP error, leaves only the settings row and
                        // shows no message.
                        if (home == null) return;
                        // Replaced by this response's list, which the click handler searches; it
                        // stays empty until the response arrives.
                        liveChannels = home.getLiveTv();
                        // The rows appear in call order above settings: after this call the
                        // adapter is [Destaques, settings], and after the next one [Destaques,
                        // Filmes, settings].
                        addRow("Destaques", new SliderCardPresenter(), home.getSlider());
                        addRow("Filmes", new CardPresenter(), home.getMovies());
                        addRow("Séries", new CardPresenter(), home.getTvseries());
                        addRow("TV", new TvPresenter(), home.getTv());
                        addRow("Canais ao Vivo", new LiveTvCardPresenter(), home.getLiveTv());
                        addRow("Gêneros", new GenrePresenter(), home.getGenres());
                        addRow("Países", new CountryPresenter(), home.getCountries());
                        addRow("Sagas", new SagaPresenter(), home.getSagas());
                        addRow("Provedores", new ProviderPresenter(), home.getProviders());
                    }

                    @Override
                    public void onFailure(Call<HomeContent> call, Throwable t) {
                        // Only logs the error, so the screen keeps just the settings row.
                        Log.e("HomeNewFragment", "Falha ao carregar a home: " + t.getMessage());
                    }
                });
    }

    /**
     * Adds the row above the settings row, which stays last.
     */
    private void addRow(String title, Presenter presenter, List<?> items) {
        ArrayObjectAdapter rowsAdapter = (ArrayObjectAdapter) getAdapter();
        ArrayObjectAdapter listAdapter = new ArrayObjectAdapter(presenter);
        listAdapter.addAll(0, items);
        // size() - 1 is the settings row's index, so the new row goes just before it; this relies
        // on settings having been added first.
        rowsAdapter.add(rowsAdapter.size() - 1, new ListRow(new IconHeaderItem(title), listAdapter));
    }

    /**
     * Items of the TV row are VideoContent like movies; their row's presenter tells them apart.
     */
    private void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only the settings row holds Card items, so any card opens the profile step.
        if (item instanceof Card) {
            GuidedStepSupportFragment.add(getParentFragmentManager(), new ProfileFragment());
        } else if (item instanceof Channel || ((ListRow) row).getAdapter().getPresenter(item) instanceof TvPresenter) {
            Channel channel = null;
            // The scan keeps the last match: a Channel item matches by identity, and a TV item by
            // equal ids, e.g. a TV item with videos id "12" finds the channel whose live tv id is
            // "12".
            for (Channel live : liveChannels) {
                if (item instanceof Channel ? live == item : live.getLiveTvId().equals(((VideoContent) item).getVideosId())) channel = live;
            }
            PlaybackModel model = new PlaybackModel();
            model.setCategory("tv");
            model.setId(channel.getLiveTvId());
            model.setTitle(channel.getTvName());
            model.setVideoUrl(channel.getStreamUrl());
            model.setVideoType(channel.getStreamFrom());
            // The list is empty, so the player gets no other servers for a channel.
            model.setVideoList(new ArrayList<>());
            model.setEpg(channel.getEpg());
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("com.fr34you.myfilmesvod.recommendations.extra.MOVIE", model);
            // The live tv id is parsed as a long, so an id that is not a decimal number throws
            // NumberFormatException.
            intent.putExtra("com.fr34you.myfilmesvod.recommendations.extra.CHANNEL_ID", Long.parseLong(model.getId()));
            startActivity(intent);
        } else if (item instanceof VideoContent) {
            // VideoContent items from the other rows open details the same way as the title grid.
            startActivity(ItemGridFragment.detailsIntent(getActivity(), (VideoContent) item));
        } else if (item instanceof Saga) {
            startActivity(new Intent(getActivity(), ItemSagaActivity.class).putExtra("id", ((Saga) item).getId()));
        } else if (item instanceof Providerstream) {
            startActivity(new Intent(getActivity(), ItemProviderActivity.class).putExtra("id", ((Providerstream) item).getId()));
        }
    }

    /**
     * One card of a CardRow; its type picks the presenter in CardPresenterSelector.
     */
    public static class Card {
        /**
         * SETTINGS is the only type this file creates.
         */
        public enum Type { SETTINGS, MOVIE }

        private final String title;
        private final String description;
        /**
         * A drawable resource id, which ImageCardViewPresenter loads with getDrawable.
         */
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
