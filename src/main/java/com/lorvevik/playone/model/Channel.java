/*
 * Gson model of one live TV channel from the API. SerializedName maps the snake_case JSON keys
 * onto the fields. There is no setter or constructor, so the values come only from
 * deserialization. HomeContent holds these in its live_tv list, and LiveTv groups them under a
 * title.
 */
package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;

public class Channel {
    @SerializedName("live_tv_id")
    private String liveTvId;
    @SerializedName("tv_name")
    private String tvName;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("stream_url")
    private String streamUrl;
    @SerializedName("stream_from")
    private String streamFrom;
    private String epg;
    private String description;

    public String getLiveTvId() {
        return liveTvId;
    }

    public String getTvName() {
        return tvName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getStreamFrom() {
        return streamFrom;
    }

    public String getEpg() {
        return epg;
    }

    public String getDescription() {
        return description;
    }
}
