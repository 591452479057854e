package com.huawei.inputmethod.intelligent.util;

import android.os.SystemClock;

public class FastClickFilter {
    private static long lastClickTime;
    private static Object lastClickTarget;

    private FastClickFilter() {
    }

    /**
     * True if event is a fast click
     *
     * @return True is a fast click, otherwise false
     */
    public static boolean isFastClick(Object target) {
        return isClickTooFast(target, 500);
    }

    /**
     * Whether the interval of click event is very low.
     *
     * @return True if click is too fast, otherwise false
     */
    private static boolean isClickTooFast(Object target, int threshold) {
        // Targets are compared by identity; a first click on a new target always passes and starts
        // its timer.
        if (lastClickTarget != target) {
            lastClickTarget = target;
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }

        // A filtered click does not reset the timer, so repeated rapid clicks stay blocked until
        // 500 ms after the last accepted one.
        boolean isTooFast = Math.abs(SystemClock.elapsedRealtime() - lastClickTime) < threshold;
        if (isTooFast) {
            Logger.logWarn("FastClickFilter", "click fast!!!");
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return isTooFast;
    }
}
