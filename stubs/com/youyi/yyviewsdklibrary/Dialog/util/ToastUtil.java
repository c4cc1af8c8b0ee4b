// Stand-in for the yyviewsdklibrary toast helper: each call shows a short toast of the text.
package com.youyi.yyviewsdklibrary.Dialog.util;

import android.widget.Toast;

import com.rensalia.sdgetsign.AD.MyApp;

public class ToastUtil {

    public static void err(String text) {
        show(text);
    }

    public static void warning(String text) {
        show(text);
    }

    public static void success(String text) {
        show(text);
    }

    private static void show(String text) {
        Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
