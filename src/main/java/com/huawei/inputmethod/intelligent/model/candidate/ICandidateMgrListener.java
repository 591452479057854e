/*
 * Receives candidate words with a display state; the manager delivers getCandidates results
 * through onCandidateWordsResult, while onCandidateWordsResponse also carries a response code.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;

import java.util.List;

public interface ICandidateMgrListener {
    void onCandidateWordsResult(CandidateWordPresenter.CandidateState state, List<CandidateWord> candidateWords);

    void onCandidateWordsResponse(CandidateWordPresenter.ResponseCode responseCode, CandidateWordPresenter.CandidateState state, List
            <CandidateWord> candidateWords);
}
