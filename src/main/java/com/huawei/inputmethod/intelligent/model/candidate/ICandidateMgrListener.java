package com.huawei.inputmethod.intelligent.model.candidate;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;

import java.util.List;

/**
 * Receives the merged candidate list and the resolved state after a run.
 */
public interface ICandidateMgrListener {
    void onCandidateUpdate(CandidateWordPresenter.CandidateState state, List<CandidateWord> candidateWords);

    void onResponse(CandidateWordPresenter.ResponseCode responseCode, CandidateWordPresenter.CandidateState state, List
            <CandidateWord> candidateWords);
}
