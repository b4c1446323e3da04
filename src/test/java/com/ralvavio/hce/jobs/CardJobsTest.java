/*
 * Robolectric tests that drive the wallet's MainActivity through its screens against a local
 * backend: start-up with NFC, the payment method tabs, adding, managing and refusing cards, and a
 * checkout that a sync or a push brings in. Each test signs up or launches through
 * WalletTestSupport and then polls conditions such as the current screen class or the download
 * flags instead of waiting fixed times. openAddCardPage walks the drawer, tab and add menu to the
 * card page, answering an address prompt first if one opens, and records which way it went in
 * askedForAddress. followCardPage then sends that page's form straight to the server and gives the
 * redirect address to the WebView's client. merchantCheckout creates a pending payment on the
 * backend, which the app only sees after a refresh or a push.
 */
package com.ralvavio.hce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.WalletTestSupport;
import com.ralvavio.hce.screens.purchase.AccountScreen;
import com.ralvavio.hce.screens.purchase.MemberCardsScreen;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.screens.settings.AddCardScreen;
import com.ralvavio.hce.screens.settings.AddDeliveryAddressScreen;
import com.ralvavio.hce.screens.purchase.PurchaseAccountScreen;
import com.ralvavio.hce.util.CardDatabaseHelper;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.gcm.GcmIntentService;
import com.ralvavio.hce.screens.purchase.ChooseDeliveryAddressScreen;
import com.ralvavio.hce.screens.purchase.PurchaseDoneScreen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.vo.Keys;
import com.ralvavio.hce.util.UserUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start, NFC, payment methods, adding a card, managing it, and checkout. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * The app's statics outlive the test: a sync cut off by the test's end would stay "fetching"
     * and refuse every later sync, and a checkout leaves this flag set (only Manager.resetPurchase
     * clears it) where a new process starts without it.
     */
    @After
    public void newProcess() {
        WalletTestSupport.settle();
        // Polls until no card download is in progress, so the next test's launch does not meet a
        // sync still marked as fetching in the statics.
        WalletTestSupport.waitFor("the syncs to end", () -> !CardUtil.isCardsDownloading());
        MainActivity.isMasterpassStarted = false;
    }

    @Test
    public void hceHostAsksToBeTheDefaultPaymentAppAndOffersNfcSettings() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Both NFC features are present but the adapter is off, so one launch should both request
        // the default payment role and warn that NFC is off.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);

        MainActivity activity = WalletTestSupport.launch().get();

        // getNextStartedActivity pops the earliest recorded start, so the change-default request
        // must be the first activity the launch started.
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardEmulation.ACTION_CHANGE_DEFAULT, change.getAction());
        assertEquals(CardEmulation.CATEGORY_PAYMENT, change.getStringExtra(CardEmulation.EXTRA_CATEGORY));
        assertTrue(dialogShows(activity.getString(R.string.hce_nfc_not_enabled)));
    }

    /** Whether a showing dialog has this message. */
    private static boolean dialogShows(String message) {
        // ShadowDialog keeps every dialog ever shown, so dismissed ones are skipped by isShowing,
        // and dialogs with a custom layout and no android.R.id.message view are skipped by the
        // null check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registeredWalletStartsOnItsHomeScreenAfterConfigGraphicsAndSync() {
        ActivityController<MainActivity> first = WalletTestSupport.signUp();
        WalletTestSupport.waitFor("the first syncs", () -> !CardUtil.isCardsDownloading());
        // The first activity is torn down, but the home screen and wallet user it left in statics
        // are kept by reference so the later wait can tell that the second launch made new ones.
        first.pause().stop().destroy();
        Object homeBefore = Manager.getCurrentScreen(), userBefore = CardUtil.getWalletUser();

        MainActivity activity = WalletTestSupport.launch().get();

        // Compared by identity: the old screen object still left in Manager would satisfy
        // instanceof alone.
        WalletTestSupport.waitFor("a new home screen and a new sync", () -> Manager.getCurrentScreen() instanceof PurchaseAccountScreen
                && Manager.getCurrentScreen() != homeBefore && CardUtil.getWalletUser() != userBefore);
        assertTrue(Storage.getFlag(Keys.ACTIVATE_HIDE_CARDS));
        // Card graphics must already be stored in the card database once the start-up sync has
        // run.
        assertTrue(!new CardDatabaseHelper(activity).getAllCardGraphics().isEmpty());
    }

    @Test
    public void paymentMethodsShowAccountPaymentAndMemberCardTabsAndRefresh() throws Exception {
        MainActivity activity = WalletTestSupport.signUp().get();

        // Calls the activity's drawer listener directly with the menu item instead of opening the
        // drawer.
        openDrawerItem(activity, R.id.my_payment_methods);
        WalletTestSupport.waitForScreen(AccountScreen.class);
        activity.findViewById(R.id.tab_member_card).performClick();
        WalletTestSupport.waitForScreen(MemberCardsScreen.class);
        activity.findViewById(R.id.tab_payment_card).performClick();
        WalletTestSupport.waitForScreen(PaymentCardsScreen.class);
        // A new user has no cards, so after the refresh ends the screen text must show the
        // no-cards message.
        pullToRefresh(activity, R.id.swipe_refresh_layout_my_cards);
        assertTrue(WalletTestSupport.describe().contains(activity.getString(R.string.error_message_no_cards)));
    }

    @Test
    public void addedCardShowsInTheListAfterTheAddressTheServerAskedFor() throws Exception {
        MainActivity activity = WalletTestSupport.signUp().get();

        WebView page = openAddCardPage(activity);
        // askedForAddress is written by the openAddCardPage call just before; a new user is
        // expected to get the address question.
        assertTrue("a new user has no address: the server answers 1295 first", askedForAddress);
        followCardPage(page, "Anna Berg", "5555555555554444");

        WalletTestSupport.waitForScreen(PaymentCardsScreen.class);
        ListView list = activity.findViewById(R.id.card_list_view);
        // Footer rows are subtracted so only card rows count; exactly one card is expected.
        WalletTestSupport.waitFor("the card in the list", () -> list.getCount() - list.getFooterViewsCount() == 1);
        // The list shows the number masked except its last four digits, which is how rows are
        // found here and in cardRow.
        assertTrue(WalletTestSupport.describe().contains("**** **** **** 4444"));
    }

    @Test
    public void cardRowMakesDefaultRenamesHidesAndDeletes() throws Exception {
        MainActivity activity = WalletTestSupport.signUp().get();
        followCardPage(openAddCardPage(activity), "Anna Berg", "5555555555554444");
        WalletTestSupport.waitForScreen(PaymentCardsScreen.class);
        // The second card goes through openAddCardPage again from the drawer, so both cards end up
        // in the same list.
        followCardPage(openAddCardPage(activity), "Anna Berg", "4111111111111111");
        View visa = cardRow(activity, "**** **** **** 1111");

        visa.findViewById(R.id.default_card_relative_layout).performClick();
        // The row is fetched again on each poll because, after the list refreshes, the view held
        // in visa may be rebound to another position; the default mark is read from the resource
        // the image was created from.
        WalletTestSupport.waitFor("the Visa card as default", () -> shadowOf(((ImageView) cardRow(activity, "**** **** **** 1111")
                .findViewById(R.id.default_card_image_view)).getDrawable()).getCreatedFromResId() == R.drawable.icon_pre_selection_selected);

        cardRow(activity, "**** **** **** 1111").findViewById(R.id.alias_card_relative_layout).performClick();
        // The latest shown dialog is the alias dialog that the click on the row just opened.
        AlertDialog alias = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) alias.findViewById(R.id.change_alias_dialog_alias_text_edit)).setText("Resekort");
        alias.findViewById(R.id.alias_dialog_save_button).performClick();
        WalletTestSupport.waitFor("the new alias", () -> "Resekort".contentEquals(
                ((TextView) cardRow(activity, "**** **** **** 1111").findViewById(R.id.card_alias)).getText()));

        cardRow(activity, "**** **** **** 1111").findViewById(R.id.hide_card_relative_layout).performClick();
        // The hide confirmation is the latest dialog; its hide button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.hide_card_button).performClick();
        WalletTestSupport.waitFor("the card hidden", () -> WalletTestSupport.describe().contains(activity.getString(R.string.singlecard_hidden)));

        cardRow(activity, "**** **** **** 4444").findViewById(R.id.delete_card_relative_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = activity.findViewById(R.id.card_list_view);
        WalletTestSupport.waitFor("the card gone", () -> list.getCount() - list.getFooterViewsCount() == 1);
        // cardRow waits for the row ending 1111, so the card that was not deleted must still be
        // listed.
        cardRow(activity, "**** **** **** 1111");
    }

    @Test
    public void refusedCardPageShowsTheFailureDialog() throws Exception {
        MainActivity activity = WalletTestSupport.signUp().get();

        // The form is sent with a card number the server refuses; the failure dialog must show and
        // the app must go back to the card list.
        followCardPage(openAddCardPage(activity), "Anna Berg", "5555555555554445");

        assertTrue(dialogShows(activity.getString(R.string.add_card_alert_add_card_failed)));
        WalletTestSupport.waitForScreen(PaymentCardsScreen.class);
    }

    @Test
    public void checkoutStartedBySyncIsIdentifiedPaidAndDone() throws Exception {
        ActivityController<MainActivity> app = WalletTestSupport.signUp();
        MainActivity activity = app.get();
        followCardPage(openAddCardPage(activity), "Anna Berg", "5555555555554444");
        WalletTestSupport.waitForScreen(PaymentCardsScreen.class);
        cardRow(activity, "**** **** **** 4444");
        // The checkout exists only on the backend until the app syncs.
        merchantCheckout(249, "Bokhandeln");

        // The refresh syncs, finds the pending checkout and starts BankID; returnFromBankId then
        // brings the app back as if the user had signed.
        pullToRefresh(activity, R.id.swipe_refresh_layout_my_cards);
        WalletTestSupport.waitFor("BankID", () -> MainActivity.isBankIdInProgress);
        WalletTestSupport.returnFromBankId(app);
        WalletTestSupport.waitFor("the checkout", () -> Manager.getCurrentScreen() instanceof PurchaseScreen
                && PurchaseUtil.isPurchaseInformationDownloaded());
        activity.findViewById(R.id.delivery_information).performClick();
        WalletTestSupport.waitForScreen(ChooseDeliveryAddressScreen.class);
        ((ViewGroup) activity.findViewById(R.id.payment_history_layout)).getChildAt(0).performClick();
        WalletTestSupport.waitForScreen(PurchaseScreen.class);
        assertEquals(PurchaseUtil.getRetrieveCheckoutDataResponse().getShippingAddresses().get(0).getId(), PurchaseUtil.getSelectedShippingAddressID());
        // payButton chooses which of the two pay buttons is on screen.
        payButton(activity).performClick();

        WalletTestSupport.waitForScreen(PurchaseDoneScreen.class);
        WalletTestSupport.waitFor("the receipt", () -> activity.findViewById(R.id.complete_purchase_master_pass_done_button) != null);
        assertEquals("Bokhandeln", ((TextView) activity.findViewById(R.id.complete_purchase_master_pass_store_name_text_view)).getText().toString());
        assertEquals("249 SEK", ((TextView) activity.findViewById(R.id.complete_purchase_master_pass_amount_text_view)).getText().toString());
        activity.findViewById(R.id.complete_purchase_master_pass_done_button).performClick();
        // Back home means a PurchaseScreen with no purchase left available.
        WalletTestSupport.waitFor("home", () -> Manager.getCurrentScreen() instanceof PurchaseScreen && !PurchaseUtil.isPurchaseAvailable());
    }

    @Test
    public void checkoutStartedByPushIsCancelled() throws Exception {
        ActivityController<MainActivity> app = WalletTestSupport.signUp();
        MainActivity activity = app.get();
        followCardPage(openAddCardPage(activity), "Anna Berg", "5555555555554444");
        WalletTestSupport.waitForScreen(PaymentCardsScreen.class);
        String push = merchantCheckout(99, "Kaffebaren");

        // The push carries the checkout's id in a JSON string under customData, as the GCM service
        // reads it; the service gets flags 0 and start id 1.
        Intent message = new Intent().putExtra("customData", "{\"pushNotificationId\":\"" + push + "\"}");
        ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
        WalletTestSupport.waitFor("BankID", () -> MainActivity.isBankIdInProgress);
        WalletTestSupport.returnFromBankId(app);
        WalletTestSupport.waitFor("the checkout", () -> Manager.getCurrentScreen() instanceof PurchaseScreen
                && PurchaseUtil.isPurchaseInformationDownloaded());
        activity.findViewById(R.id.cancel_masterpass).performClick();

        WalletTestSupport.waitFor("the checkout cancelled and home", () -> !PurchaseUtil.isPurchaseAvailable()
                && Manager.getCurrentScreen() instanceof PurchaseScreen);
        // The service is destroyed only after the checkout has ended.
        service.destroy();
    }

    /** The merchant asks the backend for a payment by this wallet's user; returns the push id. */
    private static String merchantCheckout(long amount, String merchant) throws Exception {
        // HTTPS to the backend on the loopback address, at the port BackendServer reports.
        HttpURLConnection post = (HttpURLConnection) new URL("https://127.0.0.1:" + BackendServer.port()
                + "/wallet/rest/merchant/checkout").openConnection();
        // With output enabled HttpURLConnection sends a POST.
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        // The person id read from Storage is inserted unquoted; the amount is in whole crowns, as
        // the receipt shows 249 SEK for 249.
        post.getOutputStream().write(("{\"personId\":" + Storage.getKey("user_id") + ",\"amount\":" + amount
                + ",\"currency\":\"SEK\",\"merchantName\":\"" + merchant + "\"}").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = post.getInputStream()) {
            // Takes the first pushNotificationId string value in the response body.
            Matcher id = Pattern.compile("\"pushNotificationId\":\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(id.find());
            return id.group(1);
        }
    }

    private static View payButton(MainActivity activity) {
        View hce = activity.findViewById(R.id.pay_button_hce);
        // Any visibility other than VISIBLE, invisible or gone, falls back to the plain pay
        // button.
        return hce.getVisibility() == View.VISIBLE ? hce : activity.findViewById(R.id.pay_button);
    }

    /** The list row that shows this card number, scrolled into view. */
    private static View cardRow(MainActivity activity, String pan) {
        ListView list = activity.findViewById(R.id.card_list_view);
        // A one-element array lets the lambda store the row it found.
        View[] row = new View[1];
        WalletTestSupport.waitFor("the card " + pan, () -> {
            // A ListView only has child views for rows on screen, so each position is selected to
            // scroll it in, then laid out with idle, then the visible children are searched; the
            // loop stops once a row is found.
            for (int p = 0; p < list.getCount() - list.getFooterViewsCount() && row[0] == null; p++) {
                list.setSelection(p);
                WalletTestSupport.idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView number = list.getChildAt(i).findViewById(R.id.pan);
                    // Matches the whole masked number exactly, for example "**** **** **** 4444".
                    if (number != null && pan.contentEquals(number.getText())) {
                        row[0] = list.getChildAt(i);
                    }
                }
            }
            // The whole scan runs again on each poll until a row is found.
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Overwritten on every openAddCardPage call; true when the address question opened instead of
     * the card page.
     */
    private static boolean askedForAddress;

    /** My payment methods, the payment card tab, the add button's "add card manually"; an address first if the server wants one. */
    private static WebView openAddCardPage(MainActivity activity) throws Exception {
        openDrawerItem(activity, R.id.my_payment_methods);
        activity.findViewById(R.id.tab_payment_card).performClick();
        PaymentCardsScreen cards = WalletTestSupport.waitForScreen(PaymentCardsScreen.class);
        activity.findViewById(R.id.fab).performClick();
        // The popup menu is a private field of PaymentCardsScreen, read by reflection after the
        // add button has built it.
        Field popupField = PaymentCardsScreen.class.getDeclaredField("popup");
        popupField.setAccessible(true);
        MenuBuilder menu = (MenuBuilder) ((PopupMenu) popupField.get(cards)).getMenu();
        String manually = activity.getString(R.string.payment_screen_manually_add_card);
        for (int i = 0; i < menu.size(); i++) {
            if (manually.contentEquals(menu.getItem(i).getTitle())) {
                // performItemAction runs the item as a tap would; if no title matches, nothing
                // runs and the wait for AddCardScreen that follows never succeeds.
                menu.performItemAction(menu.getItem(i), 0);
            }
        }
        WalletTestSupport.waitForScreen(AddCardScreen.class);
        WebView page = activity.findViewById(R.id.add_card_webview);
        WalletTestSupport.waitFor("the add-card page or the address question",
                () -> shadowOf(page).getLastLoadedUrl() != null || !UserUtil.getOpenAlerts().isEmpty());
        // A page URL means the card page loaded; no URL means the wait ended on an open alert, the
        // address question.
        askedForAddress = shadowOf(page).getLastLoadedUrl() == null;
        if (askedForAddress) {
            ((AlertDialog) UserUtil.getOpenAlerts().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            WalletTestSupport.waitForScreen(AddDeliveryAddressScreen.class);
            ((EditText) activity.findViewById(R.id.address)).setText("Storgatan 1");
            ((EditText) activity.findViewById(R.id.zip)).setText("11122");
            ((EditText) activity.findViewById(R.id.city)).setText("Stockholm");
            activity.findViewById(R.id.save).performClick();
            WalletTestSupport.waitForScreen(AddCardScreen.class);
            // The card page is looked up again after returning to AddCardScreen, since the screen
            // may show a new WebView.
            WebView next = activity.findViewById(R.id.add_card_webview);
            // Only the loaded card page counts here, with no alert path.
            WalletTestSupport.waitFor("the add-card page", () -> shadowOf(next).getLastLoadedUrl() != null);
            return next;
        }
        return page;
    }

    /** The user fills in the card form the page shows and sends it; the app's client gets the page's next address. */
    private static void followCardPage(WebView page, String holder, String pan) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        String html;
        // The shadow WebView records the URL without loading it, so the test fetches the page
        // itself.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher session = Pattern.compile("name=\"session\" value=\"([^\"]+)\"").matcher(html);
        // The page's hidden session value must be present; the failure message is the whole HTML.
        assertTrue(html, session.find());
        // addcard resolves against the page's URL, so a page at /a/page posts to /a/addcard on the
        // same host and port.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), "addcard").openConnection();
        // Redirects are not followed, so the Location header of the answer can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The expiry year is three years past the current one, so the card is never expired; the
        // holder is URL-encoded, a space becoming a plus, while the digits go as they are.
        String form = "session=" + session.group(1) + "&holder=" + URLEncoder.encode(holder, "UTF-8") + "&pan=" + pan
                + "&month=12&year=" + (LocalDate.now().getYear() + 3) + "&cvc=123";
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading a header sends the request; Location is the address the page would go to next.
        String next = post.getHeaderField("Location");
        // Passing that address to the app's client is what a navigation inside the WebView would
        // do, so the app reacts to the outcome the address carries.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        WalletTestSupport.idle();
    }

    private static void openDrawerItem(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        // Lets the screen change posted by the listener run before the caller looks for views.
        WalletTestSupport.idle();
    }

    /** The user pulls the list down: the refresh layout tells its listener, as on a drag. */
    private static void pullToRefresh(MainActivity activity, int id) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(id);
        // The refresh listener is the private mListener field of the support SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set refreshing first, as a drag does, so the wait below only ends when the app itself
        // stops the spinner at the end of the refresh.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        WalletTestSupport.waitFor("the refresh", () -> !layout.isRefreshing());
    }
}
