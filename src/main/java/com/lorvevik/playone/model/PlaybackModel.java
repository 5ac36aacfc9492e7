/*
 * Mutable holder for everything needed to play one item: identity, texts, images, the chosen video
 * or its URL and type, and the alternative videos or episodes. Callers fill it field by field
 * through setters. Each getter returns the field exactly as set, so any field never set reads back
 * null.
 */
package com.lorvevik.playone.model;

import com.lorvevik.playone.model.movieDetails.Episode;

import java.io.Serializable;
import java.util.List;

/**
 * What PlayerActivity plays; travels as a Serializable intent extra, so every field must be
 * Serializable too.
 */
public class PlaybackModel implements Serializable {
    private String id;
    private String movieId;
    private String title;
    private String description;
    /** "tv", "movie" or "tvseries". */
    private String category;
    /**
     * The selected Video. Video implements Serializable, so it can travel inside this model.
     */
    private Video video;
    /**
     * java.util.List is not Serializable itself, so the list set here must be a serializable class
     * such as ArrayList, or serializing the whole model fails.
     */
    private List<Video> videoList;
    /**
     * The same rule as videoList applies here: the List instance must be serializable, and Episode
     * already is.
     */
    private List<Episode> episodeList;
    private String videoUrl;
    private String videoType;
    private String bgImageUrl;
    private String cardImageUrl;
    /** "1" for a paid title. */
    private String isPaid;
    private String epg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public List<Video> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<Video> videoList) {
        this.videoList = videoList;
    }

    public List<Episode> getEpisodeList() {
        return episodeList;
    }

    public void setEpisodeList(List<Episode> episodeList) {
        this.episodeList = episodeList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    public String getEpg() {
        return epg;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }
}
