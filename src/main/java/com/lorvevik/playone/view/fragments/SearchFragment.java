/*
 * Implements leanback search with the fragment as its own result provider. onCreate registers it
 * as the provider and installs a click handler that opens VideoDetailsActivity for a SearchContent
 * result. Each submitted query clears the results and, if not empty, enqueues an API search; the
 * response adds one ListRow whose header says whether anything was found. Typing alone starts no
 * request, and a failed call or empty body shows an error toast.
 */
package com.lorvevik.playone.view.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.lorvevik.playone.AppConfig;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.SearchContent;
import com.lorvevik.playone.model.api.ApiService;
import com.lorvevik.playone.utils.RetrofitClient;
import com.lorvevik.playone.utils.ToastMsg;
import com.lorvevik.playone.view.VideoDetailsActivity;
import com.lorvevik.playone.view.presenter.SearchCardPresenter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Leanback search: a submitted query asks the API and shows one row of results drawn by
 * SearchCardPresenter; a result opens its details. An empty query clears the results and asks
 * nothing.
 */
public class SearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider {
    /**
     * The one row adapter handed to the search screen; each submit clears it and each response
     * adds one row.
     */
    private final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchResultProvider(this);
        // Every result item is cast to SearchContent, and the "type" extra comes straight from the
        // result.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            SearchContent searchContent = (SearchContent) item;
            Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
            intent.putExtra("id", searchContent.getVideosId());
            intent.putExtra("type", searchContent.getType());
            intent.putExtra("thumbImage", searchContent.getThumbnailUrl());
            startActivity(intent);
        });
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clearing happens only at submit, so if a second query is submitted before the first
        // answer arrives, both responses add a row.
        rowsAdapter.clear();
        // Returning true marks the empty query as handled, and the results stay empty.
        if (query.isEmpty()) {
            return true;
        }
        RetrofitClient.getRetrofitInstance().create(ApiService.class)
                .search(AppConfig.getApiKey(), query).enqueue(new Callback<List<SearchContent>>() {
            @Override
            public void onResponse(Call<List<SearchContent>> call, Response<List<SearchContent>> response) {
                if (response.body() != null) {
                    ArrayObjectAdapter results = new ArrayObjectAdapter(new SearchCardPresenter());
                    results.addAll(0, response.body());
                    // The header depends on the count: "matrix" with 3 results gives "Resultados
                    // para matrix"; with an empty list it gives "Nenhum resultado para matrix".
                    rowsAdapter.add(new ListRow(new HeaderItem(results.size() > 0 ? "Resultados para " + query : "Nenhum resultado para " + query), results));
                } else {
                    // A response with no body, such as an HTTP error status, goes to onFailure
                    // with a null throwable, which onFailure never reads.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<SearchContent>> call, Throwable t) {
                new ToastMsg(getContext()).toastIconError(getString(R.string.something_went_wrong));
            }
        });
        return true;
    }
}
