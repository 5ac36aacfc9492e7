package com.lorvevik.playone;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the launcher activity, or the one
 * named by -Dactivity, lets -Dseconds of app time pass while following the activities it starts,
 * then prints the screen's texts and saves target/screen.png. -Dterms_accepted=true starts with the
 * home's terms already accepted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.start();
        if (Boolean.getBoolean("terms_accepted")) {
            AppHost.app().getSharedPreferences("app_prefs", 0).edit().putBoolean("terms_accepted", true).commit();
        }
        String name = System.getProperty("activity", "view.MainActivity");
        Activity top = AppHost.launch(new Intent().setClassName(AppHost.app(), "com.lorvevik.playone." + name));
        long seconds = Long.parseLong(System.getProperty("seconds", "12"));
        for (long s = 0; s < seconds * 10; s++) {
            AppHost.advance(100);
            Activity next = AppHost.next();
            if (next != null) top = next;
        }
        System.out.println("=== " + top.getClass().getName() + " ===");
        System.out.print(AppHost.screen(top));
        AppHost.png(top, "target/screen.png");
        System.out.println("=== PNG: target/screen.png ===");
    }
}
