package com.rensalia.sdgetsign.AD;

import android.app.Activity;

/**
 * Stand-in for the app's ad service: it shows no ad and reports the ad as finished at once.
 */
public class ADSDK {
    public static boolean mIsGDT;
    // 政策页面的地址前缀，指向本机
    public static String HOST = "http://localhost";

    private static ADSDK mADSDK;

    public static ADSDK getInstance() {
        if (mADSDK == null) {
            mADSDK = new ADSDK();
        }
        return mADSDK;
    }

    public void showAD(Activity activity, boolean isShow, OnADFinishListener listener) {
        if (listener != null) {
            listener.result(true);
        }
    }

    public interface OnADFinishListener {
        void result(boolean isFinish);
    }
}
