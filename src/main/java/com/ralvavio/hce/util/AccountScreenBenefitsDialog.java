/*
 * Shows a cancelable alert with the given text and a single OK button, built on the activity from
 * Manager.getActivity(). The dialog is added to UserUtil's shared open-alerts collection before it
 * is shown, and a dismiss listener removes it again, so it stays in that collection until it is
 * dismissed.
 */
package com.ralvavio.hce.util;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralvavio.hce.R;

public class AccountScreenBenefitsDialog {
    public static void showDialog(final String description) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());
        builder.setCancelable(true);
        builder.setMessage(description);
        setPositiveButton(builder);
        final AlertDialog alertDialogToShow = builder.create();
        // Added before the listener is attached and before show(). Any dismissal then takes it
        // back out, whether by OK, back or a touch outside.
        UserUtil.getOpenAlerts().add(alertDialogToShow);
        setOnDismissListener(alertDialogToShow);
        alertDialogToShow.show();
    }

    private static void setOnDismissListener(final AlertDialog alertDialogToShow) {
        alertDialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (UserUtil.getOpenAlerts().contains(alertDialogToShow)) {
                    UserUtil.getOpenAlerts().remove(alertDialogToShow);
                }
            }
        });
    }

    private static void setPositiveButton(final AlertDialog.Builder builder) {
        builder.setPositiveButton(Manager.getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing fires the listener set above, which drops this dialog from the
                // open-alerts collection.
                dialog.dismiss();
            }
        });
    }
}
