/*
 * Reacts to system broadcasts for screen on and off, shutdown, connectivity change and locale
 * change, all listed in the filter from createIntentFilter. onReceive first maps the action string
 * to a small int code, then a second switch runs the work for that code; an action not listed
 * keeps -1 and does nothing. The running input method instance is read once up front and may be
 * null, so each use of it is guarded.
 */
package com.huawei.inputmethod.intelligent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.model.background.BackgroundMgr;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.ui.view.guide.GuideController;
import com.huawei.inputmethod.intelligent.util.HttpUtil;
import com.huawei.inputmethod.intelligent.util.ImeContextUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

public class ImeSysBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ImeSysBroadcastReceiver";

    /**
     * These codes only link the two switches in onReceive and carry no meaning outside this class.
     */
    private static final int SCREEN_ON = 0;
    private static final int SCREEN_OFF = 1;
    private static final int SHUTDOWN = 2;
    private static final int NETWORK_CHANGE = 3;
    private static final int LOCALE_CHANGED = 4;

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.logError(TAG, "onReceive intent is null.");
            return;
        }
        final String action = intent.getAction();

        Logger.logDebug(TAG, "onReceive : " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        final LatinIME latinIME = LatinIME.getInstance();
        int actionType = -1;

        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                actionType = SCREEN_OFF;
                break;
            case Intent.ACTION_SCREEN_ON:
                actionType = SCREEN_ON;
                break;
            case Intent.ACTION_SHUTDOWN:
                actionType = SHUTDOWN;
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                actionType = NETWORK_CHANGE;
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                actionType = LOCALE_CHANGED;
                break;
            default:
                break;
        }

        switch (actionType) {
            // Screen on
            case SCREEN_ON:
                BackgroundMgr.getInstance().startBackgroundTask();
                break;
            // Screen off
            case SCREEN_OFF:
                // The background task is started before the screen check, so it runs even when the
                // broadcast arrives while the screen is back on.
                BackgroundMgr.getInstance().startBackgroundTask();
                // If the screen already reports on, the method returns before hiding the window,
                // destroying the NLU wrapper and reporting timing data.
                if (ImeContextUtil.isScreenOn()) {
                    Logger.logError(TAG, "receive ACTION_SCREEN_OFF broadcast,but screen is on");
                    return;
                }
                if (latinIME != null) {
                    latinIME.hideWindow();
                }
                NluWrapper.destroy();
                HwReportManager.getInstance().reportTimingDataInBackground();
                break;
            // System shutdown
            case SHUTDOWN:
                // On shutdown the instance's onDestroy is called directly from here.
                if (latinIME != null) {
                    latinIME.onDestroy();
                }
                break;
            case NETWORK_CHANGE:
                if (latinIME != null) {
                    latinIME.hideKeyboardViews();
                }
                // If network changes, set to true
                HttpUtil.setDownloading(true);
                BackgroundMgr.getInstance().startBackgroundTask();
                break;
            case LOCALE_CHANGED:
                // The locale flag is read again only while some guide has not yet been shown.
                if (!GuidePref.getInstance().isAllGuided()) {
                    GuideController.getInstance().readLocaleFlag();
                }
                break;
            default:
                break;
        }
    }
}
