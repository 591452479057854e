/*
 * Produces candidates by running local syntactic analysis on the last cached dialogue text, but
 * only when the field has text and nothing sits before the cursor. Analysis is tried with "BONUS",
 * then "QUESTION", then "IMPERATIVE". It stops at the first pass that yields results and appends
 * them to the caller's list.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.localanalyze.SyntacticalAnalyze;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.Arrays;
import java.util.List;

public class LocalSyntacticalCandidate implements ICandidate {

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateWordList,
            DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Proceeds only when the field reports text yet the text before the cursor is empty, as
        // when the cursor sits at the start of existing text.
        if (imeInfo == null || !imeInfo.isInputHasText() || !TextUtils.isEmpty(imeInfo.getTextBeforeCursor())) {
            return false;
        }
        DialogText.Dialogue currentDialog = SmartCandidateCache.getLastDialogue();
        if (currentDialog == null) {
            Logger.info("LocalSyntacticalCandidate", "current dialog is null.");
            return false;
        }
        if (TextUtils.isEmpty(currentDialog.getTxt())) {
            return false;
        }

        List<CandidateWord> result = null;
        // The "BONUS" pass runs only for dialogue text of at most 20 characters; longer text goes
        // straight to the "QUESTION" pass.
        if (currentDialog.getTxt().length() <= 20) {
            result = SyntacticalAnalyze.analyze(currentDialog.getTxt(), Arrays.asList("BONUS"));
        }
        if (Tools.isEmpty(result)) {
            result = SyntacticalAnalyze.analyze(currentDialog.getTxt(), Arrays.asList("QUESTION"));
        }
        if (Tools.isEmpty(result)) {
            result = SyntacticalAnalyze.analyze(currentDialog.getTxt(), Arrays.asList("IMPERATIVE"));
        }
        // Results are appended rather than put first. True is returned only when a non-null list
        // actually received candidates.
        if (candidateWordList != null && !Tools.isEmpty(result)) {
            candidateWordList.addAll(result);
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
