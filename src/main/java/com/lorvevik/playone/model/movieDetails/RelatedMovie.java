/*
 * Gson model of one entry in the related list of the details answer. It holds the same six fields
 * as SearchContent: id from videos_id, a type string, title, rating, thumbnail from thumbnail_url,
 * and idade. Each is held as a String.
 */
package com.lorvevik.playone.model.movieDetails;

import com.google.gson.annotations.SerializedName;

public class RelatedMovie {
    @SerializedName("videos_id")
    private String videosId;
    private String type;
    private String title;
    private String rating;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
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

    public String getRating() {
        return rating;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getIdade() {
        return idade;
    }
}
