// Stand-in for the yypermissionlibrary helper: checks the storage permission, asks for it when missing.
package com.youyi.yypermissionlibrary.SDK;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class YYPerUtils {
    private static final int REQUEST_CODE = 1001;

    // Granted -> result(true, msg); otherwise the permission is requested and result(false, msg).
    public static void sdMI(Activity activity, String msg, OnPerListener listener) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean granted = true;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE);
        }
        listener.result(granted, msg);
    }
}
