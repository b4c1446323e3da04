package com.ralvavio.hce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Pair;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.WalletTestSupport;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.screens.purchase.AccountScreen;
import com.ralvavio.hce.screens.purchase.CreditApplicationScreen;
import com.ralvavio.hce.screens.purchase.MasterpassAccountScreen;
import com.ralvavio.hce.screens.purchase.PurchaseDoneScreen;
import com.ralvavio.hce.screens.transactions.TransactionDetailsScreen;
import com.ralvavio.hce.screens.transactions.TransactionsCardsScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.dynamic_form.CreditFormGenerator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Applying for credit, raising the limit, account transactions and statements. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Spinners tell their listener of a selection only when it changes, as on Android (the form's list re-selects its choice). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** Also a new process for the next test: the finished shop purchase leaves isMasterpassStarted set, which stops start-up syncs. */
    @After
    public void defaultSpinnerSelectionAndNoPurchase() {
        WalletTestSupport.settle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        MainActivity.isMasterpassStarted = false;
    }

    /** Apply button, the offer, the server's form, an amount other than the offered one, approval, SEKKI and terms, BankID signing: the account shows. */
    @Test
    public void applyingForAnAccountOpensIt() {
        openApplication();
        fillForm("40000");
        all(form(), Spinner.class).get(0).setSelection(4);
        WalletTestSupport.idle();
        submit();
        Dialog granted = grantedDialog();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        granted.findViewById(R.id.tv_standarized_eurpean_consumer_credit_info).performClick();
        WalletTestSupport.waitFor("the SEKKI document", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        granted.findViewById(R.id.tv_general_account_terms).performClick();
        WalletTestSupport.waitFor("the terms list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView terms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        terms.performItemClick(terms.getChildAt(0), 0, 0);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        WalletTestSupport.waitFor("the terms PDF", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> n.contentIntent != null));
        signWithBankId(granted);
        WalletTestSupport.waitFor("the new account", () -> activity.findViewById(R.id.loyo_hce_available_amount) != null);
        assertTrue(((TextView) activity.findViewById(R.id.loyo_hce_available_amount)).getText().length() > 0);
        assertTrue(available(), available().replaceAll("[^0-9]", "").startsWith("25000"));
    }

    /** With an account, the increase link, the limit form, approval, BankID signing: the higher limit shows. */
    @Test
    public void raisingTheLimitShowsTheNewLimit() {
        openApplication();
        fillForm("40000");
        submit();
        signWithBankId(grantedDialog());
        WalletTestSupport.waitFor("the account", () -> activity.findViewById(R.id.increase_limit) != null);
        String before = available();
        activity.findViewById(R.id.increase_limit).performClick();
        WalletTestSupport.waitForScreen(CreditApplicationScreen.class);
        WalletTestSupport.waitFor("the form", () -> !all(form(), Button.class).isEmpty());
        fillForm("60000");
        submit();
        signWithBankId(grantedDialog());
        WalletTestSupport.waitFor("the new limit", () -> activity.findViewById(R.id.loyo_hce_available_amount) != null
                && !available().equals(before));
    }

    /** After a purchase on the new account, the drawer's transactions list it, its month shows the purchase and the statement downloads. */
    @Test
    public void transactionsAndStatementOfTheAccount() throws Exception {
        openApplication();
        fillForm("40000");
        submit();
        signWithBankId(grantedDialog());
        buyOnTheAccount();
        openDrawerItem(R.id.transactions);
        WalletTestSupport.waitForScreen(TransactionsCardsScreen.class);
        ListView accounts = activity.findViewById(R.id.lv_cards_transactions);
        WalletTestSupport.waitFor("the accounts", () -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 3);
        accounts.performItemClick(null, 1, 0);
        WalletTestSupport.waitForScreen(TransactionDetailsScreen.class);
        ListView transactions = activity.findViewById(R.id.lv_transactions);
        WalletTestSupport.waitFor("the purchase", () -> transactions.getAdapter() != null && transactions.getAdapter().getCount() > 0);
        View download = activity.findViewById(R.id.rlDownloadPdf);
        WalletTestSupport.waitFor("the statement", () -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        WalletTestSupport.waitFor("the statement PDF", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> n.contentIntent != null));
    }

    /** A web shop asks for payment (the merchant call); a refresh brings it up, BankID, confirm and pay with the account, done. */
    private void buyOnTheAccount() throws Exception {
        HttpsURLConnection shop = (HttpsURLConnection) new URL(Manager.JSON_SERVER + "/wallet/rest/merchant/checkout").openConnection();
        shop.setRequestMethod("POST");
        shop.setDoOutput(true);
        shop.setRequestProperty("Content-Type", "application/json");
        shop.getOutputStream().write(("{\"personId\":" + Manager.getPersonId() + ",\"amount\":12500,\"currency\":\"SEK\","
                + "\"merchantName\":\"Bokhandeln\",\"suppressShippingAddress\":true}").getBytes());
        assertEquals(200, shop.getResponseCode());
        WalletTestSupport.waitFor("the sync", () -> !CardUtil.isCardsDownloading());
        ((AccountScreen) Manager.getCurrentScreen()).onRefresh();
        WalletTestSupport.waitFor("BankID", () -> MainActivity.isBankIdInProgress);
        WalletTestSupport.returnFromBankId(controller);
        WalletTestSupport.waitForScreen(MasterpassAccountScreen.class);
        // Checkout on the account tab: the confirm screen shows the store and the amount
        assertTrue(activity.findViewById(R.id.payment_store).isShown());
        assertEquals("Bokhandeln", ((TextView) activity.findViewById(R.id.payment_store)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.payment_amount)).getText().toString().replaceAll("[^0-9]", "").startsWith("12500"));
        activity.findViewById(R.id.pay_button_mp).performClick();
        WalletTestSupport.waitForScreen(PurchaseDoneScreen.class);
        WalletTestSupport.waitFor("the receipt", () -> activity.findViewById(R.id.complete_purchase_master_pass_done_button) != null);
        activity.findViewById(R.id.complete_purchase_master_pass_done_button).performClick();
        WalletTestSupport.waitFor("the sync", () -> !CardUtil.isCardsDownloading());
    }

    private String available() {
        return ((TextView) activity.findViewById(R.id.loyo_hce_available_amount)).getText().toString();
    }

    private Dialog grantedDialog() {
        WalletTestSupport.waitFor("the decision", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue_and_sign) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Continue and sign, the BankID app and back, then the account screen after the sync. */
    private void signWithBankId(Dialog granted) {
        granted.findViewById(R.id.btn_continue_and_sign).performClick();
        WalletTestSupport.waitFor("BankID", () -> MainActivity.isCreditBeingSigned && MainActivity.isBankIdInProgress);
        WalletTestSupport.returnFromBankId(controller);
        WalletTestSupport.waitForScreen(AccountScreen.class);
    }

    /** Error path: an income too small to lend on is rejected and the not-granted dialog shows. */
    @Test
    public void rejectedApplicationShowsNotGranted() {
        openApplication();
        fillForm("4000");
        submit();
        WalletTestSupport.waitFor("the decision", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.credit_not_granted_message), dialogMessage());
    }

    /** Error path: a mandatory field left empty, or typed in and cleared, is refused before anything is sent. */
    @Test
    public void emptyMandatoryFieldIsRefused() {
        openApplication();
        fillForm("");
        submit();
        assertEquals(activity.getString(R.string.credit_form_not_filled_properly), dialogMessage());
        assertTrue(Manager.getCurrentScreen() instanceof CreditApplicationScreen);

        // An income typed and then cleared is refused as well
        ShadowDialog.getLatestDialog().dismiss();
        all(form(), EditText.class).get(0).setText("40000");
        all(form(), EditText.class).get(0).setText("");
        submit();
        assertEquals(activity.getString(R.string.credit_form_not_filled_properly), dialogMessage());
        assertTrue(Manager.getCurrentScreen() instanceof CreditApplicationScreen);
    }

    /** A server form with a long text and a list before the amount is built, and its SEKKI link asks once, for the chosen amount. */
    @Test
    public void sekkiLinkOfAFormWithALongTextAndAListBeforeTheAmount() {
        controller = WalletTestSupport.launch();
        activity = controller.get();
        List<FormElement> elements = new Gson().fromJson("[{name:'note',type:'string',label:'Note',mandatory:true},"
                + "{name:'period',type:'list',label:'Months',mandatory:true,defaultValue:'12',options:[{option:[{label:'12',value:'12'}]}]},"
                + "{name:'amount',type:'list',label:'Amount',mandatory:true,defaultValue:'10000',options:[{option:[{label:'10000',value:'10000'}]}]}]",
                new TypeToken<List<FormElement>>() { }.getType());
        LinearLayout root = new LinearLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(root);
        List<Integer> asked = new ArrayList<>();
        new CreditFormGenerator(elements, root, new CreditFormGenerator.Listener() {
            public void onSEKKIClick(int amount) {
                asked.add(amount);
            }

            public void onSVERIGEClick() {
            }

            public void onSubmitClick(List<Pair> values, int amount) {
            }
        }).generateCreditForm();
        WalletTestSupport.idle();
        assertEquals(1, all(root, EditText.class).size());
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertEquals(List.of(10000), asked);
    }

    /** A registered wallet on its account tab; apply, take the offer, and wait for the form. */
    private void openApplication() {
        signUp();
        openDrawerItem(R.id.my_payment_methods);
        WalletTestSupport.waitForScreen(AccountScreen.class);
        activity.findViewById(R.id.apply_account_button).performClick();
        WalletTestSupport.waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue_to_offer) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue_to_offer).performClick();
        WalletTestSupport.waitForScreen(CreditApplicationScreen.class);
        WalletTestSupport.waitFor("the form", () -> !all(form(), Button.class).isEmpty());
    }

    /** Income and housing cost typed, the first employment chosen, the terms accepted. */
    private void fillForm(String income) {
        List<EditText> fields = all(form(), EditText.class);
        fields.get(0).setText(income);
        fields.get(1).setText("8000");
        all(form(), RadioButton.class).get(0).performClick();
        all(form(), CheckBox.class).get(0).setChecked(true);
    }

    private void submit() {
        ShadowDialog.reset();
        all(form(), Button.class).stream().filter(b -> b.getText().toString().equals(activity.getString(R.string.apply_for_credit)))
                .findFirst().get().performClick();
        WalletTestSupport.idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private ViewGroup form() {
        return activity.findViewById(R.id.ll_credit_container);
    }

    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private void openDrawerItem(int id) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(id));
        WalletTestSupport.idle();
    }

    /** A registered wallet (sign-up through the app) on a phone with its storage mounted, at one place as on a phone (FileProvider keeps the first root it saw). */
    private void signUp() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external-storage").toAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = WalletTestSupport.signUp();
        activity = controller.get();
    }
}
