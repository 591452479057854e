/*
 * Runs the default candidate lookup on a pool thread by passing the candidate type, the input info
 * and the listener to the DefaultCandidateMgr singleton. Its callbacks reach CandidateWordsTask
 * through that listener.
 */
package com.huawei.inputmethod.intelligent.presenter;

import com.huawei.inputmethod.intelligent.ime.task.BaseRunnable;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.DefaultCandidateMgr;
import com.huawei.inputmethod.intelligent.model.candidate.ICandidateMgrListener;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * DefaultCandidateTask
 *
 */
public class DefaultCandidateRunnable extends BaseRunnable {
    private int candidateType;

    private ImeInfo imeInfo;

    private ICandidateMgrListener listener;

    public DefaultCandidateRunnable(int candidateType, ImeInfo imeInfo, ICandidateMgrListener listener) {
        // Uses task id 0 when imeInfo is null, but the null imeInfo is still passed on to
        // getCandidates.
        super(imeInfo == null ? 0 : imeInfo.getTaskId());

        this.candidateType = candidateType;
        this.imeInfo = imeInfo;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.info("DefaultCandidateRunnable", getTaskId(), "default candidate run.");

        DefaultCandidateMgr.getInstance().getCandidates(candidateType, imeInfo, listener);
    }
}
