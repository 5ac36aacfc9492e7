/*
 * Room entity for movie_table. Each row is an integer id plus a whole list of Movie, stored in a
 * single movie_list column as JSON through MovieConverter.
 */
package com.lorvevik.playone.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.lorvevik.playone.database.movie.MovieConverter;

import java.util.List;

@Entity(tableName = "movie_table")
public class MovieList {
    /**
     * The id is not generated because autoGenerate is off. The caller sets it through setId, and
     * two lists given the same id share one primary key value.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "movie_list")
    @TypeConverters(MovieConverter.class)
    private List<Movie> movieList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Movie> getMovieList() {
        return movieList;
    }

    public void setMovieList(List<Movie> movieList) {
        this.movieList = movieList;
    }
}
