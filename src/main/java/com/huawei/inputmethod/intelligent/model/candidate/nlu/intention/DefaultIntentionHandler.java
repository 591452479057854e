/*
 * Fallback handler that does no parsing: it ignores the ime info and the intention and only tells
 * the listener to show the smart state with no candidates.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;

public class DefaultIntentionHandler implements IIntentionCandidateHandler {

    @Override
    public void parse(ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        // A null listener is tolerated, and then nothing happens.
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }
    }

    @Override
    public void doQuery(CandidateWord candidateWord, ICandidateListener listener) {

    }
}
