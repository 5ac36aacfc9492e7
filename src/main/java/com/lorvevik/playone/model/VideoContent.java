/*
 * Gson model of one card in the home rows and in the title lists of a saga or provider, keyed by
 * videos_id. Every field is a String, including is_tvseries, so the series flag is a string value
 * rather than a boolean.
 */
package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;

public class VideoContent {
    @SerializedName("videos_id")
    private String videosId;
    private String title;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("poster_url")
    private String posterUrl;
    private String rating;
    private String idade;
    @SerializedName("is_tvseries")
    private String isTvseries;
    private String epg;

    public String getVideosId() {
        return videosId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getRating() {
        return rating;
    }

    public String getIdade() {
        return idade;
    }

    public String getIsTvseries() {
        return isTvseries;
    }

    public String getEpg() {
        return epg;
    }
}
