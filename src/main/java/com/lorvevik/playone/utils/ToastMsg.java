/*
 * Wraps a Context and shows any message passed to toastIconError as a long Toast, with nothing
 * else added.
 */
package com.lorvevik.playone.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {
    private final Context context;

    public ToastMsg(Context context) {
        this.context = context;
    }

    public void toastIconError(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
