/*
 * Robolectric tests that launch MainActivity and the login screens and check where the app goes
 * next: with no login it stores the fetched configuration and opens LoginChooserActivity, with a
 * past expiry it shows a dialog, and with an unreachable API URL it shows the error text.
 * launchMain builds MainActivity, advances the clock by 5000 ms and returns the text of the dialog
 * shown, or an empty string when there is none. submit drives the login form from the chooser and
 * returns the login activity once it shows a message or is finishing. AppHost.start runs before
 * every test.
 */
package com.lorvevik.playone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvevik.playone.AppHost;
import com.lorvevik.playone.R;
import com.lorvevik.playone.database.DatabaseHelper;
import com.lorvevik.playone.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch and route, and the login, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Opens one of the app's private SharedPreferences files by name; the tests read "AppConfig"
     * and "login_status" through it to check what the code under test stored.
     */
    private static SharedPreferences prefs(String name) {
        return AppHost.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String launchMain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the clock 5000 ms before looking for a dialog; the tests that expect no dialog
        // call next() afterwards, so they see whatever was started in that time.
        AppHost.advance(5_000);
        AppHost.until(() -> AppHost.dialog() != null);
        // Gives an empty string when no dialog appeared, so callers that only check routing can
        // ignore the result, and contains() checks fail instead of throwing.
        return AppHost.dialog() == null ? "" : AppHost.texts(AppHost.dialog().getWindow().getDecorView());
    }

    @Test
    public void notLoggedInStoresTheConfigurationAndOpensTheLoginChooser() throws Exception {
        launchMain();
        // TrialPeriod must be stored as the text "7": getString throws ClassCastException if a
        // number was stored under that key.
        assertEquals("5511987654321", prefs("AppConfig").getString("WhatsAppNumber", null));
        assertEquals("7", prefs("AppConfig").getString("TrialPeriod", null));
        assertTrue(AppHost.next() instanceof LoginChooserActivity);
    }

    @Test
    public void loggedInWithPastExpiryShowsTheExpiredDialogWhoseActivationOpensLogin() throws Exception {
        // Writes the expiry in the same text form the dialog later prints back verbatim; a value
        // already in the past is what leads to the expired dialog.
        prefs("login_status").edit().putString("expireDate", "01-01-2020 00:00:00").commit();
        // The logged-in flag is set after the expiry is committed, so MainActivity takes the
        // logged-in path at launch.
        PreferenceUtils.setLoggedIn(AppHost.app(), true);
        String dialog = launchMain();
        assertTrue(dialog, dialog.contains("Data de expiração: 01-01-2020 00:00:00") && dialog.contains("ID do usuário:"));
        ((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button must lead to LoginActivity, not to the chooser.
        assertTrue(AppHost.next() instanceof LoginActivity);
    }

    @Test
    public void standInDownShowsTheNoConnectionDialog() {
        // Points the app at port 1 on the loopback address, where no server answers, so the launch
        // fails and shows the something_went_wrong text.
        System.setProperty("playone.api.url", "http://127.0.0.1:1/api/");
        assertTrue(launchMain().contains(AppHost.app().getString(R.string.something_went_wrong)));
    }

    /** Logged out, the login chooser opens once: the login checks still pending are cancelled. */
    @Test
    public void notLoggedInOpensTheLoginChooserOnlyOnce() throws Exception {
        launchMain();
        assertTrue(AppHost.next() instanceof LoginChooserActivity);
        // A second next() giving null shows that no later start of the chooser or of any other
        // activity was queued.
        assertNull(AppHost.next());
    }

    /** The no-connection dialog waits for the user's choice: no pending login check routes away. */
    @Test
    public void noConnectionDialogStaysUntilTheUserChooses() throws Exception {
        System.setProperty("playone.api.url", "http://127.0.0.1:1/api/");
        launchMain();
        // Gives a further 6000 ms on top of the 5000 ms launchMain already advanced; the dialog
        // must still be open and no activity may have been started.
        AppHost.advance(6_000);
        assertTrue(AppHost.dialog() != null);
        assertNull(AppHost.next());
    }

    private static Activity submit(String email, String password) throws Exception {
        // Starts from the chooser's email option, as a user would, so AppHost.next() then returns
        // the LoginActivity it opened.
        Robolectric.buildActivity(LoginChooserActivity.class).setup().get().findViewById(R.id.login_chooser_email).performClick();
        Activity login = AppHost.next();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Stops on either outcome: text in the message view means a failed login, and a finishing
        // activity means the login went on.
        AppHost.until(() -> ((TextView) login.findViewById(R.id.login_message)).length() > 0 || login.isFinishing());
        return login;
    }

    @Test
    public void loginStoresTheAccountAndMainRoutesToTheExpiredDialog() throws Exception {
        submit("ana@playone.test", "senha123");
        // The expected values come from the user record the server returns for these credentials;
        // the record is split between the login_status preferences and the database.
        assertEquals("31-01-2025 23:59:59", prefs("login_status").getString("expireDate", null));
        assertEquals("1001", prefs("login_status").getString("userId", null));
        assertEquals("Plano Família", prefs("login_status").getString("packageTitle", null));
        assertEquals("Ana Souza", new DatabaseHelper(AppHost.app()).getUserData().getName());
        assertEquals("inactive", new DatabaseHelper(AppHost.app()).getActiveStatusData().getStatus());
        assertTrue(PreferenceUtils.isLoggedIn(AppHost.app()));
        // After a login the next activity is MainActivity again, and with the stored expiry it
        // reaches the same expired dialog as the test that wrote the preference directly.
        assertTrue(AppHost.next() instanceof MainActivity);
        AppHost.advance(5_000);
        AppHost.until(() -> AppHost.dialog() != null);
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("Data de expiração: 31-01-2025 23:59:59"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsAMessageAndStoresNothing() throws Exception {
        Activity login = submit("ana@playone.test", "errada");
        assertEquals("E-mail ou senha inválidos", ((TextView) login.findViewById(R.id.login_message)).getText().toString());
        // An empty password gets its own message, distinct from the one for wrong credentials.
        login = submit("ana@playone.test", "");
        assertEquals("Preencha e-mail e senha", ((TextView) login.findViewById(R.id.login_message)).getText().toString());
        // Neither failed attempt may leave behind a login flag, an email in login_status or a user
        // row.
        assertFalse(PreferenceUtils.isLoggedIn(AppHost.app()));
        assertNull(prefs("login_status").getString("email", null));
        assertNull(new DatabaseHelper(AppHost.app()).getUserData());
    }
}
