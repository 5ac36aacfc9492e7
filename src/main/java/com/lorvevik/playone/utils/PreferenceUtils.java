/*
 * Static helpers over the private login_status preferences, each taking a Context to reach them.
 * isLoggedIn defaults to false, so a fresh install counts as logged out.
 * clearSubscriptionSavedData empties the active_status table and clears the flag. It leaves the
 * users table and the other login_status keys as they are.
 */
package com.lorvevik.playone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvevik.playone.database.DatabaseHelper;

/**
 * The logged-in flag lives in the "login_status" preferences, so clearing them on sign-out also
 * clears it.
 */
public class PreferenceUtils {
    private static final String LOGGED_IN = "isLoggedIn";

    private static SharedPreferences loginStatus(Context context) {
        return context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context context) {
        return loginStatus(context).getBoolean(LOGGED_IN, false);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        loginStatus(context).edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    public static void clearSubscriptionSavedData(Context context) {
        new DatabaseHelper(context).deleteAllActiveStatusData();
        setLoggedIn(context, false);
    }
}
