/*
 * Runs a once-a-day dictionary maintenance pass on the shared TaskExecutor. The task requires the
 * device to be charging and first refreshes contacts through ContactsTaskMgr. Then, under its own
 * lock, it skips if the last pass was under 24 hours ago or the screen is on. Otherwise it calls
 * two ImeCHSEngine native methods and records the time in MiscPref.
 */
package com.huawei.inputmethod.intelligent.model.background;

import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.util.ImeContextUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.lm.intelligent.ImeCHSEngine;

public class DictUpdater {
    private static final Object lock = new Object();

    private DictUpdater() {
    }

    public static void updateDictInBackground() {
        Logger.logInfo("DictUpdater", "enter updateDictInBackground");

        TaskExecutor.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // Checked on the executor thread when the task runs, not when it is queued.
                if (!ImeContextUtil.isCharging()) {
                    Logger.logInfo("DictUpdater", "updateDictInBackground battery status is not charging, ignore.");
                    return;
                }

                // load contacts before updateing dictionary
                ContactsTaskMgr.getInstance().loadContacts();

                // The loadContacts call above runs outside this lock and applies ContactsTaskMgr's
                // own lock and cooldown; this lock only keeps two dictionary passes from running
                // at once.
                synchronized (lock) {
                    // cooling down
                    long lastUpdateTime = MiscPref.getInstance().getPrefs().
                            getLong("dict_last_update_time", 0);
                    long now = System.currentTimeMillis();
                    // Same 24-hour window as the contacts load. Skipping leaves the stored time
                    // unchanged.
                    if (Math.abs(now - lastUpdateTime) < 86400000L) {
                        Logger.logInfo("DictUpdater", "updateDictInBackground cooling down, ignore");
                        return;
                    }

                    // check screen
                    if (ImeContextUtil.isScreenOn()) {
                        Logger.logInfo("DictUpdater", "updateDictInBackground screen is on, ignore");
                        return;
                    }

                    // update
                    ImeCHSEngine.nativeImDynamicDeleteUserDict();
                    ImeCHSEngine.nativeImCleanPredictionTrie();

                    // Written only after the native calls, so a pass refused because the screen
                    // was on is retried on a later call.
                    MiscPref.getInstance().putLong("dict_last_update_time", now);
                    Logger.logInfo("DictUpdater", "updateDictInBackground update dict last update time.");
                }
            }
        });
    }
}
