/*
 * Stores one boolean first-open flag in private shared preferences; apply writes asynchronously,
 * so the setter returns before the value reaches disk.
 */
package com.rensalia.sdgetsign.Util;

import android.content.Context;

public class DataUtil {
    private static final String SP_NAME = "sdgetsign_data";
    private static final String KEY_FISRT = "fisrtData";

    // 是否第一次打开，未设置时为true
    public static boolean getFisrtData(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FISRT, true);
    }

    public static void setFisrtData(Context context, boolean fisrtData) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FISRT, fisrtData).apply();
    }
}
