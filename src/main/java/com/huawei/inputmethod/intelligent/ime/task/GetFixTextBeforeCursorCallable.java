/*
 * Callable that reads up to a given number of characters before the cursor from an input
 * connection, logging how long the read took.
 */
package com.huawei.inputmethod.intelligent.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.concurrent.Callable;

/**
 * Get fixed text before cursor
 *
 */
public class GetFixTextBeforeCursorCallable implements Callable<String> {
    private static final String TAG = "GetFixTextBeforeCursor";

    private InputConnection mInputConnection;
    private int mTextNum;

    public GetFixTextBeforeCursorCallable(InputConnection inputConnection, int textNum) {
        mInputConnection = inputConnection;
        mTextNum = textNum;
    }

    @Override
    public String call() {
        long beginTime = System.currentTimeMillis();
        String str = null;
        // Returns null, not an empty string, when the connection is missing, the count is zero or
        // negative, or the connection yields null; flag 0 asks for plain text without styles.
        if (mInputConnection != null && mTextNum > 0) {
            CharSequence cs = mInputConnection.getTextBeforeCursor(mTextNum, 0);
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
