/*
 * Robolectric tests that sign up a new wallet before each case, seed gift or loyalty cards with
 * direct Communication calls, and then drive MainActivity through its drawer, lists, options menu
 * and dialogs. The navigation helpers open a drawer entry and then poll with WalletTestSupport
 * until that screen's static refresh flag is cleared and its add button shows, so assertions run
 * only after the lists have loaded. clickRow likewise waits until the list has enough adapter
 * rows. Seeding runs on its own thread and is joined before the screen opens, so the list loaded
 * afterwards already holds the card.
 */
package com.ralvavio.hce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.WalletTestSupport;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RequestAddCard;
import com.ralvavio.hce.communication.objects.RequestAddLoyaltyCard;
import com.ralvavio.hce.screens.giftCards.AddGiftCardScreen;
import com.ralvavio.hce.screens.giftCards.ChooseGiftCardScreen;
import com.ralvavio.hce.screens.giftCards.GiftCardsScreen;
import com.ralvavio.hce.screens.giftCards.QrCodeGiftCardScreen;
import com.ralvavio.hce.screens.loyaltyCards.AddLoyaltyCardScreen;
import com.ralvavio.hce.screens.loyaltyCards.ChooseLoyaltyCardScreen;
import com.ralvavio.hce.screens.loyaltyCards.LoyaltyCardsScreen;
import com.ralvavio.hce.screens.loyaltyCards.QrCodeLoyaltyCardScreen;
import com.ralvavio.hce.util.Manager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gift cards and loyalty cards from the drawer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftAndLoyaltyCardJobsTest {

    /**
     * JUnit runs this after each test, pass or fail, and leaves the teardown to
     * WalletTestSupport.settle.
     */
    @After
    public void settle() {
        WalletTestSupport.settle();
    }

    /**
     * The activity of the freshly signed-up wallet, set in registeredWallet; every helper looks up
     * its views here.
     */
    private MainActivity activity;

    @Before
    public void registeredWallet() {
        // A fresh process loads both lists; these statics outlive the previous test's user.
        GiftCardsScreen.isRefreshNeeded = true;
        // Setting both flags to true makes the first visit to each drawer screen load its list;
        // the helpers below wait for them to go back to false.
        LoyaltyCardsScreen.isRefreshCardsNeeded = true;
        // signUp returns an activity controller, and get() yields the MainActivity the tests click
        // on.
        activity = WalletTestSupport.signUp().get();
    }

    @Test
    public void j14ShowsGiftCardBalanceAndItsBarcode() {
        // Seeds a gift card on the server for the locale's country before the list loads, so the
        // list shows it without going through the add flow.
        send(() -> Communication.addGiftCard(Manager.getCountryCodeFromLocale(), new RequestAddCard("4006381333931", "CH100")));
        giftCards();
        // Only substrings and a pattern are checked: the amount must mention SEK, and the expiry
        // must end in four digits, two digits and two digits joined by dashes.
        assertTrue(text(R.id.tvCardName).contains("Presentkort Mode"));
        assertTrue(text(R.id.tvUsableAmount), text(R.id.tvUsableAmount).contains("SEK"));
        assertTrue(text(R.id.tvExpired), text(R.id.tvExpired).matches(".*\\d{4}-\\d{2}-\\d{2}"));
        // The card's button opens the barcode screen for the card shown in the list.
        activity.findViewById(R.id.btnGiftCards).performClick();
        WalletTestSupport.waitForScreen(QrCodeGiftCardScreen.class);
        // The number is printed under the code, and a bitmap drawable shows that a code image was
        // drawn.
        assertEquals("4006381333931", text(R.id.tvQrCodeGiftCard));
        ImageView code = activity.findViewById(R.id.ivQrCodeGiftCard);
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void j15AddsAGiftCardOfAChosenChain() {
        giftCards();
        // The add button is visible only after giftCards has seen the cards and chains load.
        activity.findViewById(R.id.fab).performClick();
        WalletTestSupport.waitForScreen(ChooseGiftCardScreen.class);
        clickRow(R.id.lv_cards_to_choose, 0); // sorted by name: Hem (CODE_128), Mode, Resor

        WalletTestSupport.waitForScreen(AddGiftCardScreen.class);
        ((EditText) activity.findViewById(R.id.etAddGiftCard)).setText("123456789012");
        activity.findViewById(R.id.btnAddGiftCard).performClick();
        WalletTestSupport.waitForScreen(GiftCardsScreen.class);
        // The new card's name is polled rather than asserted once, because the list reloads
        // asynchronously after the screen returns.
        WalletTestSupport.waitFor("new card", () -> "Presentkort Hem".equals(text(R.id.tvCardName)));
    }

    @Test
    public void j16RemovesAGiftCardAfterConfirmation() {
        // Only one card is seeded, so deleting it must leave the list empty.
        send(() -> Communication.addGiftCard(Manager.getCountryCodeFromLocale(), new RequestAddCard("96385074", "CH300")));
        giftCards();
        activity.findViewById(R.id.btnGiftCards).performClick();
        WalletTestSupport.waitForScreen(QrCodeGiftCardScreen.class);

        // The delete entry is taken from the activity's own menu and passed to
        // onOptionsItemSelected, as a tap on it would be.
        activity.onOptionsItemSelected(activity.getMenu().findItem(R.id.gift_card_delete));
        // The card is removed only after the confirmation dialog's positive button is pressed.
        confirm();
        WalletTestSupport.waitForScreen(GiftCardsScreen.class);
        // The empty-state view counts only once the refresh flag has been cleared, that is after
        // the list was reloaded.
        WalletTestSupport.waitFor("empty list", () -> !GiftCardsScreen.isRefreshNeeded && activity.findViewById(R.id.rlNoCards).getVisibility() == View.VISIBLE);
    }

    @Test
    public void j17ShowsALoyaltyCardBarcode() {
        send(() -> Communication.addLoyaltyCards(new RequestAddLoyaltyCard("12345670", 2)));
        openFirstLoyaltyCard();
        // The loyalty barcode screen uses the same view ids as the gift card barcode screen.
        assertEquals("12345670", text(R.id.tvQrCodeGiftCard));
        assertTrue(((ImageView) activity.findViewById(R.id.ivQrCodeGiftCard)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void j18AddsALoyaltyCardAndRefusesANumberItsBarcodeCannotEncode() {
        loyaltyCards();
        activity.findViewById(R.id.fab).performClick();
        WalletTestSupport.waitForScreen(ChooseLoyaltyCardScreen.class);
        // Row 2 of the name-sorted list is the chain whose barcode is EAN_13, as the row note
        // lists.
        clickRow(R.id.lv_cards_to_choose, 2); // sorted: Bokhandeln, Kaféet, Matkedjan (EAN_13)
        AddLoyaltyCardScreen add = WalletTestSupport.waitForScreen(AddLoyaltyCardScreen.class);

        // The loyalty add form also uses the gift card input and button ids.
        EditText number = activity.findViewById(R.id.etAddGiftCard);
        number.setText("12AB");
        activity.findViewById(R.id.btnAddGiftCard).performClick();
        // A number containing letters is refused with a toast, and the same screen instance stays
        // current, checked by identity.
        assertEquals(activity.getString(R.string.loyalty_cards_add_error), ShadowToast.getTextOfLatestToast());
        assertSame(add, Manager.getCurrentScreen());

        // A thirteen-digit number is accepted for this type, and saving returns to the loyalty
        // grid.
        number.setText("4006381333931");
        activity.findViewById(R.id.btnAddGiftCard).performClick();
        WalletTestSupport.waitForScreen(LoyaltyCardsScreen.class);
        // A visible grid after the refresh flag is cleared is taken as proof that the card was
        // added.
        WalletTestSupport.waitFor("card in grid", () -> !LoyaltyCardsScreen.isRefreshCardsNeeded
                && activity.findViewById(R.id.gvLoyaltyCards).getVisibility() == View.VISIBLE);
    }

    @Test
    public void j19EditsALoyaltyCardNumber() {
        send(() -> Communication.addLoyaltyCards(new RequestAddLoyaltyCard("12345670", 2)));
        openFirstLoyaltyCard();
        // The edit entry opens a dialog, and ShadowDialog hands back the latest one shown.
        activity.onOptionsItemSelected(activity.getMenu().findItem(R.id.loyalty_card_edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCardNumber)).setText("96385074");
        dialog.findViewById(R.id.btnSave).performClick();
        // The barcode screen's text is polled until it shows the new number; a toast must then
        // confirm the update.
        WalletTestSupport.waitFor("new number", () -> "96385074".equals(text(R.id.tvQrCodeGiftCard)));
        assertEquals(activity.getString(R.string.qr_code_loyalty_card_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j20RemovesALoyaltyCardAfterConfirmation() {
        send(() -> Communication.addLoyaltyCards(new RequestAddLoyaltyCard("12345670", 2)));
        openFirstLoyaltyCard();
        activity.onOptionsItemSelected(activity.getMenu().findItem(R.id.loyalty_card_delete));
        confirm();
        WalletTestSupport.waitForScreen(LoyaltyCardsScreen.class);
        // Same flag-then-view wait as for gift cards, here with the loyalty empty-state text.
        WalletTestSupport.waitFor("no cards", () -> !LoyaltyCardsScreen.isRefreshCardsNeeded && activity.findViewById(R.id.tvLoyaltyCardsNoCards).getVisibility() == View.VISIBLE);
    }

    /**
     * Opens the grid, taps its first tile and returns the barcode screen once it is current; the
     * callers ignore the returned screen.
     */
    private QrCodeLoyaltyCardScreen openFirstLoyaltyCard() {
        loyaltyCards();
        clickRow(R.id.gvLoyaltyCards, 0);
        return WalletTestSupport.waitForScreen(QrCodeLoyaltyCardScreen.class);
    }

    /** The drawer's gift cards, once the cards and the chains have loaded. */
    private void giftCards() {
        // The current screen must be GiftCardsScreen before the load is awaited.
        drawer(R.id.gift_cards);
        WalletTestSupport.waitForScreen(GiftCardsScreen.class);
        WalletTestSupport.waitFor("gift cards and chains", () -> !GiftCardsScreen.isRefreshNeeded
                && activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
    }

    /** The drawer's loyalty cards, once the cards and the types have loaded. */
    private void loyaltyCards() {
        drawer(R.id.loyalty_cards);
        WalletTestSupport.waitForScreen(LoyaltyCardsScreen.class);
        WalletTestSupport.waitFor("loyalty cards and types", () -> !LoyaltyCardsScreen.isRefreshCardsNeeded
                && activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
    }

    private void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Uses the drawer's own menu item, the same path a tap takes, then lets the queued work
        // run.
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        WalletTestSupport.idle();
    }

    private void clickRow(int listId, int position) {
        android.widget.AbsListView list = activity.findViewById(listId);
        // Waits until the adapter holds more than position rows, so position 2 needs at least 3
        // rows and the click never targets a missing row.
        WalletTestSupport.waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // No view is passed and the position doubles as the row id; idle then lets the chosen
        // screen open.
        list.performItemClick(null, position, position);
        WalletTestSupport.idle();
    }

    private void confirm() {
        // Takes the newest dialog, which must be an AlertDialog, and presses its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WalletTestSupport.idle();
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the id is not in the current layout instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    /** Sends a call as the app's own tasks do, off the main thread. */
    private static void send(Runnable call) {
        // The call runs on a new thread that is joined at once, so the card exists before the test
        // goes on; an interrupt fails the test as an AssertionError.
        Thread t = new Thread(call);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
