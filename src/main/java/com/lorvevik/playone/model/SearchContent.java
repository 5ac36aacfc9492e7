/*
 * Gson model of one hit in the API's search answer, which is a list of these. Beside the id,
 * title, thumbnail, rating and idade, it carries a type string. Every field, rating included, is
 * held as a String.
 */
package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;

public class SearchContent {
    @SerializedName("videos_id")
    private String videosId;
    private String type;
    private String title;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    private String rating;
    private String idade;

    public String getVideosId() {
        return videosId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getRating() {
        return rating;
    }

    public String getIdade() {
        return idade;
    }
}
