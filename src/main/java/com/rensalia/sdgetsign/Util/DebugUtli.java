/*
 * Tests the FLAG_DEBUGGABLE bit of the running app's ApplicationInfo, which follows the manifest's
 * debuggable setting.
 */
package com.rensalia.sdgetsign.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtli {
    // 是否是debug版本（debuggable标记）
    public static boolean isDebugVersion(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
