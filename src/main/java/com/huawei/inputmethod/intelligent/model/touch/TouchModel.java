/*
 * Turns a touch point into a predicted key using per-screen Gaussian key parameters held by
 * TouchModelService. updateScreenConfig must run first: it picks the model id from the screen
 * width, decides whether 720-wide coordinates are scaled up, and marks the model available. Until
 * then the prediction, learning and save methods return -1 or null, or do nothing. predictKeyIndex
 * and getTouchInfo share probCache, keyed by model-space "x:y", so repeated touches at one point
 * skip the computation. learnKeyTap and saveModel pass tap feedback and persistence through to the
 * same service instance.
 */
package com.huawei.inputmethod.intelligent.model.touch;

import android.os.Trace;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class TouchModel {
    private static final String TAG = "TouchModel";

    /**
     * Set only through setUserEnabled; isEnabled also requires modelAvailable and portrait
     * orientation.
     */
    private static boolean userEnabled = false;

    // model is only available on 2k, 1080p or (scaled) 720p screen widths
    private static boolean modelAvailable = false;

    /**
     * Maps a model key id (character minus 'a', 0 to 27) to the keyboard's key index; only
     * charToKeyIndex reads it.
     */
    private static final int[] keyIndexes = {10, 24, 22, 12, 2, 13, 14, 15, 7, 16, 17, 18, 26, 25,
            8, 9, 0, 3, 11, 4, 6, 23, 1, 21, 5, 20, 19, 27};
    private static final int CACHE_SIZE = 100;
    /**
     * Holds computeProbChars output per model-space "x:y". predictKeyIndex adds entries, and only
     * getTouchInfo clears the map, once it holds more than CACHE_SIZE entries.
     */
    private static final Map<String, String> probCache = new HashMap<>(16); // cache prob when hit test
    /**
     * Chosen by updateScreenConfig; -1 means no model. It both selects the service's parameter set
     * and bounds y in predictKeyIndex.
     */
    private static int modelScreenId = -1;
    private static boolean scaleUp = false;
    private static int currentScreenWidth = -1;

    private TouchModel() {
    }

    /**
     * Returns the predicted key index for the touch, or -1 if none can be predicted.
     */
    public static int predictKeyIndex(int x, int y) {
        // Scaling happens before the range check, so y is compared in model space; for example a
        // touch at (100, 200) becomes (150, 300).
        if (scaleUp) {  // map 720p coordinates onto the 1080p model
            x = (int) (x * 1.5F);
            y = (int) (y * 1.5F);
        }
        if (!modelAvailable || modelScreenId == -1 || y >= modelScreenId || y < 0) {
            return -1;
        }
        String key = x + ":" + y;
        String result;
        if (probCache.containsKey(key)) {
            result = probCache.get(key);
        } else {
            Trace.beginSection("getProbChars");
            result = TouchModelService.getInstance(modelScreenId).computeProbChars("a-z", x, y);
            Trace.endSection();
            probCache.put(key, result);
        }
        if (TextUtils.isEmpty(result)) {
            return -1;
        }
        // Candidates come as "c:prob" entries joined by '#', most probable first, so the first
        // entry is the prediction.
        String[] splitInput = result.split("#");
        if (splitInput.length > 0) {
            return charToKeyIndex(splitInput[0]);
        } else {
            return -1;
        }
    }

    public static void updateScreenConfig() {
        final int newScreenWidth = ChocolateApp.getInstance().getScreenWidth();
        Logger.logInfo(TAG, "newScreenWidth=" + newScreenWidth + " currentScreenWidth=" + currentScreenWidth);
        // An unchanged width keeps the current service and its learned parameters.
        if (newScreenWidth == currentScreenWidth) {
            return;
        }
        currentScreenWidth = newScreenWidth;
        // Example: width 720 sets scaleUp and falls into the 1080 branch with model id 498.
        scaleUp = currentScreenWidth == 720;
        if (currentScreenWidth == 1440) {
            modelScreenId = 665;
        } else if (scaleUp || currentScreenWidth == 1080) {
            modelScreenId = 498;
        } else {
            modelScreenId = -1;
            modelAvailable = false;
            return;
        }
        modelAvailable = true;
        // Creating or switching the service here loads that screen's parameter file before the
        // first touch.
        TouchModelService.getInstance(modelScreenId);
    }

    public static boolean isEnabled() {
        return userEnabled && modelAvailable && !CommonUtils.isLandscape();
    }

    private static int charToKeyIndex(String str) {
        String[] input = str.split(":");
        if (input.length != 2) {
            return -1;
        }
        // Ids 26 and 27 arrive as the two characters after 'z', which computeProbChars produces
        // from k + 'a'.
        final char c = input[0].charAt(0);
        final int index = c - 'a';
        if (index >= 0 && index <= 27) {
            return keyIndexes[index];
        } else {
            return -1;
        }
    }

    public static String getTouchInfo(int x, int y) {
        if (!modelAvailable) {
            return null;
        }
        if (scaleUp) {  // map 720p coordinates onto the 1080p model
            x = (int) (x * 1.5F);
            y = (int) (y * 1.5F);
        }
        String key = x + ":" + y;
        String result;
        if (probCache.containsKey(key)) {
            result = probCache.get(key);
        } else {
            // Unlike in predictKeyIndex, a miss here is computed but not stored in the cache.
            result = TouchModelService.getInstance(modelScreenId).computeProbChars("a-z", x, y);
        }
        if (probCache.size() > CACHE_SIZE) {
            probCache.clear();
        }
        return result;
    }

    public static void setUserEnabled(boolean newState) {
        userEnabled = newState;
    }

    /**
     * absoluteX is passed on unscaled, unlike the coordinates in predictKeyIndex and getTouchInfo.
     */
    public static void learnKeyTap(int absoluteX, char key) {
        if (!modelAvailable) {
            return;
        }
        TouchModelService.getInstance(modelScreenId).updateKeyModel(absoluteX, key);
    }

    public static void saveModel() {
        if (!modelAvailable) {
            return;
        }
        TouchModelService.getInstance(modelScreenId).saveParas();
    }
}
