/*
 * Handles the log-out flow, validates ten-digit identity numbers and keeps static lists of open
 * alerts and dialogs. logOut shows a confirmation dialog. On confirm, reset shows a loading
 * indicator, hides the action bar and runs UnregisterOperation. Its background step calls
 * Manager.smallReset and Communication.unRegister. Its UI step hides the loading indicator,
 * deletes the card database, resets the Manager and opens SplashScreen. The open-alert list stays
 * in step because each shown alert is added and then removed when it is dismissed.
 */
package com.ralvavio.hce.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.screens.SplashScreen;

import java.util.ArrayList;
import java.util.List;

public class UserUtil {

    private static final String TAG = UserUtil.class.getSimpleName();
    /**
     * Created on the first getOpenAlerts call. logOut adds its alert after showing it, and the
     * alert's dismiss listener removes it.
     */
    private static List<AlertDialog> openAlerts;
    /**
     * Created lazily by getOpenDialogs; nothing in this class adds to it.
     */
    private static List<Dialog> openDialogs;

    public static void logOut() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Manager.getActivity());
        alertDialog.setMessage(Manager.getText(R.string.profile_reset_alert_body));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(Manager.getText(R.string.profile_reset_alert_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Starts the asynchronous unregister and clears the inactivity flag before that
                // task finishes.
                UserUtil.reset();
                Storage.setFlagWithValue(Storage.KEY_SHOULD_LISTEN_FOR_INACTIVITY_TIME, false);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(Manager.getText(R.string.profile_reset_alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        final AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (getOpenAlerts().contains(alertDialogToShow)) {
                    getOpenAlerts().remove(alertDialogToShow);
                }
            }
        });
        alertDialogToShow.show();
        // Tracked only after show. The dismiss listener above removes it whichever way the dialog
        // closes, including a cancel.
        getOpenAlerts().add(alertDialogToShow);
    }

    private static void reset() {

        Manager.showLoading();
        Manager.getActivity().getSupportActionBar().hide();
        // Passing true makes onPostExecute call Manager.reset; doInBackground ignores the string
        // argument.
        new UnregisterOperation(true).execute("");
    }

    /**
     * Accepts YYMMDDNNNN, YYMMDD-NNNN or YYYYMMDDNNNN and reduces each to ten digits before
     * checking the month, the day and the Luhn check digit. Any other length, or null, gives
     * false.
     */
    public static boolean validateSSN(String pnr) {

        Log.i(TAG, "Checking if SSN is valid");

        boolean isValid;

        if (pnr != null) {

            int[] sequence = {2, 1, 2, 1, 2, 1, 2, 1, 2};


            int checksum;
            int checksumOfPnr = 0;

            // An 11-character value is accepted only if its hyphen is at index 6.
            if (pnr.length() == 11 && pnr.charAt(6) != '-') {

                Log.i(TAG, "Wrong length 11 and 6!= -");
                isValid = false;

            } else {

                if (pnr.length() == 11) {

                    pnr = pnr.substring(0, 6) + pnr.substring(7);
                }

                if (pnr.length() == 12) {

                    // Drops the two century digits so the rest lines up with the ten-digit form.
                    pnr = pnr.substring(2, 12);
                }

                if (pnr.length() != 10) {

                    Log.i(TAG, "Wrong length != 10");
                    isValid = false;

                } else if (!pnr.matches("[0-9]+")) {

                    Log.i(TAG, "Not numerical ssn");
                    isValid = false;

                } else {

                    // The digits-only check above guarantees these parseInt calls succeed.
                    int month = Integer.parseInt(pnr.substring(2, 4));
                    int day = Integer.parseInt(pnr.substring(4, 6));

                    // Allows 29 for February in every year.
                    final int[] MAX_MONTH = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

                    // Month is range-checked first, so MAX_MONTH[month - 1] is only read for
                    // months 1 to 12.
                    if (month == 0 || month > 12 || day == 0 || day > MAX_MONTH[month - 1]) {

                        Log.i(TAG, "Not valid months");
                        isValid = false;

                    } else {

                        //Calculating checksum
                        checksum = Integer.parseInt(pnr.substring(pnr.length() - 1));

                        // Weights the first nine digits 2, 1, 2, 1 and so on, starting from the
                        // left; the tenth digit is the check digit.
                        for (int i = 0; i < sequence.length; i++) {

                            int nMult = sequence[i];
                            int nParam = Integer.parseInt(pnr.substring(i, i + 1));
                            int result = nMult * nParam;

                            if (result >= 10) {
                                // A two-digit product is replaced by the sum of its digits, e.g. 9
                                // × 2 = 18 gives 1 + 8 = 9.
                                result = (result / 10) + (result - (result / 10) * 10);
                            }

                            checksumOfPnr += result;
                        }

                        // Reduces the sum modulo 10. The expected check digit is 10 minus that
                        // remainder, or 0 when the remainder is 0, e.g. a sum of 44 needs 6 and a
                        // sum of 40 needs 0.
                        checksumOfPnr = checksumOfPnr - (checksumOfPnr / 10 * 10);
                        if (checksumOfPnr == 0) {
                            checksumOfPnr = 0;
                        } else {
                            checksumOfPnr = 10 - checksumOfPnr;
                        }
                        Log.i(TAG, "Checksum is valid: " + (checksumOfPnr == checksum));
                        isValid = checksumOfPnr == checksum;
                    }
                }
            }

        } else {

            Log.i(TAG, "SSN is null returning false");
            isValid = false;
        }

        return isValid;
    }

    public static List<AlertDialog> getOpenAlerts() {

        if (openAlerts == null) {
            openAlerts = new ArrayList<>();
        }

        return openAlerts;
    }

    /**
     * Setting null makes the next getOpenAlerts call start a new empty list.
     */
    public static void setOpenAlerts(List<AlertDialog> openAlerts) {
        UserUtil.openAlerts = openAlerts;
    }

    public static List<Dialog> getOpenDialogs() {

        if (openDialogs == null) {
            openDialogs = new ArrayList<>();
        }
        return openDialogs;
    }

    public static class UnregisterOperation extends AsyncTask<String, Void, String> {

        /**
         * When true, onPostExecute also calls Manager.reset before showing the splash screen.
         */
        final boolean finishApp;

        public UnregisterOperation(boolean finishApp) {

            this.finishApp = finishApp;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            Log.i(TAG, "Sending unregister");
            // Runs off the UI thread. It returns null, which onPostExecute does not use.
            Manager.smallReset();
            Communication.unRegister();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {

            Log.i(TAG, "Resetting all data stored");
            Manager.hideLoading();
            // A failed deletion is only printed, so the reset and navigation below still happen.
            try {
                CardDatabaseHelper.deleteDatabase(Manager.getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (finishApp) {
                Manager.reset();
            }
            // Runs whether or not finishApp is set.
            Manager.startScreen(new SplashScreen());
        }
    }
}
