package com.ralvavio.hce.dialogs;

import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavio.hce.util.Manager;

public class DialogHelper {

    /**
     * A cancelable message with one OK button that only closes it.
     */
    public static void showDialogWithSingleOkButton(@StringRes int message) {
        Manager.showOkDialog(message, true, null);
    }

    /**
     * Places the dialog at the top of the screen, marginTop pixels down. Call before show().
     */
    public static void setPositionOfDialog(AlertDialog dialog, int marginTop) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.y = marginTop;
        window.setAttributes(params);
    }
}
