package com.ralvavio.hce.util;

import android.content.DialogInterface;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.registration.ReadSingleLicenseScreen;

public class DialogUtil {

    /**
     * Tells the user that new terms must be signed. The dialog cannot be cancelled; OK opens the
     * terms to accept and sign.
     */
    public static void showNewLicenceDialog(final Screen backScreen) {
        Manager.showOkDialog(R.string.user_needs_to_sign_license, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Manager.startScreen(new ReadSingleLicenseScreen(backScreen));
            }
        });
    }
}
