/*
 * Robolectric tests that sign up through the app, wait for its first card download, and then
 * exercise the profile, delivery addresses, PIN change, push tokens, server demands and NFC tag
 * reading of MainActivity. Screens are opened through the drawer and awaited by polling
 * WalletTestSupport on the current screen and the loading view. Results are checked on the UI, in
 * the wallet user held by CardUtil, in ShadowLog lines and toasts, or directly on the local
 * BackendServer through its token and demand endpoints. Each test that needs a user does its own
 * sign-up.
 */
package com.ralvavio.hce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.WalletTestSupport;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.screens.purchase.ChooseDeliveryAddressScreen;
import com.ralvavio.hce.screens.registration.StartScreen;
import com.ralvavio.hce.screens.settings.AddDeliveryAddressScreen;
import com.ralvavio.hce.screens.settings.ChangePin;
import com.ralvavio.hce.screens.settings.MyProfile;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.WalletShippingAddress;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/** Profile, delivery addresses, PIN change, push tokens, server demands and the NFC tag. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * JUnit runs this after each test, pass or fail, and leaves the teardown to
     * WalletTestSupport.settle.
     */
    @After
    public void settle() {
        WalletTestSupport.settle();
    }

    /** Opens a drawer entry as the user taps it. */
    private static void open(MainActivity activity, int drawerItem) {
        // Passes the drawer's own menu item to onNavigationItemSelected, as a tap would, then lets
        // the queued work run.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(drawerItem));
        WalletTestSupport.idle();
    }

    /** Signs up through the app and lets its first card download end (it brings the user as the server had it). */
    private static ActivityController<MainActivity> signedUp() {
        ActivityController<MainActivity> controller = WalletTestSupport.signUp();
        // Waiting here means later checks of the wallet user see what that download brought.
        WalletTestSupport.waitFor("the sign-up's card download", () -> !CardUtil.isCardsDownloading());
        return controller;
    }

    /**
     * Signs up, then opens the given drawer entry, and returns the activity the test clicks on.
     */
    private static MainActivity signUpAndOpen(int drawerItem) {
        MainActivity activity = signedUp().get();
        open(activity, drawerItem);
        return activity;
    }

    private static void openProfile(MainActivity activity) {
        WalletTestSupport.waitForScreen(MyProfile.class);
        // The profile counts as ready only when the country spinner has an adapter and the loading
        // view is not visible; both must hold before fields are typed into.
        WalletTestSupport.waitFor("the profile with its country codes", () -> ((Spinner) activity.findViewById(R.id.spMyProfileCountries)).getAdapter() != null
                && activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }

    /**
     * An id missing from the layout makes setText fail with a NullPointerException.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the MyProfile log lines that start with "Got user"; the count only grows, so callers
     * compare it with a value read earlier.
     */
    private static long usersShown() {
        return ShadowLog.getLogsForTag("MyProfile").stream().filter(l -> l.msg.startsWith("Got user")).count();
    }

    @Test
    public void editedProfileIsSavedAndShownAgain() {
        MainActivity activity = signUpAndOpen(R.id.my_profile);
        openProfile(activity);
        type(activity, R.id.name, "Karin");
        type(activity, R.id.last_name, "Lind");
        type(activity, R.id.email, "karin.lind@example.org");
        type(activity, R.id.phone_nr, "0739876543");
        activity.findViewById(R.id.save).performClick();
        // The save is over when the loading view is hidden again.
        WalletTestSupport.waitFor("the saved notice", () -> activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);

        // The server's copy of the user is read directly, proving the save reached it
        // independently of the screen.
        assertEquals("karin.lind@example.org", Communication.getUser().getUser().getEmail());

        Manager.goBackHome();
        WalletTestSupport.idle();
        // The count is read before reopening, so the wait below counts only the loads caused by
        // this visit.
        long shown = usersShown();
        open(activity, R.id.my_profile);
        openProfile(activity);
        // the cached user first, then the server's
        WalletTestSupport.waitFor("the profile from the server", () -> usersShown() == shown + 2);
        // The fields are read only after the second load, so they hold the server's values.
        assertEquals("Karin", text(activity, R.id.name));
        assertEquals("Lind", text(activity, R.id.last_name));
        assertEquals("karin.lind@example.org", text(activity, R.id.email));
        // Only the last nine digits are compared, so whatever the app shows before them is not
        // checked.
        assertTrue(text(activity, R.id.phone_nr).endsWith("739876543"));
    }

    @Test
    public void invalidEmailIsRefused() {
        MainActivity activity = signUpAndOpen(R.id.my_profile);
        openProfile(activity);
        type(activity, R.id.email, "karin.lind@example");
        activity.findViewById(R.id.save).performClick();
        // The address has no dot after the at sign and is refused with a toast while MyProfile
        // stays current.
        assertEquals(activity.getString(R.string.error_message_bad_email), ShadowToast.getTextOfLatestToast());
        assertTrue(Manager.getCurrentScreen() instanceof MyProfile);
    }

    /** Fills the address form, picks the country by its display name and saves; back on the list. */
    private static void saveAddress(MainActivity activity, String alias, String street, String city, String country) {
        // The caller has just clicked the add button or a row, so the form is awaited before
        // typing.
        WalletTestSupport.waitForScreen(AddDeliveryAddressScreen.class);
        type(activity, R.id.alias, alias);
        type(activity, R.id.name, "Karin Lind");
        type(activity, R.id.phone_nr, "0739876543");
        type(activity, R.id.address, street);
        type(activity, R.id.zip, "11122");
        type(activity, R.id.city, city);
        Spinner countries = activity.findViewById(R.id.country_spinner);
        // Builds the country's display name in the default locale from its two-letter code and
        // selects the spinner row with exactly that text.
        String name = new Locale("", country).getDisplayCountry();
        // The loop does not stop at a match, and with no match the spinner keeps its current row.
        for (int i = 0; i < countries.getCount(); i++) {
            if (name.equals(countries.getItemAtPosition(i))) countries.setSelection(i);
        }
        activity.findViewById(R.id.save).performClick();
        waitForAddresses(activity);
    }

    /**
     * Both conditions are needed: the list screen can be current while its addresses are still
     * loading.
     */
    private static void waitForAddresses(MainActivity activity) {
        WalletTestSupport.waitFor("the address list", () -> Manager.getCurrentScreen() instanceof ChooseDeliveryAddressScreen
                && activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }

    /**
     * The assertions below assume that the row order on screen matches the order of this list.
     */
    private static List<WalletShippingAddress> addresses() {
        return CardUtil.getWalletUser().getShippingAddresses();
    }

    /**
     * Walks the whole address life cycle: two adds, a change of preferred address, an edit and a
     * delete, each step waiting for the list to reload.
     */
    @Test
    public void deliveryAddressesAreAddedEditedPreferredAndDeleted() {
        MainActivity activity = signUpAndOpen(R.id.my_profile);
        openProfile(activity);
        // The delivery row on the profile opens the address list, and its add button opens an
        // empty form.
        activity.findViewById(R.id.delivery_information_layout).performClick();
        WalletTestSupport.waitForScreen(ChooseDeliveryAddressScreen.class);
        activity.findViewById(R.id.fab).performClick();
        saveAddress(activity, "Home", "Storgatan 1", "Stockholm", "SE");
        activity.findViewById(R.id.fab).performClick();
        saveAddress(activity, "Cabin", "Fjellveien 2", "Oslo", "NO");
        // Two saves must give two addresses in the wallet user and two rows in the list layout.
        assertEquals(2, addresses().size());
        LinearLayout rows = activity.findViewById(R.id.payment_history_layout);
        assertEquals(2, rows.getChildCount());

        // the badge of the address that is not preferred makes it preferred
        int other = addresses().get(0).isPreferred() ? 1 : 0;
        // other is 1 when index 0 is already preferred, else 0; its id, not its index, is compared
        // after the reload.
        Long otherId = addresses().get(other).getId();
        rows.getChildAt(other).findViewById(R.id.preferred).performClick();
        waitForAddresses(activity);
        // Each address must be preferred exactly when its id equals otherId, so only one is
        // preferred.
        for (WalletShippingAddress a : addresses()) assertEquals(a.getId().equals(otherId), a.isPreferred());

        // edit the first row's city
        ((LinearLayout) activity.findViewById(R.id.payment_history_layout)).getChildAt(0).performClick();
        WalletTestSupport.waitForScreen(AddDeliveryAddressScreen.class);
        // Row 0 is taken to be addresses().get(0), and its id identifies the edited address later.
        Long edited = addresses().get(0).getId();
        type(activity, R.id.city, "Uppsala");
        activity.findViewById(R.id.save).performClick();
        waitForAddresses(activity);
        // Only the address with the edited id is checked for the new city.
        for (WalletShippingAddress a : addresses()) if (a.getId().equals(edited)) assertEquals("Uppsala", a.getAddress().getCity());

        // delete it from the options menu
        ((LinearLayout) activity.findViewById(R.id.payment_history_layout)).getChildAt(0).performClick();
        WalletTestSupport.waitForScreen(AddDeliveryAddressScreen.class);
        // RoboMenuItem builds a menu item with the delete id, and the confirmation's positive
        // button then carries out the delete.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAddresses(activity);
        assertEquals(1, addresses().size());
        // The one address left must not be the edited one, so row 0 still held the edited address.
        assertTrue(!addresses().get(0).getId().equals(edited));
    }

    /** The message of a dialog the app shows now with that text, else null. */
    private static AlertDialog dialog(int message) {
        // Searches UserUtil's open alerts for one that is showing and whose message equals the
        // resource text, returning the first match.
        for (AlertDialog d : UserUtil.getOpenAlerts()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && text != null && text.getText().toString().equals(Manager.getText(message))) return d;
        }
        return null;
    }

    /**
     * True when any log line under the tag equals the message exactly.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void walletPinIsChangedWithBankId() {
        ActivityController<MainActivity> controller = signedUp();
        MainActivity activity = controller.get();
        open(activity, R.id.change_pin);
        WalletTestSupport.waitForScreen(ChangePin.class);
        // The new PIN is typed on the screen's keypad before connect starts the signing.
        WalletTestSupport.typeOnKeypad(activity, "4321");
        activity.findViewById(R.id.connect_button).performClick();
        // The log line shows BankID signing has begun; only then is the return from BankID played
        // on the controller.
        WalletTestSupport.waitFor("BankID", () -> logged("SignRequestOperation", "Starting bankID"));
        WalletTestSupport.returnFromBankId(controller);
        // The change counts as done when a dialog with the success text is open.
        WalletTestSupport.waitFor("the PIN change confirmed", () -> dialog(R.string.change_pin_success) != null);
    }

    /** The tokens the backend holds for this user: the wallet push token and the payment SDK's RNS token. */
    private static JsonObject serverTokens() {
        try {
            // GETs the tokens endpoint for the stored user id; any answer but 200 fails the test,
            // and IO errors are rethrown unchecked.
            HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + BackendServer.boundPort()
                    + "/partner/wallet/rest/merchant/user/" + Storage.getKey("user_id") + "/tokens").openConnection();
            assertEquals(200, c.getResponseCode());
            // Reads the whole body as UTF-8 and parses it as one JSON object.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String token(JsonObject tokens, String name) {
        // Returns null for a token the backend does not hold, so callers can compare without a
        // presence check.
        return tokens.has(name) ? tokens.get(name).getAsString() : null;
    }

    @Test
    public void newFirebaseTokensReachTheBackendAsRnsInfo() throws Exception {
        ActivityController<MainActivity> controller = signedUp();
        // The stored flag shows the app has sent its wallet push token, so the backend's value can
        // be compared.
        WalletTestSupport.waitFor("the wallet push token sent", () -> Storage.getFlag("PUSH_TOKEN_SENT"));
        JsonObject before = serverTokens();
        // The push token must match the instance token for the RALVAVIO_GCM_PROD sender; the RNS
        // token belongs to the GCM_PROD sender and is saved to detect its renewal.
        assertEquals(FirebaseInstanceId.getInstance().getToken(Manager.getText(R.string.RALVAVIO_GCM_PROD), "FCM"), token(before, "pushToken"));
        String oldRns = FirebaseInstanceId.getInstance().getToken(Manager.getText(R.string.GCM_PROD), "FCM");

        // Firebase renews the instance's tokens and tells the service the app's manifest names for it
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).setPackage(controller.get().getPackageName())
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, "renewed");
        // Resolving the new-token intent within the app's package finds whichever service class
        // the manifest declares, which is then loaded by name.
        ResolveInfo service = controller.get().getPackageManager().resolveService(newToken, 0);
        // create followed by startCommand delivers the intent the way the system starts the
        // service.
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), newToken).create().startCommand(0, 1);
        // Polls the backend until an RNS token is present and differs from the one held before the
        // renewal.
        WalletTestSupport.waitFor("a new RNS token on the backend", () -> {
            String rns = token(serverTokens(), "rnsToken");
            return rns != null && !rns.equals(oldRns);
        });
        JsonObject after = serverTokens();
        // The backend's RNS token must equal the instance's current one, while the push token must
        // be unchanged.
        assertEquals(FirebaseInstanceId.getInstance().getToken(Manager.getText(R.string.GCM_PROD), "FCM"), token(after, "rnsToken"));
        assertEquals(token(before, "pushToken"), token(after, "pushToken"));
    }

    /** The server operator sets a status code that the backend answers to this user's calls. */
    private static void demand(int statusCode) throws Exception {
        // PUTs a JSON body with the status code for this user to the backend's demand endpoint;
        // any answer but 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + BackendServer.boundPort()
                + "/partner/wallet/rest/merchant/user/" + Storage.getKey("user_id") + "/demand").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"statusCode\":" + statusCode + "}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void serverDemandsLeadToUpgradeAndLockDialogs() throws Exception {
        ActivityController<MainActivity> controller = signedUp();
        MainActivity activity = controller.get();
        // After status code 1303 is demanded, the activity is cycled from pause back to resume,
        // and the upgrade dialog is awaited.
        demand(1303);
        controller.pause().stop().restart().start().resume();
        WalletTestSupport.waitFor("the upgrade dialog", () -> dialog(R.string.user_needs_to_update_application) != null);
        dialog(R.string.user_needs_to_update_application).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WalletTestSupport.idle();
        // Intents without the market scheme are skipped; the store intent must name the app's own
        // package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        while (store != null && !"market".equals(store.getScheme())) store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.ralvavio.hce", store.getDataString());

        // With a second code demanded, the card download is awaited before the next cycle, after
        // which the device-locked dialog must show and must not be cancelable.
        demand(1117);
        WalletTestSupport.waitFor("the card download", () -> !CardUtil.isCardsDownloading());
        controller.pause().stop().restart().start().resume();
        WalletTestSupport.waitFor("the device-locked dialog", () -> dialog(R.string.error_message_device_locked) != null);
        assertFalse(shadowOf(dialog(R.string.error_message_device_locked)).isCancelable());
        demand(0);
    }

    @Test
    public void textTagIsReadByTheApp() {
        // The app is launched without signing up, and the start screen must be current before the
        // tag arrives.
        ActivityController<MainActivity> controller = WalletTestSupport.launch();
        WalletTestSupport.waitForScreen(StartScreen.class);
        // The NFC stack reads the tag's NDEF message and dispatches it, typed text/plain, to the
        // resumed activity (foreground dispatch, single top).
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Hello wallet"));
        // The bundle carries the Ndef extras of the tag: the message, a maximum length of 137,
        // read-write mode and type 2.
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 137);
        ndef.putInt("ndefcardstate", Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt("ndeftype", Ndef.TYPE_2);
        // Tag.createMockTag is a hidden method, so it is called by reflection with a four-byte id,
        // one technology and its one bundle.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{6}),
                ClassParameter.from(Bundle[].class, new Bundle[]{ndef}), ClassParameter.from(long.class, 0L));
        // The intent's type comes from the record itself, and both the tag and the message travel
        // as extras.
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(message.getRecords()[0].toMimeType())
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        // newIntent hands the intent to the resumed activity, and the NdefReaderTask log line with
        // the tag's text marks success.
        controller.newIntent(intent);
        WalletTestSupport.waitFor("the tag's text", () -> ShadowLog.getLogsForTag("NdefReaderTask").stream()
                .anyMatch(l -> l.msg.equals("Read content: Hello wallet")));
    }
}
