/*
 * Fetches the details of one title and shows them as a leanback details screen. onCreate enqueues
 * a details request for the "id" extra, and a non-null body goes to showDetails. showDetails
 * builds an overview row with the title, the description, a thumbnail loaded by Glide and one
 * "Assistir" action, plus a row of related titles. The action calls play, which packs the details
 * into a PlaybackModel and starts PlayerActivity. The "type" and "thumbImage" extras pass
 * unchanged from the intent to the row and the model.
 */
package com.lorvevik.playone.view.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvevik.playone.AppConfig;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.PlaybackModel;
import com.lorvevik.playone.model.Video;
import com.lorvevik.playone.model.api.ApiService;
import com.lorvevik.playone.model.movieDetails.Episode;
import com.lorvevik.playone.model.movieDetails.MovieDetails;
import com.lorvevik.playone.utils.RetrofitClient;
import com.lorvevik.playone.utils.ToastMsg;
import com.lorvevik.playone.view.PlayerActivity;
import com.lorvevik.playone.view.presenter.RelatedPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Details of one title, the content of activity_video_details. The activity's extras "id",
 * "type" ("movie" or "tvseries") and "thumbImage" name the title.
 */
public class VideoDetailsFragment extends DetailsSupportFragment {
    /**
     * Name of the shared-element enter transition that links the overview image to a card on the
     * screen before.
     */
    public static final String TRANSITION_NAME = "t_for_transition";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; the callback reads its extras later, when the response arrives.
        Intent intent = getActivity().getIntent();
        RetrofitClient.getRetrofitInstance().create(ApiService.class)
                .getDetails(AppConfig.getApiKey(), intent.getStringExtra("id")).enqueue(new Callback<MovieDetails>() {
            @Override
            public void onResponse(Call<MovieDetails> call, Response<MovieDetails> response) {
                if (response.body() != null) {
                    showDetails(response.body(), intent.getStringExtra("type"), intent.getStringExtra("thumbImage"));
                } else {
                    // A response with no body, such as an HTTP error status, is treated as a
                    // failure; the null throwable is never read.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<MovieDetails> call, Throwable t) {
                new ToastMsg(getContext()).toastIconError(getString(R.string.something_went_wrong));
            }
        });
    }

    private void showDetails(MovieDetails details, String type, String thumbImage) {
        // The description is bound from the captured details; the row's item is that same
        // MovieDetails object.
        FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(new AbstractDetailsDescriptionPresenter() {
            @Override
            protected void onBindDescription(ViewHolder vh, Object item) {
                vh.getTitle().setText(details.getTitle());
                vh.getBody().setText(details.getDescription());
            }
        });
        // The image takes the transition name that RelatedPresenter's cards share.
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        helper.setSharedElementEnterTransition(getActivity(), TRANSITION_NAME);
        // The helper, set as the presenter's listener, is told about the overview row's state and
        // so can run the activity's enter transition on it.
        rowPresenter.setListener(helper);
        // Every action click starts playback without checking the action id, since the row has
        // just one action.
        rowPresenter.setOnActionClickedListener(action -> play(details, type, thumbImage));

        DetailsOverviewRow row = new DetailsOverviewRow(details);
        ((ArrayObjectAdapter) row.getActionsAdapter()).add(new Action(1, "Assistir"));
        // The image loads after the row is already in the adapter, and setImageBitmap updates the
        // row when the bitmap arrives.
        Glide.with(this).asBitmap().load(thumbImage).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                row.setImageBitmap(getContext(), bitmap);
            }

            // Nothing is released here, so the row keeps the last bitmap it was given.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });

        ArrayObjectAdapter related = new ArrayObjectAdapter(new RelatedPresenter(getActivity()));
        related.addAll(0, details.getRelated());
        // The selector picks a presenter by the row's class: the full-width presenter for the
        // overview row, a ListRowPresenter for the related row.
        ClassPresenterSelector selector = new ClassPresenterSelector();
        selector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        selector.addClassPresenter(ListRow.class, new ListRowPresenter());
        ArrayObjectAdapter rows = new ArrayObjectAdapter(selector);
        rows.add(row);
        rows.add(new ListRow(new HeaderItem("Títulos relacionados"), related));
        setAdapter(rows);
    }

    /**
     * A movie plays its first video, with the others as servers; a series plays its episodes
     * from the first one.
     */
    private void play(MovieDetails details, String type, String thumbImage) {
        PlaybackModel model = new PlaybackModel();
        model.setMovieId(details.getVideosId());
        model.setTitle(details.getTitle());
        model.setDescription(details.getDescription());
        model.setCategory(type);
        model.setCardImageUrl(thumbImage);
        model.setIsPaid(details.getIsPaid());
        model.setVideoList(details.getVideos());
        model.setEpisodeList(details.getEpisodes());
        // Any type other than "movie" takes the episode branch; each branch reads element 0, so
        // its list must not be empty.
        if (type.equals("movie")) {
            Video video = details.getVideos().get(0);
            // Only a movie sets the Video object; the episode branch sets just its URL and file
            // type.
            model.setVideo(video);
            model.setVideoUrl(video.getFileUrl());
            model.setVideoType(video.getFileType());
        } else {
            Episode episode = details.getEpisodes().get(0);
            model.setVideoUrl(episode.getFileUrl());
            model.setVideoType(episode.getFileType());
        }
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        // The model travels under the MOVIE key, and the title id, parsed as a long, under
        // CHANNEL_ID; an id that is not a decimal number makes Long.parseLong throw
        // NumberFormatException.
        intent.putExtra("com.fr34you.myfilmesvod.recommendations.extra.MOVIE", model);
        // With the title's id here, the player applies its paid-movie check.
        intent.putExtra("com.fr34you.myfilmesvod.recommendations.extra.CHANNEL_ID", Long.parseLong(details.getVideosId()));
        startActivity(intent);
    }
}
