/*
 * Gson model of one saga in the home_content answer: an id, a name and an image URL read from
 * image_url.
 */
package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;

public class Saga {
    private String id;
    private String name;
    @SerializedName("image_url")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
