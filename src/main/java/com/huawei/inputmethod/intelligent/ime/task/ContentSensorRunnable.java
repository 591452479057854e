/*
 * Starts content sensing for one task. On run it checks that intelligent statement input is
 * enabled in settings and that the current keyboard is in pinyin mode, and only then registers the
 * given listener with the content sensor wrapper; otherwise it answers the listener at once with
 * null dialog text.
 */
package com.huawei.inputmethod.intelligent.ime.task;

import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.ContentSensorWrapper;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;

public class ContentSensorRunnable extends BaseRunnable {
    private static final String TAG = "ContentSensorRunnable";

    private ContentSensorWrapper.IContentSensorListener listener;

    ContentSensorRunnable(int taskId, ContentSensorWrapper.IContentSensorListener listener) {
        super(taskId);
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.logInfo(TAG, getTaskId(), "content sensor run.");
        // Replying with null right away lets a waiting caller finish without the sensor; with a
        // null listener the checks are skipped and registration still happens.
        if (listener != null && isPreConditionViolated()) {
            listener.onDialogText(null);
            return;
        }
        ContentSensorWrapper.registerListener(listener);
    }

    private boolean isPreConditionViolated() {
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            Logger.logDebug(TAG, getTaskId(), "isPreConditionViolated intelligent input denied.");
            return true;
        }

        if (!isSimplifiedChineseKeyboard()) {
            Logger.logDebug(TAG, getTaskId(), "isPreConditionViolated is not simplified chinese keyboard.");
            return true;
        }

        return false;
    }

    /**
     * False whenever the input method service or its keyboard switcher is not available, which
     * counts as a violated precondition.
     */
    private boolean isSimplifiedChineseKeyboard() {
        LatinIME inputMethodService = LatinIME.getInstance();
        if (inputMethodService == null) {
            return false;
        }

        KeyboardSwitcher keyboardSwitcher = inputMethodService.getKeyboardSwitcher();
        if (keyboardSwitcher == null) {
            return false;
        }

        return keyboardSwitcher.isPinyinMode();
    }
}
