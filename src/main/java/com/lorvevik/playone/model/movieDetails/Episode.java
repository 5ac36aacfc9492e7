/*
 * One episode file of a series, with its URL and type. It is Serializable so PlaybackModel's
 * episode list can travel in an intent extra.
 */
package com.lorvevik.playone.model.movieDetails;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Episode implements Serializable {
    @SerializedName("file_url")
    private String fileUrl;
    @SerializedName("file_type")
    private String fileType;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileType() {
        return fileType;
    }
}
