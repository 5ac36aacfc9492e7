/*
 * Gson model of one country entry in the home_content answer: a description and an image URL read
 * from image_url.
 */
package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;

public class CountryModel {
    private String description;
    @SerializedName("image_url")
    private String imageUrl;

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
