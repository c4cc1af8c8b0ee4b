/*
 * Stamps each ID with local time to the millisecond plus a static counter that is never reset;
 * synchronized keeps concurrent callers from taking the same count.
 */
package com.rensalia.sdgetsign.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static long mCount;

    // 时间加序号，同一毫秒内也不会重复（文件以它命名）
    public static synchronized String createID() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + (mCount++);
    }
}
