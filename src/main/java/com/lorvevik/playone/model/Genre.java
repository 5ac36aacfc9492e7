/*
 * Gson model of one genre in the home_content answer: its name and an image URL read from
 * image_url.
 */
package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;

public class Genre {
    private String name;
    @SerializedName("image_url")
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
