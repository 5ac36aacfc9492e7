/*
 * Robolectric tests of PlayerActivity that build a PlaybackModel from a JSON literal, start the
 * player with it through an Intent extra, and then drive the player view, the server and subtitle
 * dialogs, the resume dialog and the episode controls. model parses the JSON with Gson after
 * replacing each @ with the media base URL of the running server, so every file_url names a file
 * that server provides. play, player and uri are small accessors over the launched activity and
 * its ExoPlayer, while rows and pick read and click the serverRv list of whichever dialog is open.
 */
package com.lorvevik.playone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.lorvevik.playone.AppHost;
import com.lorvevik.playone.R;
import com.lorvevik.playone.database.DatabaseHelper;
import com.lorvevik.playone.model.PlaybackModel;
import com.lorvevik.playone.model.subscription.ActiveStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** PlayerActivity playing a movie or a series from the stand-in's silent WAV streams. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMovieTest {
    /**
     * The Intent extra key under which PlayerActivity receives the PlaybackModel; the tests use it
     * both to send the model and to read it back from the next started Intent.
     */
    private static final String MOVIE = "com.fr34you.myfilmesvod.recommendations.extra.MOVIE";
    /**
     * Two mp4 episode entries whose leading @ model() replaces with the media base, so a series
     * built from them has exactly one next episode.
     */
    private static final String EPISODES = "{file_type:'mp4',file_url:'@ep1.wav'},{file_type:'mp4',file_url:'@ep2.wav'}";

    /** The model the details screen hands over: a movie's videos (first one playing) or a series' episodes. */
    private static PlaybackModel model(String category, String videos, String episodes) throws Exception {
        String media = AppHost.start().apiUrl().replace("api/", "media/");
        PlaybackModel m = new Gson().fromJson(("{category:'" + category + "',movieId:'100',title:'Rio Bravo',isPaid:'1',videoType:'mp4',"
                + "videoUrl:'@1.wav',videoList:[" + videos + "],episodeList:[" + episodes + "]}").replace("@", media), PlaybackModel.class);
        // A movie selects the first entry of videoList and a series takes its first episode's URL;
        // with an empty list, get(0) throws IndexOutOfBoundsException.
        if (category.equals("movie")) m.setVideo(m.getVideoList().get(0));
        else m.setVideoUrl(m.getEpisodeList().get(0).getFileUrl());
        return m;
    }

    private static String video(String name, String type, String subtitles) {
        return "{file_type:'" + type + "',file_url:'@" + name + ".wav',subtitle:[" + subtitles + "]}";
    }

    private static PlayerActivity play(PlaybackModel m) throws Exception {
        return AppHost.launch(new Intent(AppHost.app(), PlayerActivity.class).putExtra(MOVIE, m));
    }

    private static Player player(PlayerActivity a) {
        // Reads the player back from the PlayerView, so the assertions see the instance the
        // activity attached to its view.
        return ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
    }

    private static String uri(PlayerActivity a) {
        // The URI of the media item now loaded; callers compare only its ending, such as ep2.wav.
        return player(a).getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The rows of the server or subtitle dialog. */
    private static String rows() {
        // Advances 100 ms first to give the dialog's RecyclerView time to lay out its rows; the
        // tests expect one row per line, as in "Sem legenda\nPortuguês\n".
        AppHost.advance(100);
        return AppHost.texts(AppHost.dialog().findViewById(R.id.serverRv));
    }

    private static void pick(int row) {
        // Called for its clock advance: findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, and the click would then throw NullPointerException.
        rows();
        ((RecyclerView) AppHost.dialog().findViewById(R.id.serverRv)).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void moviePlaysWithThePickedSubtitleOrNone() throws Exception {
        PlaybackModel m = model("movie", video("1", "mp4", "{label:'Português',url:'@1.vtt'}"), "");
        // Built with an ActivityController rather than play() so the test can pause the activity
        // at the end.
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(AppHost.app(), PlayerActivity.class).putExtra(MOVIE, m)).setup();
        PlayerActivity a = c.get();
        View subtitleTracks = a.findViewById(R.id.subtitle_track_selection);
        // No position is stored for this URL yet, so no resume dialog may be open.
        assertNull(AppHost.dialog());
        assertTrue(AppHost.until(() -> player(a).getPlaybackState() >= Player.STATE_READY));

        // The subtitle list puts a no-subtitle row first, so the single subtitle is row 1 and row
        // 0 turns subtitles off.
        a.findViewById(R.id.img_subtitle).performClick();
        assertEquals("Sem legenda\nPortuguês\n", rows());
        pick(1);
        // Picking a subtitle shows the track-selection button; its own dialog lists Auto and a
        // track named Portuguese, not the model's label.
        assertTrue(AppHost.until(() -> subtitleTracks.getVisibility() == View.VISIBLE));
        subtitleTracks.performClick();
        assertTrue(AppHost.screen(a).contains("Selecione a legenda:\nAuto\nPortuguese\n"));
        AppHost.dialog().dismiss();

        a.findViewById(R.id.img_subtitle).performClick();
        pick(0);
        // Row 0 must hide the track button again, and switching must not leave a player error.
        assertTrue(AppHost.until(() -> subtitleTracks.getVisibility() == View.GONE));
        assertNull(player(a).getPlayerError());
        c.pause();
        // Pausing must save a position keyed by the video URL, in the same preferences file the
        // resume test writes to.
        assertTrue(a.getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE).contains(m.getVideoUrl()));
    }

    @Test
    public void resumeDialogYesSeeksThereAndRewindStopsAtZeroNoLeavesIt() throws Exception {
        PlaybackModel m = model("movie", video("1", "mp4", ""), "");
        // Stores 7000 ms under the video URL, which the resume dialog shows as 00:00:07.
        AppHost.app().getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE).edit().putLong(m.getVideoUrl(), 7000).commit();
        PlayerActivity a = play(m);
        assertTrue(AppHost.screen(a).contains("00:00:07"));
        AppHost.dialog().findViewById(R.id.button_yes).performClick();
        assertEquals(7000, player(a).getCurrentPosition());
        // Rewinding from exactly 7000 ms must end at position 0, not below it.
        a.findViewById(R.id.btnRetroceder).performClick();
        assertEquals(0, player(a).getCurrentPosition());

        // A second activity on the same model finds the same stored position and opens the resume
        // dialog again; No closes it, and playback must not be at 7000 ms.
        PlayerActivity b = play(m);
        AppHost.dialog().findViewById(R.id.button_no).performClick();
        assertNull(AppHost.dialog());
        assertNotEquals(7000, player(b).getCurrentPosition());
    }

    @Test
    public void serverDialogLeavesOutEmbedAndRestartsOnThePick() throws Exception {
        // Three videos: mp4, embed, mp4. The server list leaves out the embed entry and numbers
        // the other two as 1 and 2, so row 1 is videoList index 2.
        PlaybackModel m = model("movie", video("1", "mp4", "") + "," + video("e", "embed", "") + "," + video("2", "mp4", ""), "");
        PlayerActivity a = play(m);
        a.findViewById(R.id.img_server).performClick();
        assertEquals("Servidor 1 (mp4)\nServidor 2 (mp4)\n", rows());
        pick(1);
        // A pick starts a new PlayerActivity carrying the picked file as videoUrl and finishes
        // this one, instead of switching the stream in place.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(m.getVideoList().get(2).getFileUrl(), ((PlaybackModel) next.getSerializableExtra(MOVIE)).getVideoUrl());
        assertTrue(a.isFinishing());
    }

    @Test
    public void seriesNextEpisodeMovesOnUpToTheLast() throws Exception {
        PlayerActivity a = play(model("tvseries", "", "{file_type:'mp4',file_url:'@ep1.wav'},{file_type:'mp4',file_url:'@ep2.wav'}"));
        View next = a.findViewById(R.id.next_episode);
        assertEquals(View.VISIBLE, next.getVisibility());
        // The first click moves to ep2; the second, made on the last episode, must leave ep2
        // loaded.
        for (int i = 0; i < 2; i++) {
            next.performClick();
            assertTrue(player(a).getCurrentMediaItem().playbackProperties.uri.toString().endsWith("ep2.wav"));
        }
    }

    @Test
    public void theEndOfAnEpisodePlaysTheNextOneAndTheEndOfAMovieStops() throws Exception {
        // Both activities are launched before any waiting, so both players run at the same time;
        // the series also carries a movie video but must go through its episodes.
        PlayerActivity series = play(model("tvseries", video("1", "mp4", ""), EPISODES));
        PlayerActivity movie = play(model("movie", video("1", "mp4", "") + "," + video("2", "mp4", ""), ""));
        // Here the stand-in's streams play out at once.
        assertTrue(AppHost.until(() -> uri(series).endsWith("ep2.wav") && player(series).getPlaybackState() == Player.STATE_ENDED));
        assertTrue(AppHost.until(() -> player(movie).getPlaybackState() == Player.STATE_ENDED));
        assertTrue(uri(movie).endsWith("1.wav")); // not the film's second server
    }

    @Test
    public void pauseAndResumePlayTheSameEpisodeAgainAndEscapeThenPauseDoesNotCrash() throws Exception {
        // The controller is kept so that pause and resume can be driven by hand.
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(AppHost.app(), PlayerActivity.class).putExtra(MOVIE, model("tvseries", "", EPISODES))).setup();
        PlayerActivity a = c.get();
        // Moves to episode 2 first, so the check after pause and resume shows that the current
        // episode is kept rather than the first one restarting.
        a.findViewById(R.id.next_episode).performClick();
        // Two rounds check that the state holds across more than one pause and resume.
        for (int i = 0; i < 2; i++) {
            c.pause().resume();
            assertTrue(uri(a).endsWith("ep2.wav"));
            assertTrue(player(a).getPlayWhenReady());
            assertTrue(AppHost.until(() -> player(a).getPlaybackState() >= Player.STATE_READY));
        }
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)); // shows the controller
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE)); // releases the player and leaves
        // Pausing after the escape key has already released the player must not throw; the test
        // passes simply by reaching its end.
        c.pause();
    }

    @Test
    public void paidMovieOpenedWithAChannelIdNeedsAnActiveStatus() throws Exception {
        // With a CHANNEL_ID extra and no active status stored, the activity must open
        // VideoDetailsActivity with id "100" and finish.
        Intent intent = new Intent(AppHost.app(), PlayerActivity.class).putExtra(MOVIE, model("movie", video("1", "mp4", ""), ""))
                .putExtra("com.fr34you.myfilmesvod.recommendations.extra.CHANNEL_ID", 100L);
        PlayerActivity a = AppHost.launch(intent);
        Intent details = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("100", details.getStringExtra("id"));
        assertTrue(a.isFinishing());

        // The earlier getNextStartedActivity call already took the details Intent off the queue,
        // so null below means this second launch started nothing.
        new DatabaseHelper(AppHost.app()).insertActiveStatusData(new ActiveStatus("active", "2099-12-31"));
        a = AppHost.launch(intent);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
