/*
 * SQLite storage in playone_user.db for the signed-in user and the subscription status, each in
 * its own table. Each insert method first deletes every row of its table, so a read takes the
 * first row and finds the latest value. The getters return null when the table is empty. The
 * helper opens the database on demand and creates both tables in onCreate, at version 1.
 */
package com.lorvevik.playone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvevik.playone.model.subscription.ActiveStatus;
import com.lorvevik.playone.model.subscription.User;

/**
 * Keeps the signed-in user and the subscription status, one row each.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String USERS = "users";
    private static final String ACTIVE_STATUS = "active_status";
    /**
     * The column order here sets the cursor indexes 0 to 4 that getUserData reads.
     */
    private static final String[] USER_COLUMNS = {"user_id", "name", "email", "expire_date", "package_title"};

    public DatabaseHelper(Context context) {
        super(context, "playone_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All columns are TEXT with no key or constraint, so only the delete-then-insert in the
        // insert methods keeps the tables to one row.
        db.execSQL("CREATE TABLE " + USERS + " (user_id TEXT, name TEXT, email TEXT, expire_date TEXT, package_title TEXT)");
        db.execSQL("CREATE TABLE " + ACTIVE_STATUS + " (status TEXT, expire_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /** Replaces the stored user. */
    public void insertUserData(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("name", user.getName());
        values.put("email", user.getEmail());
        values.put("expire_date", user.getExpireDate());
        values.put("package_title", user.getPackageTitle());
        // The values are collected before the delete. If reading a field from user throws, the old
        // row is still there; otherwise the new row replaces it.
        deleteUserData();
        getWritableDatabase().insert(USERS, null, values);
    }

    /** The stored user, or null when nobody is signed in. */
    public User getUserData() {
        try (Cursor c = getReadableDatabase().query(USERS, USER_COLUMNS, null, null, null, null, null)) {
            // The status column is not stored, so a User rebuilt here always has a null status.
            return c.moveToFirst()
                    ? new User(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), null)
                    : null;
        }
    }

    public void deleteUserData() {
        getWritableDatabase().delete(USERS, null, null);
    }

    /** Replaces the stored status. */
    public void insertActiveStatusData(ActiveStatus activeStatus) {
        ContentValues values = new ContentValues();
        values.put("status", activeStatus.getStatus());
        values.put("expire_date", activeStatus.getExpireDate());
        // Same delete-then-insert as insertUserData, keeping this table to the latest status only.
        deleteAllActiveStatusData();
        getWritableDatabase().insert(ACTIVE_STATUS, null, values);
    }

    /** The stored status, or null when none is stored. */
    public ActiveStatus getActiveStatusData() {
        try (Cursor c = getReadableDatabase().query(ACTIVE_STATUS, new String[]{"status", "expire_date"}, null, null, null, null, null)) {
            return c.moveToFirst() ? new ActiveStatus(c.getString(0), c.getString(1)) : null;
        }
    }

    public void deleteAllActiveStatusData() {
        getWritableDatabase().delete(ACTIVE_STATUS, null, null);
    }
}
