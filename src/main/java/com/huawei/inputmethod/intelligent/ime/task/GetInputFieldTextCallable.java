/*
 * Callable that returns the text around the cursor as one string, joining what the input
 * connection gives before and after it, and logs the time taken.
 */
package com.huawei.inputmethod.intelligent.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.concurrent.Callable;

/**
 * Get input field text
 *
 */
public class GetInputFieldTextCallable implements Callable<String> {
    private static final String TAG = "GetInputFieldText";

    /**
     * Per-side limit, so the result holds at most 508 characters.
     */
    private static final int GET_TEXT_SIZE = 254;

    private InputConnection mInputConnection;

    public GetInputFieldTextCallable(InputConnection inputConnection) {
        mInputConnection = inputConnection;
    }

    @Override
    public String call() {
        long beginTime = System.currentTimeMillis();
        // The result is never null: a missing connection or a null read leaves that part out, down
        // to an empty string.
        StringBuilder builder = new StringBuilder(16);
        if (mInputConnection != null) {
            CharSequence before = mInputConnection.getTextBeforeCursor(GET_TEXT_SIZE, 0);
            CharSequence after = mInputConnection.getTextAfterCursor(GET_TEXT_SIZE, 0);
            if (before != null) {
                builder.append(before);
            }
            if (after != null) {
                builder.append(after);
            }
        } else {
            Logger.logDebug(TAG, "call() mInputConnection is null");
        }
        Logger.logDebug(TAG, "call() consume time:" + (System.currentTimeMillis() - beginTime));
        return builder.toString();
    }
}
