/*
 * Turns suggestion strings that an app places in the editor's extras bundle under "suggestions"
 * into candidates. It acts only when the field has text, no composing text is pending and
 * SmartUtils.isSupportedApp accepts the package. Accepted strings are appended to the caller's
 * list in their original order.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class OpenCandidate implements ICandidate {

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateWordList,
            DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (imeInfo == null) {
            Logger.info("OpenCandidate", "getCandidates imeInfo is null.");
            return false;
        }
        boolean isInputHasText = imeInfo.isInputHasText();
        if (!isInputHasText) {
            return false;
        }
        if (!TextUtils.isEmpty(imeInfo.getComposingText())) {
            return false;
        }
        if (imeInfo.getEditorInfo() == null) {
            return false;
        }
        Bundle privateData = imeInfo.getEditorInfo().extras;
        if (privateData == null) {
            return false;
        }
        if (!SmartUtils.isSupportedApp(imeInfo.getEditorInfo().packageName)) {
            return false;
        }

        ArrayList<String> recommendResult = privateData.getStringArrayList("suggestions");
        // A list with more than five entries is ignored entirely, as is a missing or empty one.
        if ((!Tools.isEmpty(recommendResult)) && (recommendResult.size() <= 5)) {
            List<CandidateWord> candidateWords = new ArrayList<>(10);
            for (String candidate : recommendResult) {
                // An empty entry or one over 20 characters aborts the whole batch with false,
                // dropping entries already accepted, while sensitive words are merely skipped. For
                // example, ["ok", "", "hi"] adds nothing, but ["ok", sensitive, "hi"] adds ok and
                // hi.
                if (TextUtils.isEmpty(candidate)) {
                    return false;
                }
                if (SmartUtils.isSensitiveWord(candidate)) {
                    Logger.info("OpenCandidate", "is Sensitive word.");
                    continue;
                }
                if (candidate.length() > 20) {
                    return false;
                }
                candidateWords.add(new CandidateWord(candidate));
            }
            if (candidateWordList != null) {
                candidateWordList.addAll(candidateWords);
            }
            // True is returned even if every entry was skipped as sensitive and nothing was added.
            return true;
        }
        return false;

    }

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord) {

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
