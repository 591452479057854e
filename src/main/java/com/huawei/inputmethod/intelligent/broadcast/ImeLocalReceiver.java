/*
 * Handles the app's own authorize broadcast by hiding the keyboard views of the running input
 * method, when there is one, and starting a background contacts load. createIntentFilter builds
 * the filter to register with, which matches only that action, so any other action falls to the
 * empty default branch.
 */
package com.huawei.inputmethod.intelligent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.model.background.ContactsTaskMgr;
import com.huawei.inputmethod.intelligent.util.Logger;

public class ImeLocalReceiver extends BroadcastReceiver {
    private static final String TAG = "ImeLocalReceiver";
    private static final String AUTHORIZE_ACTION = "com.huawei.inputmethod.intelligent.AUTHORIZE_ACTION";

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AUTHORIZE_ACTION);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        Logger.logDebug(TAG, "receive broadcast action: " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case AUTHORIZE_ACTION:
                // getInstance can return null, as the check shows; the contacts load still starts
                // in that case.
                final LatinIME latinIME = LatinIME.getInstance();
                if (latinIME != null) {
                    latinIME.hideKeyboardViews();
                }
                ContactsTaskMgr.getInstance().loadContactsAsync();
                break;
            default:
                break;
        }
    }
}
