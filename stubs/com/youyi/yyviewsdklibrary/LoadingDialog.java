// Stand-in for the yyviewsdklibrary loading dialog: one ProgressDialog at a time.
package com.youyi.yyviewsdklibrary;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    public enum DialogType {
        CENTER
    }

    private static ProgressDialog mDialog;

    public static void show(Context context, DialogType type, boolean cancelable, String msg) {
        hidden();
        mDialog = new ProgressDialog(context);
        mDialog.setCancelable(cancelable);
        mDialog.setMessage(msg);
        mDialog.show();
    }

    public static void hidden() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
