/*
 * Hands inputs to the editor screens through public static fields set just before starting
 * YYActivityAddSign or YYActivityStick, since the Intent carries no extras. Each call replaces the
 * bitmap and listener fields it sets; addMark leaves mBitmapList and addStick leaves mBitmapSign
 * from any earlier call.
 */
package com.rensalia.sdgetsign.StickView.SDK;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.List;

/**
 * 打开签名编辑页（addMark）和贴图编辑页（addStick），结果通过 mOnMarkListener 返回
 */
public class YYStickViewSDK {
    private static YYStickViewSDK mInstance;

    public static Bitmap mBitmap;
    public static Bitmap mBitmapSign;
    public static List<Bitmap> mBitmapList;
    /**
     * As a static field it keeps whatever the listener references alive until it is replaced.
     */
    public static OnMarkListener mOnMarkListener;

    public static YYStickViewSDK getInstance() {
        if (mInstance == null) {
            mInstance = new YYStickViewSDK();
        }
        return mInstance;
    }

    /**
     * 在页面图片上放签名
     */
    public void addMark(Activity activity, Bitmap bitmap, Bitmap bitmapSign, OnMarkListener onMarkListener) {
        mBitmap = bitmap;
        mBitmapSign = bitmapSign;
        mOnMarkListener = onMarkListener;
        activity.startActivity(new Intent(activity, YYActivityAddSign.class));
    }

    /**
     * 贴图编辑：背景图（可为空）加一组可选贴图
     */
    public void addStick(Activity activity, Bitmap bitmap, List<Bitmap> bitmapList, OnMarkListener onMarkListener) {
        mBitmap = bitmap;
        mBitmapList = bitmapList;
        mOnMarkListener = onMarkListener;
        activity.startActivity(new Intent(activity, YYActivityStick.class));
    }

    public interface OnMarkListener {
        void result(boolean isSuccess, Bitmap bitmap);
    }
}
