/*
 * Robolectric tests that drive MainActivity through sign-up and the signed-in account flows, with
 * the app's own screens, dialogs and static state standing in for a user. Most tests start from
 * WalletTestSupport.signUp(), which returns the ActivityController of a registered app. They then
 * move on with drawer or menu calls, clicks and WalletTestSupport.waitFor/waitForScreen polls.
 * Results are read from the static Storage flags, Manager.getCurrentScreen() and
 * MainActivity.isBankIdInProgress, which is why settle() runs after each test. The redirect and
 * new-terms tests also reach the backend over HTTPS on loopback, the second through
 * BackendServer.boundPort().
 */
package com.ralvavio.hce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.WalletTestSupport;
import com.ralvavio.hce.screens.other.RefreshSessionViaBankIdScreen;
import com.ralvavio.hce.screens.purchase.PurchaseAccountScreen;
import com.ralvavio.hce.screens.registration.ConnectScreen;
import com.ralvavio.hce.screens.registration.ConnectScreenRedirect;
import com.ralvavio.hce.screens.registration.ReadLicenseScreen;
import com.ralvavio.hce.screens.registration.ReadSingleLicenseScreen;
import com.ralvavio.hce.screens.registration.StartScreen;
import com.ralvavio.hce.screens.settings.HelpScreen;
import com.ralvavio.hce.screens.settings.MyProfile;
import com.ralvavio.hce.screens.settings.WebViewScreen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;


