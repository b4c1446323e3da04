package com.ralvavio.hce;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ralvavio.hce.util.Configuration;

/**
 * Asks for one runtime permission at a time. The action that needed it is not resumed: the user
 * repeats it once the permission is granted.
 */
public class PermissionHelper {

    private static final String TAG = PermissionHelper.class.getSimpleName();

    public void checkAndRequestPermissions(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, Configuration.APPLICATION_REQUEST_CODE_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.i(TAG, "Permission " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied") + " (request " + requestCode + ")");
        }
    }
}
