// Stand-in for the HiAnalytics SDK's com.huawei.hianalytics.util.HiAnalyticTools: a(Context, level) turns on the
// SDK's own log output from that android.util.Log priority upward.
package com.huawei.hianalytics.util;

import android.content.Context;
import android.util.Log;

public class HiAnalyticTools {
    private static volatile int logLevel = Integer.MAX_VALUE;

    public static void a(Context context, int level) {
        if (context != null) {
            logLevel = level;
        }
    }

    public static void log(int priority, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, "HiAnalytics", msg);
        }
    }
}
