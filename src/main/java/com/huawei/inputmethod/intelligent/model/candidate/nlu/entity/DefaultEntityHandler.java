/*
 * Fallback handler that only logs its entry and moves a non-null listener to the smart state with
 * no candidates; it caches nothing.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.entity;

import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.Logger;

public class DefaultEntityHandler implements IEntityCandidateHandler {

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        Logger.logInfo("DefaultEntityHandler", imeInfo, "default entity handler in ...");
        if (listener != null) {
            // This is the same first notification the other handlers send, so the listener sees
            // this state change whichever handler the factory returns.
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }
    }

}
