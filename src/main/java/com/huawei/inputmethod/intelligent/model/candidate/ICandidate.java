/*
 * Contract for each provider in the manager: getCandidates appends to dst and returns true to end
 * the chain, while shouldConsume and onSelect return true to claim a word and stop dispatch.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;

import java.util.List;

public interface ICandidate {
    void onDefaultWord(DefaultCandidateWord defaultCandidateWord);

    boolean shouldConsume(CandidateWord candidateWord);

    boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> dst, DefaultCandidateMgr.DefaultCandidateListener listener);

    boolean onSelect(CandidateWord word);
}