/** Sign up, new terms, session expiry, terms, help and log out. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so the shared static state is
     * handed to WalletTestSupport.settle() before the next test starts.
     */
    @After
    public void settle() {
        WalletTestSupport.settle();
    }

    /**
     * Selects a drawer entry by calling onNavigationItemSelected directly with the item looked up
     * in nav_view's menu, without opening the drawer; item must be an id in that menu.
     */
    private static void drawer(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    /**
     * The id must name a TextView in the current layout, or the cast or getText fails.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpWithBankIdRegistersThePhone() {
        // The whole BankID sign-up runs inside this helper; registration is judged by the
        // REGISTERED and SECOND_TUTORIAL flags and a stored user_id.
        WalletTestSupport.signUp();
        assertTrue(Storage.getFlag("REGISTERED"));
        assertTrue(Storage.getFlag("SECOND_TUTORIAL"));
        assertTrue(Storage.getKey("user_id") != null);
    }

    @Test
    public void signUpWithTheRedirectVariant() throws Exception {
        // Set up before launch(), so it is in place when the activity is created.
        WalletTestSupport.withNfc();
        ActivityController<MainActivity> app = WalletTestSupport.launch();
        MainActivity activity = app.get();
        // The resources are swapped before the create button is pressed, so the next screen reads
        // AUTHENTICATION_METHOD as REDIRECT and ConnectScreenRedirect is shown instead of
        // ConnectScreen.
        redirectSkin(activity);
        WalletTestSupport.waitForScreen(StartScreen.class);
        activity.findViewById(R.id.create_account_button).performClick();
        WalletTestSupport.waitForScreen(ConnectScreenRedirect.class);
        ((EditText) activity.findViewById(R.id.sin_input)).setText(WalletTestSupport.newPersonalNumber());
        ((CheckBox) activity.findViewById(R.id.licence_check_box)).setChecked(true);
        activity.findViewById(R.id.connect_button).performClick();
        WalletTestSupport.waitForScreen(WebViewScreen.class);

        // The identification page, fetched as the WebView would, sends the browser to the app's URL.
        WebView web = activity.findViewById(R.id.add_card_webview);
        // Reads the whole response body at the last URL the WebView loaded and decodes it as
        // UTF-8.
        String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher next = Pattern.compile("href=\"(ralvavio://[^\"]+)\"").matcher(page);
        // Passes the page as the failure message, so a missing link shows the HTML that came back.
        assertTrue(page, next.find());
        // Hands the captured URL to the app's own WebViewClient, as if the WebView had navigated
        // there. This is the step that returns control to the app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.group(1));

        WalletTestSupport.completeSignUp(activity);
        assertTrue(Storage.getFlag("REGISTERED") && Storage.getFlag("SECOND_TUTORIAL"));
    }

    /** This build's skin with AUTHENTICATION_METHOD "REDIRECT" (the setting that picks the variant). */
    private static void redirectSkin(MainActivity activity) throws Exception {
        // Builds resources that share the activity's assets, display metrics and configuration.
        // Only getString(int) is overridden, and only for AUTHENTICATION_METHOD; every other id
        // falls through to the real value.
        Resources base = activity.getResources();
        Resources redirect = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.AUTHENTICATION_METHOD ? "REDIRECT" : super.getString(id);
            }
        };
        // Writes AppCompatActivity's private mResources field, which its getResources() returns
        // when set. A support library without that field makes getDeclaredField throw, and the
        // test fails.
        Field resources = AppCompatActivity.class.getDeclaredField("mResources");
        resources.setAccessible(true);
        resources.set(activity, redirect);
    }

    @Test
    public void anInvalidPersonalNumberIsRefused() {
        // This test launches without signing up, so the start screen's create button leads to the
        // keypad variant, ConnectScreen.
        MainActivity activity = WalletTestSupport.launch().get();
        WalletTestSupport.waitForScreen(StartScreen.class);
        activity.findViewById(R.id.create_account_button).performClick();
        WalletTestSupport.waitForScreen(ConnectScreen.class);
        WalletTestSupport.typeOnKeypad(activity, "198112189875");
        ((CheckBox) activity.findViewById(R.id.licence_check_box)).setChecked(true);
        activity.findViewById(R.id.connect_button).performClick();
        // Lets posted work run, so the error dialog exists before it is read.
        WalletTestSupport.idle();

        assertEquals(Manager.getText(R.string.connect_error_invalid_ssn), message(ShadowDialog.getLatestDialog()));
        // The refused number keeps the user on ConnectScreen, and no BankID order is started.
        assertTrue(Manager.getCurrentScreen() instanceof ConnectScreen);
        assertFalse(MainActivity.isBankIdInProgress);
    }

    @Test
    public void newTermsAreReadAndSignedWithBankId() throws Exception {
        // Publishing uses the backend's merchant terms route, which raises its terms version, so
        // the user's signed terms become outdated.
        ActivityController<MainActivity> app = WalletTestSupport.signUp();
        MainActivity activity = app.get();
        // The partner publishes new terms; the user opens the app again and its start syncs.
        HttpURLConnection publish = (HttpURLConnection) new URL("https://127.0.0.1:" + BackendServer.boundPort()
                + "/partner/wallet/rest/merchant/terms").openConnection();
        publish.setRequestMethod("POST");
        assertEquals(200, publish.getResponseCode());
        // The lifecycle steps have to follow Android's order: pause, stop, restart, start, resume.
        app.pause().stop().restart().start().resume();

        // Polls until the latest dialog shows the sign-license text; message() gives "" while no
        // dialog is up, so the comparison stays false rather than failing.
        WalletTestSupport.waitFor("the new-terms dialog", () -> message(ShadowDialog.getLatestDialog())
                .equals(Manager.getText(R.string.user_needs_to_sign_license)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WalletTestSupport.waitForScreen(ReadSingleLicenseScreen.class);
        WalletTestSupport.waitFor("the terms", () -> text(activity, R.id.bread_view).contains("Terms and conditions"));
        activity.findViewById(R.id.accept_button).performClick();
        // The accept button starts BankID; the app is brought back only after the flag shows
        // BankID is in progress.
        WalletTestSupport.waitFor("BankID", () -> MainActivity.isBankIdInProgress);
        WalletTestSupport.returnFromBankId(app);

        // Done means the new sign-in flag is cleared and the wallet's PurchaseAccountScreen is
        // current.
        WalletTestSupport.waitFor("the wallet", () -> !Storage.getFlag("NEW_SIGN_IN_PROGRESS")
                && Manager.getCurrentScreen() instanceof PurchaseAccountScreen);
    }

    /**
     * A null dialog, or one without android.R.id.message, yields "", never null.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void afterFifteenIdleMinutesBankIdRenewsTheSession() {
        ActivityController<MainActivity> app = WalletTestSupport.signUp();
        MainActivity activity = app.get();
        drawer(activity, R.id.my_profile);
        WalletTestSupport.waitForScreen(MyProfile.class);

        // The last touch was 16 minutes ago (the app reads the wall clock, which the host cannot turn).
        Storage.putLong("KEY_LAST_TIME_CLICK", System.currentTimeMillis() - 16 * 60 * 1000);
        // An expired session makes the activity refuse the touch (false) and show the
        // session-expired dialog, whose button is clicked next.
        assertFalse(touch(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_session_expired).performClick();
        WalletTestSupport.waitFor("BankID", () -> MainActivity.isBankIdInProgress);
        assertTrue(Manager.getCurrentScreen() instanceof RefreshSessionViaBankIdScreen);
        WalletTestSupport.returnFromBankId(app);

        WalletTestSupport.waitForScreen(MyProfile.class);
        // After BankID renews the session, the same touch goes through.
        assertTrue(touch(activity));
    }

    private static boolean touch(MainActivity activity) {
        // A single ACTION_DOWN at (10, 10), with down and event times both set to now; the result
        // is the activity's own dispatch result.
        return activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void termsAndPoliciesFromTheDrawer() {
        MainActivity activity = WalletTestSupport.signUp().get();
        drawer(activity, R.id.terms_and_conditions);
        WalletTestSupport.waitForScreen(ReadLicenseScreen.class);
        // Waits for the privacy policy, then checks that the terms and the cookie policy are on
        // the same screen.
        WalletTestSupport.waitFor("three texts", () -> WalletTestSupport.describe().contains("Privacy policy"));
        String screen = WalletTestSupport.describe();
        assertTrue(screen, screen.contains("Terms and conditions") && screen.contains("Cookie policy"));
    }

    @Test
    public void helpFromTheDrawer() {
        MainActivity activity = WalletTestSupport.signUp().get();
        drawer(activity, R.id.help);
        WalletTestSupport.waitForScreen(HelpScreen.class);
        // Polls until the FAQ text has loaded into help_text.
        WalletTestSupport.waitFor("the FAQ", () -> text(activity, R.id.help_text).contains("Cards are added under Payment cards"));
        assertEquals("Version 2.2.27", text(activity, R.id.version_text));
    }

    @Test
    public void logOutUnregistersAndReturnsToTheStart() {
        MainActivity activity = WalletTestSupport.signUp().get();
        drawer(activity, R.id.my_profile);
        WalletTestSupport.waitForScreen(MyProfile.class);
        // The reset item is read from Robolectric's copy of the activity's options menu and must
        // be visible on MyProfile.
        MenuItem reset = shadowOf(activity).getOptionsMenu().findItem(R.id.reset);
        assertTrue(reset.isVisible());
        // Calls the menu handler directly; its confirmation dialog's positive button then carries
        // out the log-out.
        activity.onOptionsItemSelected(reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        WalletTestSupport.waitForScreen(StartScreen.class);
        assertFalse(Storage.getFlag("REGISTERED"));
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // True only once the app has called ActivityManager.clearApplicationUserData, which
        // Robolectric's shadow records.
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }
}
