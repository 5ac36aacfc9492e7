package com.lorvevik.playone.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.lorvevik.playone.AppConfig;
import com.lorvevik.playone.CardPresenter;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.VideoContent;
import com.lorvevik.playone.model.api.ApiService;
import com.lorvevik.playone.utils.RetrofitClient;
import com.lorvevik.playone.utils.ToastMsg;
import com.lorvevik.playone.view.ItemSagaActivity;
import com.lorvevik.playone.view.VideoDetailsActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Grid of titles, the content of activity_item_saga and activity_item_provider: the titles of the
 * saga or provider whose id the activity's extra "id" carries.
 */
public class ItemGridFragment extends VerticalGridSupportFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VerticalGridSupportFragment builds its view from the grid presenter, so it must be set.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(5);
        setGridPresenter(gridPresenter);
        ArrayObjectAdapter titles = new ArrayObjectAdapter(new CardPresenter());
        setAdapter(titles);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) ->
                startActivity(detailsIntent(getActivity(), (VideoContent) item)));

        String list = getActivity() instanceof ItemSagaActivity ? "saga" : "provider";
        RetrofitClient.getRetrofitInstance().create(ApiService.class)
                .getTitles(list, AppConfig.getApiKey(), getActivity().getIntent().getStringExtra("id")).enqueue(new Callback<List<VideoContent>>() {
            @Override
            public void onResponse(Call<List<VideoContent>> call, Response<List<VideoContent>> response) {
                if (response.body() != null) {
                    titles.addAll(0, response.body());
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<VideoContent>> call, Throwable t) {
                new ToastMsg(getContext()).toastIconError(getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Opens the details of a title: "0" in is_tvseries is a movie, anything else a series. The home
     * opens its titles the same way.
     */
    public static Intent detailsIntent(Context context, VideoContent videoContent) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        intent.putExtra("id", videoContent.getVideosId());
        intent.putExtra("type", videoContent.getIsTvseries().equals("0") ? "movie" : "tvseries");
        intent.putExtra("thumbImage", videoContent.getThumbnailUrl());
        return intent;
    }
}
