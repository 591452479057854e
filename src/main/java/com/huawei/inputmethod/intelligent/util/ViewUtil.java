/*
 * Converts dp values to pixels with the screen density of the context.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Context;

/**
 * View size helpers
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    /**
     * dp to pixels, rounded
     */
    public static int dipToPx(Context context, int dp) {
        return Math.round(dpToPx(context, dp));
    }

    /**
     * dp to pixels
     */
    public static float dpToPx(Context context, int dp) {
        // E.g. 3 dp at density 2.75 gives 8.25 px, which dipToPx rounds to 8.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
