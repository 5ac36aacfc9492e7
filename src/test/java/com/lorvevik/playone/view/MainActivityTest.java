/*
 * A single Robolectric test: after AppHost.start, MainActivity is built and the fragment in the
 * main_browse_fragment container must be a SplashFragment.
 */
package com.lorvevik.playone.view;

import static org.junit.Assert.assertTrue;

import com.lorvevik.playone.AppHost;
import com.lorvevik.playone.R;
import com.lorvevik.playone.view.fragments.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher activity shows the splash. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTheSplash() throws Exception {
        AppHost.start();
        // setup() takes the activity through create, start and resume before the lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment) instanceof SplashFragment);
    }
}
