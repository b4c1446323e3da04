/*
 * Shows a non-cancelable dialog that displays a phone number, with a call button and a dismiss
 * button. The call button starts a direct-dial intent only when CALL_PHONE is already granted.
 * Otherwise it just requests the permission, so the user must press call again after granting it.
 * The message text is restyled after show(), centred and resized from a dimension resource.
 */
package com.ralvavio.hce.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavio.hce.PermissionHelper;
import com.ralvavio.hce.R;

public class CallDialogHelper {
    public static void showDialog(final String phoneNumber) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());
        // Back presses and outside touches are ignored, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setMessage(phoneNumber);

        setPositiveButton(builder, phoneNumber);

        setNegativeButton(builder);


        final AlertDialog alertDialogToShow = builder.create();
        addOnDismissListener(builder, alertDialogToShow);

        alertDialogToShow.show();

        // This must follow show(), because the message TextView is not inflated before then and
        // findViewById would return null.
        personalizeMessage(alertDialogToShow);
    }

    private static void personalizeMessage(AlertDialog alertDialogToShow) {
        TextView textView = (TextView) alertDialogToShow.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTextSize(Manager.getActivity().getResources().getDimension(R.dimen.call_dialog_helper_phone_number));
    }

    private static void addOnDismissListener(AlertDialog.Builder builder, final AlertDialog alertDialogToShow) {
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (UserUtil.getOpenAlerts().contains(alertDialogToShow)) {
                    UserUtil.getOpenAlerts().remove(alertDialogToShow);
                }
            }
        });
    }

    private static void setNegativeButton(AlertDialog.Builder builder) {
        builder.setNegativeButton(R.string.credit_not_granted_phone_dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private static void setPositiveButton(AlertDialog.Builder builder, final String phoneNumber) {
        builder.setPositiveButton(R.string.credit_not_granted_phone_call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The raw number goes after the "tel:" scheme. ACTION_CALL dials it directly
                // instead of opening the dialer for confirmation.
                callIntent.setData(Uri.parse("tel:" + phoneNumber));

                // ACTION_CALL without CALL_PHONE throws a SecurityException, so the grant is
                // checked first. On the other branch the permission request is the only effect of
                // this press.
                if (ActivityCompat.checkSelfPermission(Manager.getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Manager.getActivity().startActivity(callIntent);
                } else {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    permissionHelper.checkAndRequestPermissions(Manager.getActivity(), android.Manifest.permission.CALL_PHONE);
                }
            }
        });
    }
}
