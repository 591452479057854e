/*
 * Keeps the candidate mode stored in ChocolateApp equal to the default display's rotation. The
 * constructor caches the display once. refreshRotation copies the rotation every time it is
 * called. Sensor callbacks, which OrientationEventListener delivers only after enable(), copy it
 * only when it differs and then reset LatinIME's composing text. The sensor angle passed to
 * onOrientationChanged is ignored.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;

/**
 * Detects the orientation of the device.
 *
 */

public class MyOrientationDetector extends OrientationEventListener {
    private Display mDefaultDisplay;
    private ChocolateApp mChocolateApp;

    public MyOrientationDetector(Context context) {
        super(context);
        mChocolateApp = ChocolateApp.getInstance();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If no WindowManager is returned, the display stays null and both methods just log and
        // return.
        if (windowManager != null) {
            mDefaultDisplay = windowManager.getDefaultDisplay();
        }
    }

    /**
     * refresh rotation
     */
    public void refreshRotation() {
        Display defaultDisplay = mDefaultDisplay;
        if (defaultDisplay == null) {
            Logger.logInfo("MyOrientationDetector", "refreshOrientationRotation mDefaultDisplay is null.");
            return;
        }
        int rotation = defaultDisplay.getRotation();
        ChocolateApp.getInstance().setCandidateMode(rotation);
        Logger.logInfo("MyOrientationDetector", "refreshOrientationRotation:" + rotation);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Display defaultDisplay = mDefaultDisplay;
        if (defaultDisplay == null) {
            Logger.logInfo("MyOrientationDetector", "onOrientationChanged mDefaultDisplay is null.");
            return;
        }

        int rotation = defaultDisplay.getRotation();
        LatinIME latinIME = LatinIME.getInstance();
        if (mChocolateApp == null) {
            Logger.logInfo("MyOrientationDetector", "onOrientationChanged mChocolateApp is null.");
            return;
        }
        // Only react when the display rotation actually differs from the stored one.
        if (rotation != mChocolateApp.getCandidateMode() && latinIME != null) {
            mChocolateApp.setCandidateMode(rotation);
            // This runs only when a LatinIME instance exists. Without one the stored mode is also
            // left unchanged, so the next callback compares against the old value and tries again.
            latinIME.resetComposing();
        }
    }
}
