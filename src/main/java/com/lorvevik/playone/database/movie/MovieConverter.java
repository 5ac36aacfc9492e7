package com.lorvevik.playone.database.movie;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playone.model.Movie;

import java.util.List;

/**
 * Stores a List of Movie as one JSON string; null stays null both ways.
 */
public class MovieConverter {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromList(List<Movie> movies) {
        return movies == null ? null : GSON.toJson(movies);
    }

    @TypeConverter
    public static List<Movie> jsonList(String json) {
        return GSON.fromJson(json, new TypeToken<List<Movie>>() {}.getType());
    }
}
