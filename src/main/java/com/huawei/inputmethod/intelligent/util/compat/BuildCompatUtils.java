/*
 * Answers two device questions from Build and the default display: the brand check, and whether
 * the top left screen corner is rounded.
 */
package com.huawei.inputmethod.intelligent.util.compat;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.WindowManager;

import com.huawei.inputmethod.intelligent.ChocolateApp;

import java.util.Locale;

/**
 * Facts of the device build
 */
public final class BuildCompatUtils {
    private static final String HONOR = "honor";

    private BuildCompatUtils() {
    }

    /**
     * Whether the device is of the Honor brand
     */
    public static boolean isHonorDevice() {
        // Lowercased with a fixed English locale so the match does not depend on the user's
        // language; either the brand or the manufacturer may match.
        return HONOR.equals(Build.BRAND.toLowerCase(Locale.ENGLISH))
                || HONOR.equals(Build.MANUFACTURER.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Whether the screen of the device has round corners
     */
    public static boolean isRoundCornerBuild() {
        WindowManager windowManager =
                (WindowManager) ChocolateApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        // Display.getRoundedCorner exists only from API level S, so older builds answer false.
        if (display == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        // Only the top left corner is checked; a missing corner or a radius of 0 counts as square.
        RoundedCorner corner = display.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
        return corner != null && corner.getRadius() > 0;
    }
}
