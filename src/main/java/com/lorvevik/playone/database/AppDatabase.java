/*
 * Room database for movie_table, whose rows are MovieList entities, reached through one
 * process-wide instance. getInstance builds it lazily under the class lock. tvSeriesDao returns a
 * new DAO bound to this database on each call.
 */
package com.lorvevik.playone.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lorvevik.playone.database.TvSeries.TvSeriesDao;
import com.lorvevik.playone.database.TvSeries.TvSeriesDao_Impl;
import com.lorvevik.playone.model.MovieList;

@Database(entities = {MovieList.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is passed so the cached database holds no reference to the
            // calling activity.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "playone_db").build();
        }
        return instance;
    }

    /**
     * TvSeriesDao carries no Room annotations, so Room generates nothing for it; the hand-kept
     * TvSeriesDao_Impl is used instead.
     */
    public TvSeriesDao tvSeriesDao() {
        return new TvSeriesDao_Impl(this);
    }
}
