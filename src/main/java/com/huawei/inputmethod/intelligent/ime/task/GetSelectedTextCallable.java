/*
 * Callable that fetches the currently selected text from an input connection as a plain string and
 * logs how long the call took.
 */
package com.huawei.inputmethod.intelligent.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.concurrent.Callable;

/**
 * Get input selected text
 *
 */
public class GetSelectedTextCallable implements Callable<String> {
    private static final String TAG = "GetSelectedTextCallable";

    private InputConnection mInputConnection;

    public GetSelectedTextCallable(InputConnection inputConnection) {
        mInputConnection = inputConnection;
    }

    @Override
    public String call() {
        long beginTime = System.currentTimeMillis();
        String text = null;
        if (mInputConnection != null) {
            // Flag 0 requests text without styles; null is returned when there is no connection or
            // the connection reports no selection.
            CharSequence selectedText =  mInputConnection.getSelectedText(0);
            if (selectedText != null) {
                text = selectedText.toString();
            }
        } else {
            Logger.logDebug(TAG, "call() mInputConnection is null");
        }
        Logger.logDebug(TAG, "call() consume time:" + (System.currentTimeMillis() - beginTime));
        return text;
    }
}
