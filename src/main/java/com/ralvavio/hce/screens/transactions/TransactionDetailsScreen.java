/*
 * Shows one account's transactions for a month picked with year and month spinners, and offers
 * that month's statement as a PDF download. Every spinner change updates chosenYear and
 * chosenMonth, refreshes the heading and calls fetchTransactions. That call starts two background
 * tasks: one fills the list or shows a no-history message, and the other shows or hides the
 * download button and may dismiss the loading indicator. The tasks read chosenYear and chosenMonth
 * when they run, so they use whatever the spinners last set. The download button saves the first
 * returned statement under a file name built from the heading text.
 */
package com.ralvavio.hce.screens.transactions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavio.hce.PermissionHelper;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.model.Account;
import com.ralvavio.hce.communication.model.AccountTransaction;
import com.ralvavio.hce.communication.model.SubAccount;
import com.ralvavio.hce.communication.objects.ResponseAccountTransactions;
import com.ralvavio.hce.communication.objects.ResponseCheckAccountStatements;
import com.ralvavio.hce.communication.objects.ResponseGetAccountStatements;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PDFHandler;
import com.ralvavio.hce.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TransactionDetailsScreen extends Screen {
    private LayoutInflater inflater;
    private LinearLayout rootLayout;
    private ListView listView;
    private Spinner spinnerYears, spinnerMonths;
    private TextView tvMonthAndYear;
    private TransactionsListAdapter transactionsListAdapter;
    private List<AccountTransaction> transactions;
    private int chosenYear, chosenMonth;
    private Account account;
    private ArrayAdapter<String> monthAdapter;
    private ArrayList<String> monthList;
    private RelativeLayout rlDownloadPdf;
    private List<SubAccount> subAccounts;
    private TextView errorMessageTextView;
    /**
     * Appended to the heading text to form the saved PDF's file name.
     */
    private static String FILE_FORMAT = ".pdf";

    public TransactionDetailsScreen(Account account) {
        this.account = account;
    }

    @Override
    public String title() {
        return account.getAuthorizedBankProductName();
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        rootLayout = (LinearLayout) inflater.inflate(R.layout.transactions_details, null);
        listView = (ListView) rootLayout.findViewById(R.id.lv_transactions);
        spinnerYears = (Spinner) rootLayout.findViewById(R.id.spinner_years);
        spinnerMonths = (Spinner) rootLayout.findViewById(R.id.spinner_months);
        tvMonthAndYear = (TextView) rootLayout.findViewById(R.id.tv_bill);
        rlDownloadPdf = (RelativeLayout) rootLayout.findViewById(R.id.rlDownloadPdf);

        Manager.setMainLayout(rootLayout, 1);

        // Years are filled first because populateSpinnerWihtYears sets chosenYear and
        // populateSpinnerWithMonths sets chosenMonth; updateDisplayedDate below needs both values.
        populateSpinnerWihtYears();
        populateSpinnerWithMonths();

        attachListeners();
        updateDisplayedDate();

        fetchTransactions();

        // toggleErrorMessage dereferences this field, so it must be assigned before that method's
        // first call on the next line.
        errorMessageTextView = (TextView) rootLayout.findViewById(R.id.transactions_error_message);
        toggleErrorMessage(false);
    }

    /**
     * Loading is shown here but hidden only by StatementCheckTask, and only when CardUtil.state
     * equals CardUtil.DONE. Both tasks use plain execute(), which queues them on AsyncTask's
     * shared serial executor, so the transactions request runs before the statement check.
     */
    private void fetchTransactions() {
        Manager.showLoading();
        new GetTransactionsTask().execute();
        new StatementCheckTask().execute();
    }

    private void attachListeners() {
        spinnerYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Year items are strings made by Integer.toString, so parsing them back yields the
                // same year.
                chosenYear = Integer.parseInt((String) spinnerYears.getSelectedItem());
                updateDisplayedDate();
                toggleErrorMessage(false);

                fetchTransactions();
                // Runs after the fetch has been queued and only changes which months the month
                // spinner offers.
                updateSpinnerMonthData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerMonths.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 stands for month 1. This matches populateSpinnerWithMonths, which
                // selects the zero-based Calendar.MONTH and stores that value plus one.
                chosenMonth = i + 1;
                updateDisplayedDate();
                toggleErrorMessage(false);

                fetchTransactions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rlDownloadPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // * Checks if Storage Permission is provided.
                PermissionHelper helper = new PermissionHelper();
                Activity activity = Manager.getActivity();
                // Only WRITE_EXTERNAL_STORAGE is checked. Without it, this click just requests the
                // permission and starts no download.
                int storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Manager.getActivity(), R.string.pdf_is_downloading, Toast.LENGTH_SHORT).show();
                    // * Downloads the PDF if has the permission
                    new GetStatementsTask().execute();

                } else {
                    // * Asks for the Storage Permission if doesn't.
                    helper.checkAndRequestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

            }
        });
    }

    /**
     * There are three cases. The current year trims the months after the current one. Another year
     * restores the full list if it was trimmed. A full list for another year needs no change, so
     * the method returns before notifying. Example: in month 4 a 12-entry list is cut to 4, and
     * picking an earlier year refills it to 12.
     */
    private void updateSpinnerMonthData() {

        if (chosenYear == getCurrentYear()) removeFutureMonths();
        else if (monthList.size() != getArrayMonths().size()) {
            monthList.clear();
            monthList.addAll(getArrayMonths());
        } else return;

        monthAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the last entry once per month after the current one, which leaves getCurrentMonth()
     * entries only when monthList starts at full length. Example: month 4 with 12 months runs i =
     * 4..11, giving eight removals.
     */
    private void removeFutureMonths() {
        for (int i = getCurrentMonth(); i < getArrayMonths().size(); i++) {
            monthList.remove(lastMonthIndex());
        }
    }

    private int lastMonthIndex() {
        return monthList.size() - 1;
    }

    /**
     * Calendar.MONTH is zero-based, so adding one returns 1 to 12.
     */
    private int getCurrentMonth() {
        return (Calendar.getInstance().get(Calendar.MONTH)) + 1;
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private void updateDisplayedDate() {
        // The month is not zero-padded, so month 4 shows as "... - 4". GetStatementsTask also
        // reuses this text as the PDF file name.
        tvMonthAndYear.setText(Manager.getText(R.string.bill) + " " + chosenYear + " - " + chosenMonth);
    }

    /**
     * Returns a new mutable copy on each call, so monthList can be cleared and trimmed without
     * touching the resource array or the fixed-size Arrays.asList view.
     */
    private ArrayList<String> getArrayMonths() {
        return new ArrayList<>(Arrays.asList(getMonths()));
    }

    private String[] getMonths() {
        return Manager.getActivity().getResources().getStringArray(R.array.months);
    }

    private void populateSpinnerWithMonths() {
        monthList = new ArrayList<>();
        monthList.addAll(getArrayMonths());

        // ArrayAdapter keeps the very list it is given, so later edits to monthList followed by
        // notifyDataSetChanged change what the spinner shows.
        monthAdapter = new ArrayAdapter<>(Manager.getActivity(), R.layout.item_spinner_transaction, monthList);
        spinnerMonths.setAdapter(monthAdapter);
        spinnerMonths.setSelection(Calendar.getInstance().get(Calendar.MONTH)); // * Display current nonth

        // Matches the selection above: the zero-based month plus one.
        chosenMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private void populateSpinnerWihtYears() {
        ArrayList<String> years = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Builds six years in ascending order, from five years back to the current one.
        int startYear = thisYear - 5;
        for (int i = startYear; i <= thisYear; i++) {
            years.add(Integer.toString(i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(Manager.getActivity(), R.layout.item_spinner_transaction, years);
        spinnerYears.setAdapter(adapter); // * Display current year
        chosenYear = Calendar.getInstance().get(Calendar.YEAR);
        // Reverses the list the adapter already holds, so position 0, the default selection,
        // becomes the current year. This runs after setAdapter, with no notify call.
        Collections.reverse(years);
    }

    @Override
    public void back() {
        // Goes back by starting a new TransactionsCardsScreen.
        Manager.startScreen(new TransactionsCardsScreen(), 2);
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    /**
     * Loads one month of transactions and swaps in a new list adapter, or shows the no-history
     * message when there are none.
     */
    private class GetTransactionsTask extends AsyncTask<Void, Void, Void> {
        ResponseAccountTransactions response;

        @Override
        protected void onPreExecute() {
            // Emptying the previous month's adapter keeps stale rows from showing while the
            // request runs, and they stay gone if it fails.
            if (transactionsListAdapter != null)
                transactionsListAdapter.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // chosenYear and chosenMonth are read here, on the background thread at run time, not
            // when the task was created.
            response = Communication.getAccountTransactions(account.getAccountNumber(), String.valueOf(chosenYear), String.valueOf(chosenMonth));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure only a toast appears. The error message stays hidden, as the listeners
            // and init left it, and the list stays empty.
            if (response != null && response.isSuccessfull()) {
                subAccounts = response.getSubAccount();
                transactions = getTransactions(subAccounts);

                // A null subAccounts also yields an empty transactions list, so either condition
                // means no history.
                if (subAccounts == null || transactions.isEmpty()) {
                    /*if there are no transactions, show "No History" message*/
                    toggleErrorMessage(true);
                } else if (!transactions.isEmpty()) {
                    /*in other case show list*/
                    transactionsListAdapter = new TransactionsListAdapter(Manager.getActivity(), R.layout.item_transaction, transactions);
                    listView.setAdapter(transactionsListAdapter);
                    toggleErrorMessage(false);
                }
            } else {
                // * Displays some error.
                Toast.makeText(Manager.getActivity(), R.string.something_gone_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Flattens every sub-account's transactions in sub-account order; a null list gives an empty
     * result.
     */
    private List<AccountTransaction> getTransactions(List<SubAccount> subAccounts) {
        List<AccountTransaction> accountTransactions = new ArrayList<>();
        if (subAccounts != null) {
            for (SubAccount subAccount : subAccounts) {
                accountTransactions.addAll(subAccount.getAccountTransactions());
            }
        }

        return accountTransactions;
    }

    /**
     * Downloads the chosen month's statements and saves only the first one, after checking that it
     * and its base64 content are non-null.
     */
    private class GetStatementsTask extends AsyncTask<Void, Void, Void> {
        ResponseGetAccountStatements response;

        @Override
        protected Void doInBackground(Void... voids) {
            response = Communication.getAccountsStatements(account.getAccountNumber(), String.valueOf(chosenYear), String.valueOf(chosenMonth));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (response != null && response.isSuccessfull() && !response.getAccountStatements().isEmpty()
                    && response.getAccountStatements().get(0) != null
                    && response.getAccountStatements().get(0).getPdfAsBase64() != null) {
                String base64PDF = response.getAccountStatements().get(0).getPdfAsBase64();
                // The file name is the heading text plus ".pdf", so it follows the month and year
                // shown when the task finishes.
                String fileName = tvMonthAndYear.getText().toString() + FILE_FORMAT;
                PDFHandler pdfHandler = new PDFHandler();
                pdfHandler.decodePDFandSave(base64PDF, fileName);
            } else {
                // * Displays some error.
                Toast.makeText(Manager.getActivity(), R.string.something_gone_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the download button only when the server reports statements for the chosen month; a
     * null or unsuccessful response hides it.
     */
    private class StatementCheckTask extends AsyncTask<Void, Void, Void> {
        ResponseCheckAccountStatements response;

        @Override
        protected Void doInBackground(Void... voids) {
            response = Communication.checkAccountStatements(account.getAccountNumber(), String.valueOf(chosenYear), String.valueOf(chosenMonth));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (response != null && response.isSuccessfull() && response.isHasStatements()) {
                rlDownloadPdf.setVisibility(View.VISIBLE);
            } else {
                rlDownloadPdf.setVisibility(View.GONE);
            }
            // This is the one place loading is hidden. If CardUtil.state is not CardUtil.DONE, the
            // indicator stays.
            if (CardUtil.state == CardUtil.DONE)
                Manager.hideLoading();
        }
    }

    /**
     * Hiding only changes visibility. Showing restyles the view on every call: the no-history
     * text, an 18sp heavy Avenir font and centered layout params.
     */
    private void toggleErrorMessage(boolean messageShouldBeDisplayed) {
        if (!messageShouldBeDisplayed) {
            errorMessageTextView.setVisibility(View.GONE);
        } else {
            errorMessageTextView.setVisibility(View.VISIBLE);
            errorMessageTextView.setText(R.string.error_transactions_noHistoryFound);
            errorMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            errorMessageTextView.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.dynamic_form_desc_color));
            errorMessageTextView.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));
            errorMessageTextView.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            errorMessageTextView.setLayoutParams(params);
        }
    }

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int resultCode) {
        // Runs the base handling first, then shows the support action bar again if the activity
        // has one.
        super.returnFromSync(requestIsSuccessfull, resultCode);

        if (Manager.getActivity().getSupportActionBar() != null) {
            Manager.getActivity().getSupportActionBar().show();
        }
    }
}
