/*
 * Runs the smart candidate lookup for one task. It reports an immediate empty result when
 * intelligent statement input is off or there is no dialogue text. Otherwise it asks
 * SmartCandidateMgr for candidates based on the last dialogue and caches the recent dialogues.
 * Results go to the given listener, which in CandidateWordsTask counts down the latch.
 */
package com.huawei.inputmethod.intelligent.presenter;

import com.huawei.inputmethod.intelligent.ime.task.BaseRunnable;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.ICandidateMgrListener;
import com.huawei.inputmethod.intelligent.model.candidate.SmartCandidateMgr;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.TempDictManager;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;

/**
 * SmartCandidateTask
 *
 */
public class SmartCandidateRunnable extends BaseRunnable {
    private ImeInfo imeInfo;

    private DialogText dialogText;

    private ICandidateMgrListener listener;

    public SmartCandidateRunnable(ImeInfo imeInfo, DialogText dialogText, ICandidateMgrListener listener) {
        super(imeInfo == null ? 0 : imeInfo.getTaskId());

        this.imeInfo = imeInfo;
        this.dialogText = dialogText;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.info("SmartCandidateRunnable", getTaskId(), "smart candidate run.");

        // When the setting is off, it reports STATE_IDLE with a null list and returns before
        // analyzeLastTaskText. The report still lets a waiting CandidateWordsTask count down.
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            Logger.debug("SmartCandidateRunnable", getTaskId(), "intelligent input denied.");

            if (listener != null) {
                listener.onCandidateWordsResult(CandidateState.STATE_IDLE, null);
            }
            return;
        }

        if (dialogText != null) {
            // Passes the listener on, so the result arrives from inside SmartCandidateMgr rather
            // than from this method.
            SmartCandidateMgr.getInstance().requestAppCandidates(imeInfo,
                    SmartUtils.getLastDialogue(dialogText.getDialogues()), listener);
            // 缓存当前对话文本
            TempDictManager.cacheRecentDialogues(dialogText.getDialogues());
        } else {
            if (listener != null) {
                // With no dialogue text it still reports once, as STATE_SMART with no words, so
                // the waiting task is not left blocked.
                listener.onCandidateWordsResult(CandidateState.STATE_SMART, null);
            } else {
                Logger.info("SmartCandidateRunnable", "mCandidateMgrListener is null");
            }
        }

        // Runs after both the request and the empty-result paths, but not when the setting is off.
        SmartCandidateMgr.getInstance().analyzeLastTaskText();
    }
}
