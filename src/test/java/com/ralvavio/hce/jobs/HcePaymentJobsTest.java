package com.ralvavio.hce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.widget.TextView;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.WalletTestSupport;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.model.ResursFormKeyPair;
import com.ralvavio.hce.communication.objects.RequestSubmitApplication;
import com.ralvavio.hce.gcm.GcmIntentService;
import com.ralvavio.hce.gcm.RalvavioHceService;
import com.ralvavio.hce.screens.purchase.EnterPin;
import com.ralvavio.hce.screens.purchase.PurchaseDoneHCEScreen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.util.CardDatabaseHelper;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.vo.WalletCard;
import com.sylatix.mcbp.api.McbpCardApi;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mobile_api.bytes.ByteArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;

/** Paying contactless through the HCE service, and the push-driven card changes. */
@RunWith(RobolectricTestRunner.class)
public class HcePaymentJobsTest {

    @After
    public void settle() {
        WalletTestSupport.settle();
    }

    /** The provisioning push adds the card to the payment library, which activates it and fetches payments. */
    @Test
    public void provisioningPushMakesTheCardPayable() {
        WalletTestSupport.signUp();
        McbpCard mcbpCard = provision(creditCard());

        assertEquals(McbpCard.ACTIVE, mcbpCard.getState());
        assertEquals(McbpCardApi.REPLENISH_PAYMENTS, mcbpCard.numberPaymentsLeft());
        assertSame(mcbpCard, HCE.prepareCards().get(0).getMcbpCard());
    }

    /** Pay from the purchase screen, the terminal's commands end in the completed-payment dialog. */
    @Test
    public void tapPaysThePreparedPaymentAndShowsTheDialog() {
        WalletTestSupport.signUp();
        McbpCard mcbpCard = provision(creditCard());
        showPurchaseScreen();

        payAtTerminal(12345);

        assertEquals(McbpCardApi.REPLENISH_PAYMENTS - 1, mcbpCard.numberPaymentsLeft());
        assertTrue(!PurchaseUtil.isPurchaseAvailable());
    }

    /** Payment above the card's PIN limit: the first tap asks the PIN, the wallet PIN typed on EnterPin lets the next tap pay. */
    @Test
    public void paymentAboveThePinLimitTakesTheWalletPin() {
        WalletTestSupport.signUp();
        McbpCard mcbpCard = provision(creditCard());
        MainActivity activity = showPurchaseScreen();
        activity.findViewById(R.id.pay_button_hce).performClick();
        WalletTestSupport.waitForScreen(PurchaseDoneHCEScreen.class);

        tap(50000, 752);
        WalletTestSupport.waitForScreen(EnterPin.class);
        activity.findViewById(R.id.pin_input).performClick();
        WalletTestSupport.typeOnKeypad(activity, WalletTestSupport.PIN);
        activity.findViewById(R.id.continue_button).performClick();
        WalletTestSupport.idle();

        completeAtTerminal(50000);
        assertEquals(McbpCardApi.REPLENISH_PAYMENTS - 1, mcbpCard.numberPaymentsLeft());
    }

