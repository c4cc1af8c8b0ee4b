/*
 * Static lookups of the app version and the device's brand, model, Android release and ID; the two
 * lookups that can fail return an empty string instead of throwing.
 */
package com.rensalia.sdgetsign.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.rensalia.sdgetsign.AD.MyApp;

public class PhoneUtil {
    public static String getAPPVersion() {
        try {
            Context context = MyApp.getContext();
            // Uses MyApp's context, so it needs MyApp.onCreate to have run.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    // 设备标识，拿不到时返回""
    public static String getIMEI(Context context) {
        try {
            // The value is ANDROID_ID from secure settings, not a telephony identifier.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
