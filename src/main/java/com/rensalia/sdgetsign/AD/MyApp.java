/*
 * Holds the Application as a static context and singleton, loads the OpenCV native library at
 * startup, and tracks live activities through lifecycle callbacks so exit can finish them all
 * before ending the process. It also runs the pick-one-image flow: a storage permission request,
 * then a photo chooser, then an Intent to GetSignActivity or GetGonActivity carrying the chosen
 * file path under the "path" extra. getContext and getInstance return null until onCreate has run.
 */
package com.rensalia.sdgetsign.AD;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.rensalia.sdgetsign.Sign.GetGonActivity;
import com.rensalia.sdgetsign.Sign.GetSignActivity;
import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;

import org.opencv.android.OpenCVLoader;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
    private static Context mContext;
    private static MyApp mMyApp;
    // 当前存活的Activity
    private final List<Activity> mActivityList = new ArrayList<>();

    public static Context getContext() {
        return mContext;
    }

    public static MyApp getInstance() {
        return mMyApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity exists, so DrawBeanSqlUtil and PhoneUtil can reach a Context
        // through getContext.
        mContext = this;
        mMyApp = this;
        // 加载OpenCV的本地库
        OpenCVLoader.initDebug();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added on create and removed on destroy, so the list holds only
                // those not yet destroyed.
                mActivityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityList.remove(activity);
            }
        });
    }

    /**
     * Finishes every live activity, then ends the process.
     */
    public void exit() {
        // Iterating over a copy keeps the loop unaffected if the list changes while activities are
        // being finished.
        for (Activity activity : new ArrayList<>(mActivityList)) {
            activity.finish();
        }
        // Ends the process at once, without waiting for the finished activities to be destroyed.
        Process.killProcess(Process.myPid());
    }

    public void addSignMehtod(Activity activity) {
        choseImg(activity, GetSignActivity.class);
    }

    public void addGonMehtod(Activity activity) {
        choseImg(activity, GetGonActivity.class);
    }

    // 申请存储权限 -> 选择一张图片 -> 打开target，图片路径放在"path"里
    private void choseImg(final Activity activity, final Class<?> target) {
        YYPerUtils.sdMI(activity, "选择本地图片需要申请存储权限哦", new OnPerListener() {
            @Override
            public void result(boolean isSuccess, String tag) {
                if (isSuccess) {
                    // Reached only when the permission is granted; a denial ends the flow without
                    // any screen or message.
                    YYChoseSDK.getInstance(activity).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                        @Override
                        public void onResult(ArrayList<Photo> select, boolean isOriginal) {
                            Intent intent = new Intent(activity, target);
                            // Only the first selected photo's path is forwarded to the target
                            // screen.
                            intent.putExtra("path", select.get(0).path);
                            activity.startActivity(intent);
                        }

                        // Cancelling the chooser starts no screen.
                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
    }
}
