/*
 * Robolectric tests of the profile guided steps shown over HomeNewActivity. open seeds the login
 * preferences, a user row in the database and the logged-in flag, starts the home activity and
 * pushes a ProfileFragment step. Tests click actions by their row text and check which step is on
 * top, which toasts appeared and, on sign-out, the next started activity, its flags and the
 * cleared login data. open fills the controller, home and login fields that the helpers read, so
 * it runs first in every test.
 */
package com.lorvevik.playone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.VerticalGridView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvevik.playone.AppHost;
import com.lorvevik.playone.database.DatabaseHelper;
import com.lorvevik.playone.model.subscription.User;
import com.lorvevik.playone.utils.PreferenceUtils;
import com.lorvevik.playone.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playone.view.fragments.testFolder.ProfileFragment;
import com.lorvevik.playone.view.fragments.testFolder.SignOutFragment;
import com.lorvevik.playone.view.fragments.testFolder.UnlinkConfirmationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The profile, opened over the home screen the way its settings card opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ActivityController<HomeNewActivity> controller;
    private HomeNewActivity home;
    private SharedPreferences login;

    /** Stores ana's login as LoginActivity does (with the given userId) and opens the profile. */
    private void open(String userId) throws Exception {
        AppHost.start();
        AppHost.app().getSharedPreferences("app_prefs", 0).edit().putBoolean("terms_accepted", true).apply();
        // The number stored here is the one the QR test expects at the start of the decoded
        // support link.
        AppHost.app().getSharedPreferences("AppConfig", 0).edit().putString("WhatsAppNumber", "5511987654321").apply();
        login = AppHost.app().getSharedPreferences("login_status", 0);
        // The userId is the caller's: "1001" equals the id of the user row inserted below, while
        // "999" matches no row and leads to the failure case.
        login.edit().putString("email", "ana@playone.test").putString("password", "senha123").putString("userId", userId)
                .putString("expireDate", "31-01-2025 23:59:59").putString("packageTitle", "Plano Família").apply();
        new DatabaseHelper(AppHost.app()).insertUserData(new User("1001", "Ana Souza", "ana@playone.test", "31-01-2025 23:59:59", "Plano Família", "inactive"));
        PreferenceUtils.setLoggedIn(AppHost.app(), true);
        controller = Robolectric.buildActivity(HomeNewActivity.class).setup();
        home = controller.get();
        // Added as the only guided step, so step() returns it until an action pushes another one.
        GuidedStepSupportFragment.add(home.getSupportFragmentManager(), new ProfileFragment());
        AppHost.advance(1000);
    }

    /**
     * Returns whichever guided step is on top now, which changes as actions push the sign-out or
     * unlink confirmation steps and as cancelling pops them.
     */
    private GuidedStepSupportFragment step() {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(home.getSupportFragmentManager());
    }

    /** Clicks the action of the step on top whose row starts with the title. */
    private void click(String title) {
        // Scans only rows attached to the grid; if no row text starts with the title, nothing is
        // clicked, yet 1000 ms still pass.
        VerticalGridView grid = step().getGuidedActionsStylist().getActionsGridView();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppHost.texts(grid.getChildAt(i)).startsWith(title)) {
                grid.getChildAt(i).performClick();
                break;
            }
        }
        AppHost.advance(1000);
    }

    private void assertSignedOut() {
        // getNextStartedActivity takes the intent out of the shadow's queue, so each sign-out can
        // be checked only once.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(LoginChooserActivity.class.getName(), next.getComponent().getClassName());
        // Compared with equality, so the sign-out intent must carry exactly these two flags and no
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(home.isFinishing());
        assertFalse(login.contains("email") || PreferenceUtils.isLoggedIn(AppHost.app()));
        // Sign-out has to remove the database user row as well as the preference keys and the
        // logged-in flag.
        assertNull(new DatabaseHelper(AppHost.app()).getUserData());
    }

    @Test
    public void showsTheAccountAndSignsOutOnConfirm() throws Exception {
        open("1001");
        // Each field checked below has to end with a newline in the collected text, and the MAC,
        // serial and ID labels must be present without their values being checked.
        String shown = AppHost.texts(step().getView());
        assertTrue(shown, shown.contains("Ana Souza\n") && shown.contains("ana@playone.test\n")
                && shown.contains("Pacote: Plano Família\nValido até: 31-01-2025 23:59:59\nMAC: ")
                && shown.contains("\nSerial: ") && shown.contains("\nID: "));
        click("Sair");
        assertTrue(step() instanceof SignOutFragment);
        // Cancelling pops the sign-out step and leaves the profile on top again.
        click("Cancelar");
        assertTrue(step() instanceof ProfileFragment);
        click("Sair");
        // Confirming on the second visit signs out through the same path the assertions below
        // check.
        click("Sim, sair");
        assertSignedOut();
    }

    @Test
    public void unlinksThroughTheConfirmationAndSignsOut() throws Exception {
        open("1001");
        click("Desvincular");
        assertTrue(step() instanceof UnlinkConfirmationFragment);
        click("Cancelar");
        assertTrue(step() instanceof ProfileFragment);
        click("Desvincular");
        click("Confirmar");
        // Its result is not asserted; the toast and the sign-out checks that follow decide the
        // test.
        AppHost.until(() -> home.isFinishing());
        assertEquals("Dispositivo desvinculado com sucesso.", ShadowToast.getTextOfLatestToast());
        assertSignedOut();
    }

    /** A device the account does not hold gets the failure toast; without a stored email nothing is called. */
    @Test
    public void unlinkFailsOnAWrongDeviceAndCallsNothingWithoutData() throws Exception {
        open("999");
        click("Desvincular");
        click("Confirmar");
        // Waits for the reply to the unlink request before reading its toast.
        AppHost.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Falha ao desvincular o dispositivo.", ShadowToast.getTextOfLatestToast());
        // After a failed unlink the email stays stored and the home screen stays open.
        assertTrue(login.contains("email") && !home.isFinishing());

        login.edit().remove("email").apply();
        click("Desvincular");
        click("Confirmar");
        AppHost.advance(2000);
        // Exactly two toasts in all: the earlier failure and the one about missing data, with none
        // from a reply.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Informações do código não disponíveis"));
    }

    /** Leaving the screen before the unlink reply arrives: the reply finds no context and is dropped. */
    @Test
    public void unlinkReplyAfterLeavingTheScreenIsDropped() throws Exception {
        open("1001");
        click("Desvincular");
        step().getGuidedActionsStylist().getActionsGridView().getChildAt(0).performClick(); // Confirmar
        // The activity is destroyed before time advances, so the unlink reply comes in after the
        // screen is gone.
        controller.pause().stop().destroy();
        AppHost.advance(2000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void qrCodeHoldsTheWhatsAppSupportLink() throws Exception {
        open("1001");
        click("Gerar QR Code de Suporte");
        // The QR image is the first child of the dialog's custom view container.
        ImageView image = (ImageView) ((ViewGroup) AppHost.dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[200 * 200];
        // Reads a 200 by 200 block of pixels, so the bitmap must be at least that size or
        // getPixels throws.
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // ZXing decodes those pixels back into the text of the QR code.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)))).getText();
        assertTrue(link, link.startsWith("https://wa.me/5511987654321?text="));
        // The text query parameter must hold the support message, with the device's Build.MODEL
        // and a non-empty ID.
        assertTrue(link, Uri.parse(link).getQueryParameter("text")
                .matches("Olá, tenho dúvidas sobre o meu dispositivo " + Build.MODEL + " de ID .+\\. Pode me ajudar\\?"));
    }
}