    /** A tap with no payment prepared: the app opens its purchase screen with the terminal's amount. */
    @Test
    public void firstTapOpensThePurchaseWithTheTerminalsAmount() {
        ActivityController<MainActivity> app = WalletTestSupport.signUp();
        provision(creditCard());

        tap(4200, 752);
        Intent firstTap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (firstTap != null && !"firstTap".equals(firstTap.getAction())) {
            firstTap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        app.newIntent(firstTap);

        WalletTestSupport.waitForScreen(PurchaseScreen.class);
        assertEquals(4200, PurchaseUtil.getAmount());
        assertTrue(PurchaseUtil.isPurchaseType(PurchaseUtil.HCE_NFC));
        payAtTerminal(4200);
    }

    /** Error path: a card with no payments left shows the not-enough-payments message. */
    @Test
    public void cardWithoutPaymentsShowsNotEnoughPayments() {
        WalletTestSupport.signUp();
        McbpCard mcbpCard = provision(creditCard());
        // The payment network wipes the card's payments.
        McbpCardApi.remoteWipeSuksForCardWithId(mcbpCard.getDigitizedCardId());

        showPurchaseScreen().findViewById(R.id.pay_button_hce).performClick();
        WalletTestSupport.idle();

        assertTrue(WalletTestSupport.describe(), ShadowDialog.getLatestDialog() != null);
        assertTrue(shownTexts().contains(Manager.getText(R.string.hce_not_enough_suks)));
    }

    /** The issuer suspends the token, then reactivates it; each push changes the card in the library and on the purchase screen. */
    @Test
    public void tokenStatusPushSuspendsAndReactivatesTheCard() {
        WalletTestSupport.signUp();
        WalletCard card = creditCard();
        McbpCard mcbpCard = provision(card);
        showPurchaseScreen();

        String tur = card.getToken().getTokenUniqueReference();
        push("customData", "{\"pushNotificationId\":\"" + issuerTokenStatus(tur, "SUSPENDED") + "\"}");
        WalletTestSupport.waitFor("the suspension", () -> McbpCard.SUSPENDED.equals(mcbpCard.getState())
                && WalletTestSupport.describe().contains(Manager.getText(R.string.singlecard_suspended)));

        push("customData", "{\"pushNotificationId\":\"" + issuerTokenStatus(tur, "ACTIVE") + "\"}");
        WalletTestSupport.waitFor("the reactivation", () -> McbpCard.ACTIVE.equals(mcbpCard.getState())
                && !WalletTestSupport.describe().contains(Manager.getText(R.string.singlecard_suspended)));

        // With no activity alive, the service itself is the context the card is stored with
        MainActivity activity = Manager.getActivity();
        Manager.setActivity(null);
        Manager.setIsInForeground(false);
        try {
            push("customData", "{\"pushNotificationId\":\"" + issuerTokenStatus(tur, "SUSPENDED") + "\"}");
            WalletTestSupport.waitFor("the stored suspension", () -> "SUSPENDED".equals(
                    new CardDatabaseHelper(activity).getAllWalletCards().get(0).getToken().getStatus()));
        } finally {
            Manager.setActivity(activity);
            Manager.setIsInForeground(true);
        }
        // Back in the app, the issuer reactivates it: the app's card lists are current again
        push("customData", "{\"pushNotificationId\":\"" + issuerTokenStatus(tur, "ACTIVE") + "\"}");
        WalletTestSupport.waitFor("the second reactivation", () -> McbpCard.ACTIVE.equals(mcbpCard.getState())
                && !WalletTestSupport.describe().contains(Manager.getText(R.string.singlecard_suspended))
                && HCE.getCards().stream().allMatch(c -> c.getCard() != null));
    }

    // The steps the host and the bank take ----------------------------------------------------

    /** A granted credit card account (applied for, signed and registered as the app does), then the app's sync. */
    private static WalletCard creditCard() {
        List<ResursFormKeyPair> form = new ArrayList<>();
        String[] fields = {"consent", "true", "amount", "20000", "monthlyIncome", "30000", "housingCost", "5000", "employment", "FULL_TIME"};
        for (int i = 0; i < fields.length; i += 2) {
            ResursFormKeyPair pair = new ResursFormKeyPair();
            pair.setName(fields[i]);
            pair.setValue(fields[i + 1]);
            form.add(pair);
        }
        int id = Communication.submitApplication("se12", new RequestSubmitApplication(form)).getApplicationId();
        Communication.signApplication("se12", id);
        Communication.registerApplication(id);
        CardUtil.getCardsFromServer(null, false, null, false);
        WalletTestSupport.waitFor("the synced card", () -> !CardUtil.isCardsDownloading()
                && !new CardDatabaseHelper(Manager.getActivity()).getAllWalletCards().isEmpty());
        return new CardDatabaseHelper(Manager.getActivity()).getAllWalletCards().get(0);
    }

    /** The payment network's provisioning push for the card's token; waits until the library activated it. */
    private static McbpCard provision(WalletCard card) {
        String tur = card.getToken().getTokenUniqueReference();
        push("payload", "{\"tokenUniqueReference\":\"" + tur + "\",\"digitizedCardId\":\"DC" + tur
                + "\",\"pan\":\"5413330089020011\",\"expiry\":\"1230\"}");
        WalletTestSupport.waitFor("the provisioned card", () -> McbpCardApi.getMcbpCard(tur) != null
                && McbpCardApi.getMcbpCard(tur).numberPaymentsLeft() > 0);
        return McbpCardApi.getMcbpCard(tur);
    }

    /** A Firebase data message, delivered to the app's messaging service. */
    private static void push(String key, String value) {
        Robolectric.buildService(GcmIntentService.class, new Intent().putExtra(key, value)).create().startCommand(0, 1);
    }

    /** The home screen's payment-card tab: the purchase screen with the app's cards. */
    private static MainActivity showPurchaseScreen() {
        Manager.getActivity().findViewById(R.id.tab_payment_card).performClick();
        WalletTestSupport.waitForScreen(PurchaseScreen.class);
        return (MainActivity) Manager.getActivity();
    }

    /**
     * Pay on the purchase screen, hold the phone to the terminal: the payment-completed dialog
     * (the terminal's last answer 9000), then Done, which syncs and ends the purchase.
     */
    private static void payAtTerminal(long amount) {
        Manager.getActivity().findViewById(R.id.pay_button_hce).performClick();
        WalletTestSupport.waitForScreen(PurchaseDoneHCEScreen.class);
        completeAtTerminal(amount);
    }

    /** The tap that pays the prepared payment: the terminal's last answer 9000, the completed dialog, Done. */
    private static void completeAtTerminal(long amount) {
        byte[] answer = tap(amount, 752);
        assertEquals("9000", ByteArray.of(Arrays.copyOfRange(answer, answer.length - 2, answer.length)).toHexString());
        WalletTestSupport.waitFor("the payment dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.complete_purchase_dialog_done_button).performClick();
        WalletTestSupport.waitFor("the sync after the payment", () -> !CardUtil.isCardsDownloading());
    }

    /** One tap: a terminal's commands as Android's NFC stack hands them to the service; returns the last answer. */
    private static byte[] tap(long amount, int currency) {
        HostApduService service = Robolectric.buildService(RalvavioHceService.class).create().get();
        String gpoData = String.format("%012d%04d", amount, currency);
        byte[] answer = null;
        for (String apdu : new String[]{"00A404000E325041592E5359532E444446303100", "00A4040007A000000004101000",
                "80A800000A8308" + gpoData + "00", "00B2010C00", "80AE80000412345678" + "00"}) {
            answer = service.processCommandApdu(ByteArray.of(apdu).getBytes(), null);
            WalletTestSupport.idle();
        }
        service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        WalletTestSupport.idle();
        return answer;
    }

    /** The issuer's token status change at the backend; returns the id of the push it stored. */
    private static String issuerTokenStatus(String tur, String status) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + BackendServer.boundPort()
                    + "/wallet/rest/merchant/token/status").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"tokenUniqueReference\":\"" + tur + "\",\"tokenStatus\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            return body.replaceAll(".*\"pushNotificationId\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String shownTexts() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
