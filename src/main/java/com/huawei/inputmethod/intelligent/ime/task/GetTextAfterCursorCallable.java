/*
 * Callable that reads up to a given number of characters after the cursor from an input connection
 * and logs the time spent.
 */
package com.huawei.inputmethod.intelligent.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.concurrent.Callable;

/**
 * Get text after cursor
 *
 */
public class GetTextAfterCursorCallable implements Callable<String> {
    private static final String TAG = "GetTextAfterCursorCallable";

    private InputConnection inputConnection;
    private int textNum;

    public GetTextAfterCursorCallable(InputConnection inputConnection, int textNum) {
        this.inputConnection = inputConnection;
        this.textNum = textNum;
    }

    @Override
    public String call() {
        long beginTime = System.currentTimeMillis();
        // Defaults to an empty string, so unlike the before-cursor callable this never returns
        // null: a missing connection, a non-positive count or a null read all yield an empty
        // string.
        String str = "";
        if (inputConnection != null && textNum > 0) {
            CharSequence cs = inputConnection.getTextAfterCursor(textNum, 0);
            if (cs != null) {
                str = cs.toString();
            }
        } else {
            Logger.logDebug(TAG, "call() mInputConnection is null or mTextNum <= 0");
        }

        Logger.logDebug(TAG, "call() consume time:" + (System.currentTimeMillis() - beginTime));
        return str;
    }
}
