/*
 * Shows a list of past payments across the wallet's cards. init inflates the layout and collects
 * the local transaction logs of every card that has a non-empty token reference. Only when at
 * least one local log exists does it start a background task. That task asks the server for one
 * year of history for the card tokens and stores the reply in the shared response field. Back on
 * the UI thread, the task either renders one row per transaction through updateScreen or opens an
 * error screen. When no local log exists, the empty-state text is shown and no request is made.
 */
package com.ralvavio.hce.screens.purchase;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatix.mcbp.api.McbpCardApi;
import com.sylatix.mcbp.lde.TransactionLog;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RetrieveTransactionHistoryForTokenRequest;
import com.ralvavio.hce.communication.objects.RetrieveTransactionHistoryForTokenResponse;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.other.ErrorMessageScreen;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.vo.Transaction;
import com.ralvavio.hce.vo.WalletCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PaymentHistoryScreen extends Screen {
    private static final String TAG = PaymentHistoryScreen.class.getSimpleName();
    /**
     * Length of the history window in days. The request start time is now minus this many days.
     */
    private static final int DAYS_BACK = 365;

    private LayoutInflater inflater;
    private LinearLayout mainLayout;
    /**
     * Written by doInBackground on a worker thread and read on the UI thread in onPostExecute and
     * updateScreen. It is null until the request returns.
     */
    private RetrieveTransactionHistoryForTokenResponse response;
    /**
     * Decides whether init passes transition value 3 to setMainLayout. It defaults to true, so it
     * must be set before init to take effect.
     */
    private boolean animateOnLoading = true;
    /**
     * Accumulates local logs from all cards. Here only its size is read, to decide whether the
     * server is asked at all.
     */
    private ArrayList<TransactionLog> transactionList = new ArrayList<TransactionLog>();

    public void setAnimateOnLoading(boolean animateOnLoading) {
        this.animateOnLoading = animateOnLoading;

    }

    @Override
    public String title() {

        return "Payment history";
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (LinearLayout) inflater.inflate(R.layout.payment_history_screen, null);
        for (WalletCard card : HCE.getCards()) {
            // Cards with no token, a null reference or an empty reference are skipped, so only
            // tokenized cards add local logs.
            if (card.getToken() != null && card.getToken().getTokenUniqueReference() != null && !card.getToken().getTokenUniqueReference().equals("")) {
                transactionList.addAll(McbpCardApi.getTransactionLogsForCard(card.getToken().getTokenUniqueReference()));
            }
        }
        Log.i(TAG, "Size of Transaction log is : " + transactionList.size());
        // For example, two cards with zero logs each give a size of 0, so the empty text shows at
        // once and no network call is made.
        if (transactionList.size() > 0){
            // The string argument is ignored by doInBackground.
            new GetHistoryOperation().execute("");
        }else {
            TextView empty = (TextView)mainLayout.findViewById(R.id.empty);
            empty.setVisibility(View.VISIBLE);
        }


        if (animateOnLoading)
            Manager.setMainLayout(mainLayout, 3);
        else
            Manager.setMainLayout(mainLayout);

    }

    private void updateScreen() {
        LinearLayout paymentListHistoryLayout = (LinearLayout) mainLayout.findViewById(R.id.payment_history_layout);
        // A null response, a null list and an empty list all fall through to the empty-state
        // branch.
        if (response != null && response.getTransactions() != null && !response.getTransactions().isEmpty()) {
            for (Transaction transaction : response.getTransactions()) {
                // Each row is built inside its own try. If one transaction fails, for example a
                // null amount throwing at endsWith, only that row is skipped and the others still
                // render.
                try {
                    LinearLayout paymentHistoryLayout = (LinearLayout) inflater.inflate(R.layout.payment_history_object_layout, null);
                    TextView store = (TextView) paymentHistoryLayout.findViewById(R.id.store_name);
                    store.setText(transaction.getMerchantName());
                    TextView amountView = (TextView) paymentHistoryLayout.findViewById(R.id.amount);
                    String amount = transaction.getAmount();
                    // show amount without trailing .0
                    if (amount.endsWith(".0")) {
                        // For example, "12.0" becomes "12" and is shown as "12 EUR", while "12.5"
                        // stays as it is.
                        amount = amount.replace(".0", "");
                    }
                    String amountAndCurrency = amount + " " + transaction.getCurrencyCode();
                    amountView.setText(amountAndCurrency);
                    TextView date = (TextView) paymentHistoryLayout.findViewById(R.id.date);
                    date.setText(PurchaseUtil.getFormattedDateFromFormatISO8601(transaction.getTransactionTimestamp()));
                    paymentListHistoryLayout.addView(paymentHistoryLayout);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }else {
            TextView empty = (TextView)mainLayout.findViewById(R.id.empty);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void back() {
        Manager.startScreen(new PurchaseScreen(), 4);
    }

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int errorCode) {
        // After a sync, the action bar and tabs are shown again on top of the base handling.
        super.returnFromSync(requestIsSuccessfull, errorCode);
        Manager.showActionBar();
        Manager.showTabs();

    }

    private class GetHistoryOperation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "Getting history");

            // Unlike the filter in init, this one keeps cards whose reference is an empty string.
            // Only a null token or a null reference is skipped.
            ArrayList<String> tokens = new ArrayList<String>();
            for (WalletCard card : HCE.getCards()){
                if (card.getToken() != null && card.getToken().getTokenUniqueReference() != null){
                    tokens.add(card.getToken().getTokenUniqueReference());
                }
            }

            // Start of the window is now minus DAYS_BACK days. 'Z' is literal text, so the time
            // is formatted in UTC.
            Date dtStartDate = new Date();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Calendar c = Calendar.getInstance();
            c.setTime(dtStartDate);
            // Calendar.DATE subtracts calendar days, so the window starts 365 days before now in
            // the device's calendar. The result is then formatted in UTC.
            c.add(Calendar.DATE, -DAYS_BACK);
            String timestamp =sdf.format(c.getTime());

            // A blocking network call, run off the UI thread. The result goes into the field
            // rather than the return value, and onPostExecute reads it from there.
            response = Communication.getTransactionForTokens(new RetrieveTransactionHistoryForTokenRequest(tokens, timestamp));
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. On success the rows are rendered. Otherwise the error screen
            // gets the server status code when one is present, and null when it is not.
            if (response != null && response.isSuccessfull()) {
                Log.i(TAG, "Retrieved transactions : "+response.toString());
                updateScreen();
            }else {
                if (response != null && response.getStatusCode() != null)
                    Manager.startScreen(new ErrorMessageScreen(null, response.getStatusCode(), false));
                else
                    Manager.startScreen(new ErrorMessageScreen(null, null, false));
            }
        }
    }


}
