/*
 * Builds two dialogs: a two-button confirm dialog that reports which button was pressed, and a
 * title-less dialog pinned to the bottom of the screen at full width showing a given layout. Both
 * are shown before the method returns.
 */
package com.rensalia.sdgetsign.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class LayoutDialogUtil {
    public static void showSureDialog(Context context, String title, String msg, boolean cancelable, boolean canceledOnTouchOutside,
                                      String cancelText, String sureText, final OnResultClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing with back or an outside touch, when allowed, presses neither
                        // button, so the listener is not called.
                        listener.result(false);
                    }
                })
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.result(true);
                    }
                })
                .create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    // 底部弹出的对话框，内容为layoutId
    public static Dialog createBottomDailog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Width matches the screen while the height follows the layout's content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Returned so callers can find views in the layout and dismiss the dialog.
        return dialog;
    }

    public interface OnResultClickListener {
        void result(boolean isSure);
    }
}
