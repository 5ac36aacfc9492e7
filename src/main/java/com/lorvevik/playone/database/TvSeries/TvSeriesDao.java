/*
 * Declares storing, replacing, clearing and observing of a MovieList; TvSeriesDao_Impl implements
 * it over movie_table.
 */
package com.lorvevik.playone.database.TvSeries;

import androidx.lifecycle.LiveData;

import com.lorvevik.playone.model.MovieList;

public interface TvSeriesDao {
    void insert(MovieList movieList);

    void update(MovieList movieList);

    void deleteAll();

    LiveData<MovieList> getTvSeriesLiveData();
}
