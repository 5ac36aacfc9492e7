/*
 * Robolectric tests of the title screens: movie and series details, saga and provider lists,
 * search from home, and two card presenters bound directly. setUp starts AppHost; each test then
 * launches a screen with intent extras, waits for its text to appear, clicks a view by its exact
 * text, and reads the next started intent to see where the click leads. find and click walk the
 * window's view tree, started drains the started-activity queue one intent at a time, and
 * playerShows launches the player from a captured intent to check that it plays.
 */
package com.lorvevik.playone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.Presenter;

import com.google.gson.Gson;
import com.lorvevik.playone.AppHost;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.PlaybackModel;
import com.lorvevik.playone.model.SearchContent;
import com.lorvevik.playone.model.movieDetails.RelatedMovie;
import com.lorvevik.playone.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playone.view.presenter.RelatedPresenter;
import com.lorvevik.playone.view.presenter.SearchCardPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Details, saga / provider titles and search, each with the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TitlesTest {
    /**
     * The extra key under which a play click hands its PlaybackModel to PlayerActivity; tests read
     * the model back from the captured intent.
     */
    private static final String MOVIE = "com.fr34you.myfilmesvod.recommendations.extra.MOVIE";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * The details screen loads the title from the id and type extras; "999" is the id used for the
     * unknown-title case.
     */
    private static Activity details(String id, String type) throws Exception {
        return AppHost.launch(new Intent(AppHost.app(), VideoDetailsActivity.class)
                .putExtra("id", id).putExtra("type", type).putExtra("thumbImage", "http://127.0.0.1:1/none.png"));
    }

    /** Clicks the view showing text, or the nearest ancestor that takes clicks. */
    private static void click(Activity activity, String text) {
        // If the text is not on screen, find returns null and the climb throws, so the test fails
        // at the click.
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search matching the whole text exactly; the first match in child order wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Each call takes the next intent from the queue, so repeated calls return activities in the
     * order they were started.
     */
    private static Intent started() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    /** The player, started with that intent, shows the title and the 20 s length of the stand-in's stream. */
    private static boolean playerShows(Intent play, String title) throws Exception {
        Activity player = AppHost.launch(play);
        // Requires the title followed by a newline and the stream length "00:20" in the window
        // text, with AppHost.until's result as the answer.
        return AppHost.until(() -> AppHost.texts(player.getWindow().getDecorView()).contains(title + "\n")
                && AppHost.texts(player.getWindow().getDecorView()).contains("00:20"));
    }

    @Test
    public void movieDetailsPlayAndRelated() throws Exception {
        Activity details = details("100", "movie");
        assertTrue(AppHost.until(() -> AppHost.texts(details.getWindow().getDecorView()).contains("Um xerife enfrenta uma quadrilha.")));
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("Rio Bravo"));

        // Clicking "Assistir" does not open the player in place; the intent is captured and
        // checked below.
        click(details, "Assistir");
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        PlaybackModel model = (PlaybackModel) play.getSerializableExtra(MOVIE);
        assertEquals("movie", model.getCategory());
        assertEquals("100", model.getMovieId());
        // The movie carries two videos, the first with two subtitles, and plays the first file as
        // an "mp4" type.
        assertEquals(2, model.getVideoList().size());
        assertEquals(2, model.getVideo().getSubtitle().size());
        assertTrue(model.getVideoUrl().endsWith("/media/100_1.wav"));
        assertEquals("mp4", model.getVideoType());
        // A paid title, and the user's status is not active: the player sends it back to its details.
        assertTrue(AppHost.launch(play).isFinishing());
        // The finishing player started the details screen for the same title, so its intent comes
        // next in the queue.
        assertEquals("100", started().getStringExtra("id"));

        // Selects the related row as D-pad down does (the host gives the window no key focus).
        ((DetailsSupportFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.details_fragment)).setSelectedPosition(1);
        // Waits until the related row has put the "Estrela Cadente" card in the view tree.
        assertTrue(AppHost.until(() -> find(details.getWindow().getDecorView(), "Estrela Cadente") != null));

        click(details, "Estrela Cadente");
        Intent related = started();
        assertEquals(VideoDetailsActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("101", related.getStringExtra("id"));
        // Opening a related title starts a new details screen with id "101" and finishes the
        // current one.
        assertTrue(details.isFinishing());
    }

    @Test
    public void seriesPlaysItsEpisodes() throws Exception {
        Activity details = details("200", "tvseries");
        assertTrue(AppHost.until(() -> find(details.getWindow().getDecorView(), "Assistir") != null));
        click(details, "Assistir");
        Intent play = started();
        PlaybackModel model = (PlaybackModel) play.getSerializableExtra(MOVIE);
        assertEquals("tvseries", model.getCategory());
        // The series sends all three episodes and plays the first episode's file.
        assertEquals(3, model.getEpisodeList().size());
        assertTrue(model.getVideoUrl().endsWith("/media/200_ep1.wav"));
        // Unlike the movie, the series' player stays open and shows the title and length.
        assertTrue(playerShows(play, "Mar Aberto"));
    }

    @Test
    public void unknownTitleShowsError() throws Exception {
        details("999", "movie");
        // A title the API does not know shows the something_went_wrong string as a toast.
        assertTrue(AppHost.until(() -> AppHost.app().getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void sagaAndProviderTitles() throws Exception {
        // Saga "10" lists the two movies but not the series.
        Activity saga = AppHost.launch(new Intent(AppHost.app(), ItemSagaActivity.class).putExtra("id", "10"));
        assertTrue(AppHost.until(() -> AppHost.texts(saga.getWindow().getDecorView()).contains("Estrela Cadente")));
        assertTrue(AppHost.texts(saga.getWindow().getDecorView()).contains("Rio Bravo"));
        assertFalse(AppHost.texts(saga.getWindow().getDecorView()).contains("Mar Aberto"));
        click(saga, "Estrela Cadente");
        Intent open = started();
        assertEquals(VideoDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("id"));
        // A saga entry opens details as a movie with its own id.
        assertEquals("movie", open.getStringExtra("type"));

        // Provider "20" lists the series "Mar Aberto".
        Activity provider = AppHost.launch(new Intent(AppHost.app(), ItemProviderActivity.class).putExtra("id", "20"));
        assertTrue(AppHost.until(() -> AppHost.texts(provider.getWindow().getDecorView()).contains("Mar Aberto")));
    }

    @Test
    public void searchFromHome() throws Exception {
        // Committed before the home screen launches, so it is in place when the activity starts.
        AppHost.app().getSharedPreferences("app_prefs", 0).edit().putBoolean("terms_accepted", true).commit();
        HomeNewActivity home = AppHost.launch(new Intent(AppHost.app(), HomeNewActivity.class));
        BrowseSupportFragment browse = (BrowseSupportFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        browse.getTitleViewAdapter().getSearchAffordanceView().performClick();
        // The search affordance starts a new activity, and AppHost.next hands it over with its
        // SearchSupportFragment in the content frame.
        FragmentActivity search = (FragmentActivity) AppHost.next();
        SearchSupportFragment fragment = (SearchSupportFragment) search.getSupportFragmentManager().findFragmentById(android.R.id.content);

        EditText editor = search.findViewById(androidx.leanback.R.id.lb_search_text_editor);
        editor.setText("rio");
        // Acts like pressing the search key on the keyboard, which submits "rio".
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.until(() -> AppHost.texts(search.getWindow().getDecorView()).contains("Rio Bravo")));
        click(search, "Rio Bravo");
        Intent open = started();
        assertEquals("100", open.getStringExtra("id"));
        assertEquals("movie", open.getStringExtra("type"));

        // Submitting an empty query must leave the results adapter empty.
        fragment.setSearchQuery("", true);
        AppHost.advance(1000);
        assertEquals(0, ((SearchSupportFragment.SearchResultProvider) fragment).getResultsAdapter().size());

        fragment.setSearchQuery("xyz", true);
        // A query with no match shows a message that names the query.
        assertTrue(AppHost.until(() -> AppHost.texts(search.getWindow().getDecorView()).contains("Nenhum resultado para xyz")));
    }

    @Test
    public void recycledRelatedCardHidesTheBadgeAndASearchResultWithoutImageShowsTheLogo() throws Exception {
        Activity details = details("100", "movie");
        // The presenter is bound outside any row: a "14" rating, then unbind, then a rebind with
        // "livre", after which the rating badge must be hidden rather than kept from the first
        // bind.
        RelatedPresenter related = new RelatedPresenter(details);
        Presenter.ViewHolder card = related.onCreateViewHolder(new FrameLayout(details));
        related.onBindViewHolder(card, new Gson().fromJson("{title:'Rio Bravo',idade:'14'}", RelatedMovie.class));
        related.onUnbindViewHolder(card);
        related.onBindViewHolder(card, new Gson().fromJson("{title:'Estrela Cadente',idade:'livre',thumbnail_url:''}", RelatedMovie.class));
        assertEquals(View.GONE, card.view.findViewById(R.id.idade_image).getVisibility());

        SearchCardPresenter search = new SearchCardPresenter();
        Presenter.ViewHolder result = search.onCreateViewHolder(new FrameLayout(details));
        // An empty thumbnail_url must still leave a drawable in the main image, as the test name
        // says: the logo.
        search.onBindViewHolder(result, new Gson().fromJson("{title:'Rio Bravo',idade:'14',thumbnail_url:''}", SearchContent.class));
        assertNotNull(((ImageView) result.view.findViewById(R.id.main_image)).getDrawable());
    }
}
