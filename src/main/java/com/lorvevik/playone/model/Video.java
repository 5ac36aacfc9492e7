/*
 * One playable file of a title: its URL, its type and its subtitles, read by Gson from file_url,
 * file_type and subtitle. It implements Serializable so it can travel inside PlaybackModel, which
 * relies on Subtitle being Serializable too.
 */
package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;
import com.lorvevik.playone.model.movieDetails.Subtitle;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable {
    @SerializedName("file_url")
    private String fileUrl;
    @SerializedName("file_type")
    private String fileType;
    private List<Subtitle> subtitle;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public List<Subtitle> getSubtitle() {
        return subtitle;
    }
}
