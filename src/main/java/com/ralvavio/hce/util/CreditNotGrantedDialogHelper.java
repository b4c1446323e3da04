package com.ralvavio.hce.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.dynamic_form.CreditFormGenerator;

/**
 * The dialog for a credit application that was not granted (rejected or sent to manual review).
 * The user can call customer service, write to it with the given subject, or close the dialog and
 * go back to the screen the application was started from.
 */
public class CreditNotGrantedDialogHelper {

    /**
     * Set by the constructor for the static showDialog that follows it.
     */
    private static Screen currentScreen;

    /**
     * Only the screen to return to is kept; the form is left as it is.
     */
    public CreditNotGrantedDialogHelper(LinearLayout creditFormRootLayout, CreditFormGenerator creditFormGenerator, Screen currentScreen) {
        CreditNotGrantedDialogHelper.currentScreen = currentScreen;
    }

    public static void showDialog(String message, final String emailSubject) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.credit_not_granted_phone_call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CallDialogHelper.showDialog(Manager.getText(R.string.credit_not_granted_phone_number));
            }
        });

        builder.setNeutralButton(R.string.credit_not_granted_email, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Manager.getText(R.string.credit_not_granted_email_address)));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                Manager.getActivity().startActivity(Intent.createChooser(emailIntent, null));
            }
        });

        builder.setNegativeButton(R.string.credit_not_granted_phone_dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Manager.startScreen(currentScreen);
            }
        });

        final AlertDialog alertDialogToShow = builder.create();
        alertDialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                UserUtil.getOpenAlerts().remove(alertDialogToShow);
            }
        });
        alertDialogToShow.show();
        UserUtil.getOpenAlerts().add(alertDialogToShow);
    }
}
