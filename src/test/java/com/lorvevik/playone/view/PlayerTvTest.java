/*
 * Robolectric tests of PlayerActivity on an extra-large landscape screen. Each test builds a
 * PlaybackModel for one live channel, launches the activity with it through start, then drives the
 * channel list, D-pad keys, guide runnables and reconnect timers. start fills the shared
 * controller and activity fields that every helper reads, so it must run first in each test.
 * Waiting goes through AppHost.until, whose result is always asserted, and AppHost.advance. Two
 * tests set system properties, a guide delay and an HTTPS status, and clear them in finally blocks
 * so later tests start without them.
 */
package com.lorvevik.playone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.lorvevik.playone.AppHost;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.PlaybackModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** The live TV player, opened as home opens it on a live channel of the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PlayerTvTest {
    /**
     * Kept next to the activity so a test can drive lifecycle steps such as pause and resume.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity p;

    /** channelId -1: no CHANNEL_ID extra. */
    private void start(String id, String streamFrom, long channelId) throws Exception {
        // AppHost.start has to run before the model is built, because the URL it returns is the
        // base of the progressive video URL.
        String api = AppHost.start().apiUrl();
        PlaybackModel model = new PlaybackModel();
        model.setCategory("tv");
        model.setId(id);
        model.setTitle("Canal");
        // An "rtmp" stream gets a loopback RTMP address; any other type rewrites the API URL, so
        // id "2" turns the "api/" segment into "media/canal_2.wav".
        model.setVideoUrl(streamFrom.equals("rtmp") ? "rtmp://127.0.0.1/live/" + id : api.replace("api/", "media/canal_" + id + ".wav"));
        model.setVideoType(streamFrom);
        model.setVideoList(new ArrayList<>());
        Intent intent = new Intent(AppHost.app(), PlayerActivity.class).putExtra("com.fr34you.myfilmesvod.recommendations.extra.MOVIE", model);
        if (channelId != -1) intent.putExtra("com.fr34you.myfilmesvod.recommendations.extra.CHANNEL_ID", channelId);
        // setup() takes the activity through create, start and resume, so the player has opened
        // its view before the test looks at it.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        p = controller.get();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(p.getWindow().getDecorView(), id);
    }

    /**
     * Scrolls first and advances 200 ms before the lookup, because
     * findViewHolderForAdapterPosition returns null for a row that is not laid out and this line
     * would then throw.
     */
    private View row(int list, int position) {
        RecyclerView rv = p.findViewById(list);
        rv.scrollToPosition(position);
        AppHost.advance(200);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private int count(int list) {
        return ((RecyclerView) p.findViewById(list)).getAdapter().getItemCount();
    }

    private void openList() {
        p.findViewById(R.id.btn_channels_list).performClick();
        // Fails the calling test if the channel list layout never becomes visible after the button
        // click.
        assertTrue(AppHost.until(() -> p.findViewById(R.id.channels_list_layout).getVisibility() == View.VISIBLE));
    }

    private void key(int keyCode) {
        // Sends only ACTION_DOWN with no matching ACTION_UP, then gives the activity 500 ms to
        // react.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        AppHost.advance(500);
    }

    @Test
    public void playsTheSavedChannelThenSwitchesFromTheListAndByDpad() throws Exception {
        // Saved before start, which passes no CHANNEL_ID extra, so channel 2 has to come from this
        // preference; the title asserted later differs from the model's "Canal".
        AppHost.app().getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE).edit().putLong("SELECTED_CHANNEL_ID", 2).commit();
        start("2", "progressive", -1);
        // The guide arrives after start, so this waits for it, and the pattern accepts any of
        // three programmes because which one is on now depends on the clock.
        assertTrue(AppHost.until(() -> text(R.id.next_program).matches("A seguir: (Futebol ao Vivo|Mesa Redonda|Gols da Rodada)")));
        assertEquals("Canal Esporte", text(R.id.movie_title));
        assertEquals("2", text(R.id.tv_id));
        assertTrue(text(R.id.channel_program).matches("Agora: (Futebol ao Vivo|Mesa Redonda|Gols da Rodada)"));
        assertTrue(text(R.id.program_start_time).matches("Começou às \\d\\d:\\d\\d"));
        assertTrue(AppHost.until(() -> p.findViewById(R.id.progress_bar).getVisibility() == View.GONE)); // the WAV stream is READY
        assertTrue(AppHost.until(() -> text(R.id.bufferSizeTextView).endsWith("bps")));

        openList();
        // In the full list the playing channel 2 sits at position 1, channel 1 at 0 and "Canal
        // Cinema" at 2, so the play icon must show on row 1.
        assertEquals(View.VISIBLE, row(R.id.channels_recycler_view, 1).findViewById(R.id.play_icon).getVisibility());
        row(R.id.categories_recycler_view, 3).requestFocus(); // D-pad onto "Filmes"
        AppHost.advance(500);
        assertEquals(1, count(R.id.channels_recycler_view));
        assertEquals("Canal Cinema", text(row(R.id.channels_recycler_view, 0), R.id.channel_name));
        row(R.id.categories_recycler_view, 0).requestFocus(); // back onto "Todos"
        AppHost.advance(500);
        assertEquals(3, count(R.id.channels_recycler_view));
        // Position 0 is channel 1, so the click switches to it and must store 1 under
        // SELECTED_CHANNEL_ID.
        row(R.id.channels_recycler_view, 0).performClick();
        AppHost.advance(1000);
        assertEquals("Canal Notícias", text(R.id.movie_title));
        assertEquals(1, AppHost.app().getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE).getLong("SELECTED_CHANNEL_ID", -1));

        // BACK closes the list and gives input back to the player, whose controller is then turned
        // on.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, p.findViewById(R.id.channels_list_layout).getVisibility());
        assertTrue(((PlayerView) p.findViewById(R.id.player_view)).getUseController());
        // With the list closed, DPAD_UP moves from channel 1 to channel 2 and DPAD_DOWN moves
        // back, so the two keys step through the channels in opposite directions.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Canal Esporte", text(R.id.movie_title));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Canal Notícias", text(R.id.movie_title));
    }

    @Test
    public void weekGuideByDayTabAndTimesFromEpgFetchRunnable() throws Exception {
        // Passes channel 1 both as the model id and as the CHANNEL_ID extra.
        start("1", "progressive", 1);
        openList();
        // More than 24 entries means the guide covers more than one day; the tab clicked next is
        // index 2, two days from today.
        assertTrue(AppHost.until(() -> count(R.id.epg_recycler_view) > 24));
        ((TabLayout) p.findViewById(R.id.tabsDaysOfWeek)).getTabAt(2).view.performClick();
        AppHost.advance(200);
        // Counts the hours from local midnight two days ahead to the next midnight: 24 on most
        // days, 23 or 25 across a daylight-saving change, which is how many hourly programmes that
        // day's tab must show.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        day.set(Calendar.HOUR_OF_DAY, 0);
        long from = day.getTimeInMillis() / 60000;
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals((day.getTimeInMillis() / 60000 - from) / 60, count(R.id.epg_recycler_view)); // the stand-in's hourly programmes of that day

        // Waits for the regular guide load to finish first, so the values asserted below are the
        // ones the two runnables write.
        assertTrue(AppHost.until(() -> text(R.id.program_start_time).matches("Começou às \\d\\d:\\d\\d")
                && !text(row(R.id.channels_recycler_view, 2), R.id.channel_program).equals("Carregando...")));
        // day now stands three days ahead, and the slot runs from 12:34 to 13:34 on it.
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 34);
        Date start = day.getTime();
        Date end = new Date(start.getTime() + 3600_000L);
        // Position 0 is the playing channel, so its runnable fills the header start and end times;
        // the second runnable fills row 2 of the list.
        p.runOnUiThread(new EpgFetchRunnable(p, "Canal Notícias", "1", 0, start, end, null, null));
        p.runOnUiThread(new EpgFetchRunnable(p, "Canal Cinema", "3", 2, start, end, null, null));
        AppHost.advance(100);
        assertEquals("Começou às 12:34", text(R.id.program_start_time));
        assertEquals("Termina às 13:34", text(R.id.program_end_time));
        // The list row shows the channel name followed by the slot's start and end times.
        assertEquals("Canal Cinema 12:34 - 13:34", text(row(R.id.channels_recycler_view, 2), R.id.channel_program));
    }

    @Test
    public void rowsRefilledBeforeTheirSlowGuidesLoadShowOnlyTheirOwnChannelsGuide() throws Exception {
        start("1", "progressive", 1);
        openList();
        View list = p.findViewById(R.id.channels_recycler_view);
        // Waits until every row has its guide before the slow delay is turned on.
        assertTrue(AppHost.until(() -> !AppHost.texts(list).contains("Carregando")));
        System.setProperty("playone.epg.delay", "200"); // a slow guide server
        try {
            RecyclerView categories = p.findViewById(R.id.categories_recycler_view);
            categories.findViewHolderForAdapterPosition(2).itemView.requestFocus(); // "Esportes"
            AppHost.advance(100);
            categories.findViewHolderForAdapterPosition(0).itemView.requestFocus(); // back on "Todos" before that guide came
            String seen = "";
            // Sleeps on real time, 40 passes of 50 ms, and idles the main looper each pass so
            // delayed replies posted back get handled. Every pass's text is collected so an error
            // that shows only briefly is still caught.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                seen += AppHost.texts(list);
            }
            // Advances the looper far enough for any fallback text to appear as well.
            AppHost.advance(11_000); // past the 10 s fallback of the "Esportes" row
            seen += AppHost.texts(list);
            // The whole collected text is the failure message, so a failing run shows what the
            // rows displayed.
            assertFalse(seen, seen.contains("Erro ao processar") || seen.contains("no momento"));
        } finally {
            System.clearProperty("playone.epg.delay");
        }
    }

    @Test
    public void rtmpChannelFailsToOpenAndReconnects() throws Exception {
        // The RTMP URL points at loopback, and the test expects opening it to fail.
        start("3", "rtmp", 3);
        // The reconnect message shows, hides for the retry and then shows again, so the retry runs
        // and fails once more.
        assertTrue(AppHost.until(() -> p.findViewById(R.id.reconnectMessage).getVisibility() == View.VISIBLE));
        assertTrue(AppHost.until(() -> p.findViewById(R.id.reconnectMessage).getVisibility() == View.GONE)); // retry 5 s later
        assertTrue(AppHost.until(() -> p.findViewById(R.id.reconnectMessage).getVisibility() == View.VISIBLE));
        // The channel id stays 3 through the retries.
        assertEquals("3", text(R.id.tv_id));
    }

    @Test
    public void noInternetShowsTheSnackbarUntilTheProbeAnswersAgain() throws Exception {
        // Set before start so the connectivity checks answer 503 from the first one.
        System.setProperty("playone.https.status", "503");
        try {
            start("1", "progressive", 1);
            AppHost.advance(1_000);
            controller.pause().resume(); // the channel's start stopped the checks; they restart on resume
            String unstable = p.getString(R.string.network_unstable);
            // The snackbar text is the network_unstable string, searched for in the whole window's
            // text.
            assertTrue(AppHost.until(() -> AppHost.texts(p.getWindow().getDecorView()).contains(unstable)));
            System.setProperty("playone.https.status", "200");
            // Once the status is back to 200, 15 s of advanced time lets a later check pass and
            // the snackbar go away.
            AppHost.advance(15_000);
            assertTrue(AppHost.until(() -> !AppHost.texts(p.getWindow().getDecorView()).contains(unstable)));
        } finally {
            System.clearProperty("playone.https.status");
        }
    }
}
