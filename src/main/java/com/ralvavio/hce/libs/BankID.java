/*
 * Launches the external app with package com.bankid.bus through a VIEW intent that carries a
 * bankid deep link, after clearing the current screen. startBankID first calls prepareScreen,
 * which hides menu items, closes every tracked alert and dialog, and hides the floating button. It
 * then sets MainActivity.isBankIdInProgress and checks whether the package is installed. If it is,
 * the intent is started for a result with Keys.BANKID_RESULT_CODE. If it is not, an alert is shown
 * and registered in UserUtil's open-alert list, the flag is reset, and the alert's button returns
 * to the connect screen.
 */
package com.ralvavio.hce.libs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.Keys;

import java.util.List;

public class BankID {

    public static void startBankID() {
        prepareScreen();

        // The flag is raised before the install check, so on the missing-app branch it has to be
        // lowered again further down, while on the launch branch it stays true.
        MainActivity.isBankIdInProgress = true;
        Intent openBankIdIntent = new Intent();
        openBankIdIntent.setPackage("com.bankid.bus");
        openBankIdIntent.setAction(Intent.ACTION_VIEW);
        openBankIdIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        openBankIdIntent.addCategory(Intent.CATEGORY_DEFAULT);

        openBankIdIntent.setType("bankid");
        String deepLinkUrl = "bankid://"+"http://www.bankid.com/?redirect=null";

        Uri uri = Uri.parse(deepLinkUrl);
        openBankIdIntent.setData(uri);

        PackageManager pm = Manager.getActivity().getPackageManager();

        // The package must be present before startActivityForResult is called; otherwise the user
        // gets the explanatory alert instead.
        if (isPackageInstalled("com.bankid.bus", pm)){
            Manager.getActivity().startActivityForResult(openBankIdIntent, Keys.BANKID_RESULT_CODE);
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(Manager.getActivity());
            b.setMessage(Manager.getText(R.string.connect_no_bank_id));
            b.setCancelable(true);
            b.setPositiveButton(Manager.getText(R.string.connect_no_bank_id_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Manager.startScreen(Manager.getConnectScreenBasedOnAuthentication(true));
                }
            });
            final AlertDialog alertDialogToShow = b.create();
            // The listener removes the alert from the shared open-alert list when it closes, by
            // button or by cancel, so the list keeps only alerts still on screen.
            alertDialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (UserUtil.getOpenAlerts().contains(alertDialogToShow)){
                        UserUtil.getOpenAlerts().remove(alertDialogToShow);
                    }
                }
            });
            alertDialogToShow.show();
            // The alert is registered after show so that hideAlerts in a later prepareScreen call
            // can dismiss it.
            UserUtil.getOpenAlerts().add(alertDialogToShow);
            MainActivity.isBankIdInProgress = false;
        }
    }

    private static void prepareScreen(){
        hideMenuItems();
        hideAlerts();
        hideDialogs();
        hideFab();
    }

    private static void hideDialogs(){
        List<Dialog> dialogs = UserUtil.getOpenDialogs();
        // A null or empty list skips the loop, so there is nothing to close.
        if (dialogs != null && dialogs.size() > 0){
            for (Dialog d : dialogs){
                d.dismiss();
            }
        }
    }

    private static void hideFab(){
        Manager.hideFab();
    }

    private static void hideAlerts(){
        List<AlertDialog> dialogs = UserUtil.getOpenAlerts();
        if (dialogs != null && dialogs.size() > 0){
            for (AlertDialog d : dialogs){
                d.dismiss();
            }
        }
    }

    private static void hideMenuItems(){
        Manager.getActivity().hideAllMenuItems();
    }

    /**
     * Converts the NameNotFoundException that getPackageInfo throws for an absent package into
     * false.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
