package com.lorvevik.playone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.ApiStandIn;

/**
 * Runs the app the way its host does under Robolectric: the API stand-in on this machine, the
 * providers the platform would create, storage permissions granted, time passing on the main
 * looper, and started activities brought up in turn. HTTPS requests of the app are answered
 * in-process with the system properties playone.https.status (200 unless a test sets it) and
 * playone.https.body (empty unless a test sets it), so no request leaves this machine.
 */
public final class AppHost {
    private static ApiStandIn api;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in once a JVM, points the app at it and prepares the host. */
    public static ApiStandIn start() throws IOException {
        if (api == null) {
            api = new ApiStandIn(0);
            try {
                URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) {
                        return new HttpURLConnection(u) {
                            @Override public void connect() { }
                            @Override public void disconnect() { }
                            @Override public boolean usingProxy() { return false; }
                            @Override public int getResponseCode() { return Integer.getInteger("playone.https.status", 200); }
                            @Override public InputStream getInputStream() {
                                return new ByteArrayInputStream(System.getProperty("playone.https.body", "").getBytes(StandardCharsets.UTF_8));
                            }
                        };
                    }
                });
            } catch (Error alreadySet) {
                // Another sandbox of this JVM set it; its handler reads the same system properties.
            }
        }
        System.setProperty("playone.api.url", api.apiUrl());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorvevik.playone.com.squareup.picasso");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return api;
    }

    /** Lets ms of app time pass, giving the app's worker threads real time to answer. */
    public static void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits (up to 10 s of app time) until the condition holds. */
    public static boolean until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) advance(100);
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the app asked to start last, brought up as the platform would; null if none. */
    public static Activity next() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /** Every text shown in the view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the activity and of its dialog, if one shows. */
    public static String screen(Activity activity) {
        Dialog d = dialog();
        return texts(activity.getWindow().getDecorView()) + (d == null ? "" : "[diálogo]\n" + texts(d.getWindow().getDecorView()));
    }

    /** Draws the activity, and the dialog over it, into a PNG. */
    public static void png(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View top = d.getWindow().getDecorView();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
