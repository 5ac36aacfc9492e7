package com.lorvevik.playone.model.movieDetails;

import com.google.gson.annotations.SerializedName;
import com.lorvevik.playone.model.Video;

import java.util.List;

/**
 * The answer of the API's details endpoint: one title with its videos (a movie), episodes (a
 * series) and related titles.
 */
public class MovieDetails {
    @SerializedName("videos_id")
    private String videosId;
    private String title;
    private String description;
    @SerializedName("is_paid")
    private String isPaid;
    private List<Video> videos;
    private List<Episode> episodes;
    private List<RelatedMovie> related;

    public String getVideosId() {
        return videosId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public List<RelatedMovie> getRelated() {
        return related;
    }
}
