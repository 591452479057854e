/*
 * Contract shared by every intention handler: parse reports candidates for an intention to a
 * listener, and doQuery runs a follow-up lookup for a chosen candidate word, which the video
 * handlers answer asynchronously.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;

public interface IIntentionCandidateHandler {
    void parse(ImeInfo imeInfo, Intention intention, ICandidateListener listener);

    void doQuery(CandidateWord candidateWord, ICandidateListener listener);
}
