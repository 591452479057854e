package com.huawei.inputmethod.intelligent.model.candidate.nlu;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;

import java.util.List;

/**
 * Callback for delivering candidate results to the presentation layer.
 */
public interface ICandidateListener
{
    /**
     * Delivers a candidate result with its response code
     * @param responseCode answer code
     * @param state candidate word state
     * @param words candidate words
     */
    void onResponse(CandidateWordPresenter.ResponseCode responseCode, CandidateWordPresenter.CandidateState state, List<CandidateWord> words);

    /**
     * Delivers candidate words for a state
     * @param state candidate word state
     * @param words candidate words
     */
    void onCandidateUpdate(CandidateWordPresenter.CandidateState state, List<CandidateWord> words);

    /**
     * Delivers a list of words
     * @param newList words
     */
    void onSuggestions(List<String> newList);
}
