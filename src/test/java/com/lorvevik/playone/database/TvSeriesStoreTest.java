package com.lorvevik.playone.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playone.AppHost;
import com.lorvevik.playone.database.TvSeries.TvSeriesDao;
import com.lorvevik.playone.model.Movie;
import com.lorvevik.playone.model.MovieList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** The TV-series store on movie_table, through the app's Room database. */
@RunWith(RobolectricTestRunner.class)
public class TvSeriesStoreTest {
    private static MovieList list(String json) {
        MovieList list = new MovieList();
        list.setId(1);
        list.setMovieList(new Gson().fromJson(json, new TypeToken<List<Movie>>() { }.getType()));
        return list;
    }

    @Test
    public void insertUpdateObserveAndDeleteAll() throws Exception {
        TvSeriesDao dao = AppDatabase.getInstance(AppHost.app()).tvSeriesDao();
        ExecutorService worker = Executors.newSingleThreadExecutor(); // Room refuses the main thread
        LiveData<MovieList> live = dao.getTvSeriesLiveData();
        AtomicReference<MovieList> seen = new AtomicReference<>();
        live.observeForever(seen::set);

        worker.submit(() -> dao.insert(list("[{\"videos_id\":\"200\",\"title\":\"Mar Aberto\"},{\"videos_id\":\"201\"}]"))).get();
        assertTrue(AppHost.until(() -> seen.get() != null && seen.get().getMovieList().size() == 2));

        worker.submit(() -> dao.update(list("[{\"videos_id\":\"202\",\"title\":\"Outra\"}]"))).get();
        assertTrue(AppHost.until(() -> seen.get().getMovieList().size() == 1));
        assertEquals("[{\"videos_id\":\"202\",\"title\":\"Outra\"}]", new Gson().toJson(seen.get().getMovieList()));

        worker.submit(dao::deleteAll).get();
        assertTrue(AppHost.until(() -> seen.get() == null));
        assertNull(live.getValue());
    }
}
