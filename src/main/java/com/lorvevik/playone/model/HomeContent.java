/*
 * Gson model of the API's home_content answer, with one list per home-screen row. The slider,
 * movies, tvseries and tv rows share the VideoContent item type. Live TV, genres, countries, sagas
 * and providers each have their own item type. Only live_tv needs SerializedName because the other
 * keys match the field names. A key missing from the answer leaves its list null, so any getter
 * can return null.
 */
package com.lorvevik.playone.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The rows of the home screen, as the API's home_content answers them.
 */
public class HomeContent {
    private List<VideoContent> slider;
    private List<VideoContent> movies;
    private List<VideoContent> tvseries;
    private List<VideoContent> tv;
    @SerializedName("live_tv")
    private List<Channel> liveTv;
    private List<Genre> genres;
    private List<CountryModel> countries;
    private List<Saga> sagas;
    private List<Providerstream> providers;

    public List<VideoContent> getSlider() {
        return slider;
    }

    public List<VideoContent> getMovies() {
        return movies;
    }

    public List<VideoContent> getTvseries() {
        return tvseries;
    }

    public List<VideoContent> getTv() {
        return tv;
    }

    public List<Channel> getLiveTv() {
        return liveTv;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public List<CountryModel> getCountries() {
        return countries;
    }

    public List<Saga> getSagas() {
        return sagas;
    }

    public List<Providerstream> getProviders() {
        return providers;
    }
}
