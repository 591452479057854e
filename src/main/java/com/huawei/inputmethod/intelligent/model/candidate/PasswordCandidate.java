/*
 * Keeps the password default word supplied through onDefaultWord and appends its default words as
 * candidates on each getCandidates call. The stored value stays until a later onDefaultWord call
 * replaces it.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

public class PasswordCandidate implements ICandidate {

    /**
     * Null until onDefaultWord runs; until then getCandidates adds nothing.
     */
    private DefaultCandidateWord.BaseDefaultCandidateWord passwordWord = null;

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord) {
        passwordWord = defaultCandidateWord.getPassword();
    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateWordList,
            DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Returns true in every path, including when there was nothing to add or the list is null.
        if (passwordWord == null) {
            return true;
        }
        List<String> words = passwordWord.getDefaultWords();
        if (Tools.isEmpty(words)) {
            return true;
        }
        if (candidateWordList != null) {
            for (String word : words) {
                candidateWordList.add(new CandidateWord(word, 33));
            }
        }
        return true;
    }

    @Override
    public boolean onSelect(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        return false;
    }
}
