package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;

/**
 * One title inside a stored MovieList; MovieConverter keeps it as JSON.
 */
public class Movie {
    @SerializedName("videos_id")
    private String videosId;
    private String title;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
}
