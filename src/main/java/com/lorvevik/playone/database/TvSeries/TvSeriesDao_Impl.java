/*
 * Implements the MovieList DAO over movie_table, which has an id column and a movie_list column.
 * The list is turned into a string by MovieConverter.fromList on write and rebuilt by
 * MovieConverter.jsonList on read. Each write runs synchronously on the calling thread inside its
 * own transaction. The read returns LiveData that reruns the query whenever movie_table is
 * invalidated, and it yields only the first row or null.
 */
package com.lorvevik.playone.database.TvSeries;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvevik.playone.database.movie.MovieConverter;
import com.lorvevik.playone.model.Movie;
import com.lorvevik.playone.model.MovieList;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TvSeriesDao_Impl implements TvSeriesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MovieList> __insertionAdapterOfMovieList;

  private final EntityDeletionOrUpdateAdapter<MovieList> __updateAdapterOfMovieList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TvSeriesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means a row with the same id is overwritten instead of failing on the key
    // conflict.
    this.__insertionAdapterOfMovieList = new EntityInsertionAdapter<MovieList>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `movie_table` (`id`,`movie_list`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MovieList value) {
        stmt.bindLong(1, value.getId());
        // When the converter gives null, the column is stored as SQL NULL.
        final String _tmp = MovieConverter.fromList(value.getMovieList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    // A missing id changes zero rows without error; a constraint conflict aborts the statement.
    this.__updateAdapterOfMovieList = new EntityDeletionOrUpdateAdapter<MovieList>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `movie_table` SET `id` = ?,`movie_list` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MovieList value) {
        stmt.bindLong(1, value.getId());
        final String _tmp = MovieConverter.fromList(value.getMovieList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // The id is both set and matched, so the row keeps its id and only movie_list changes.
        stmt.bindLong(3, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM movie_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MovieList movieList) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMovieList.insert(movieList);
      // Marked successful only if the insert returned; if it throws, the finally block ends the
      // transaction unmarked and the write is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MovieList movieList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is ignored here.
      __updateAdapterOfMovieList.handle(movieList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released last in finally, so the shared statement is
    // returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<MovieList> getTvSeriesLiveData() {
    final String _sql = "SELECT * FROM movie_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // LiveData recomputes call() each time movie_table changes; the false flag means the query
    // does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"movie_table"}, false, new Callable<MovieList>() {
      @Override
      public MovieList call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMovieList = CursorUtil.getColumnIndexOrThrow(_cursor, "movie_list");
          final MovieList _result;
          // Only the first row is read, so extra rows are ignored and an empty table yields null.
          if(_cursor.moveToFirst()) {
            _result = new MovieList();
            final int _tmpId;
            // The id is read as an int although it is bound as a long on write.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfMovieList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfMovieList);
            }
            final List<Movie> _tmpMovieList;
            _tmpMovieList = MovieConverter.jsonList(_tmp);
            _result.setMovieList(_tmpMovieList);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this Callable is garbage-collected.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
