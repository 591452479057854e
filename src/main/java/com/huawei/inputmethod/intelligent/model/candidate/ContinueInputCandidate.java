/*
 * Moves the cached repeat text to the front of the candidate list as a new CandidateWord, first
 * removing an equal entry so it is not listed twice.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;

import java.util.List;

/**
 * 续写候选词
 * 
 */
public class ContinueInputCandidate implements ICandidate {
    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateList,
            DefaultCandidateMgr.DefaultCandidateListener defaultCandidateMgrListener) {
        // A null list is the only case that returns false; an empty repeat text returns true and
        // leaves the list as it is.
        if (null == candidateList) {
            return false;
        }
        String frequentKey = SmartCandidateCache.getRepeatText();
        if (TextUtils.isEmpty(frequentKey)) {
            return true;
        }
        CandidateWord preWord = new CandidateWord(frequentKey);
        // List.remove drops only the first element equal to preWord; with a match, [a, r, b] and
        // repeat text r becomes [r, a, b].
        candidateList.remove(preWord);
        candidateList.add(0, preWord);
        return true;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean onSelect(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord arraySmartCandidate) {
    }
}
