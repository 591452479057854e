/*
 * Offers the current clipboard text as a single candidate of type 2 when the input info allows
 * smart candidates, and updates the clipboard status through the wrapper once a type 2 word is
 * selected; the other callbacks do nothing.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.out.clipboard.ClipBoardWrapper;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.List;

/**
 * 默认剪切板候选词
 *
 */

public class ClipboardCandidate implements ICandidate {
    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateList,
            DefaultCandidateMgr.DefaultCandidateListener defaultCandidateMgrListener) {
        if (null == imeInfo) {
            return false;
        }
        if (!imeInfo.isSmartCandidateAllowed()) {
            return false;
        }

        // The flag passed here is always true, because a false value already returned just above.
        String clipboardContent = ClipBoardWrapper.getInstance()
                .getClipData(imeInfo.isSmartCandidateAllowed());
        if (null == clipboardContent || TextUtils.isEmpty(clipboardContent.trim())) {
            Logger.logDebug("ClipboardCandidate", "clipboardContent is empty.");
            return false;
        }

        // Skips text the field already ends with: for example, origin "total abc" with clipboard
        // "abc" returns false, so that content is not offered again.
        if (!TextUtils.isEmpty(imeInfo.getOriginText())
                && imeInfo.getOriginText().endsWith(clipboardContent)) {
            return false;
        }
        // Type 2 is the value onSelect checks to recognise this candidate.
        CandidateWord candidateWord = new CandidateWord(clipboardContent, 2);
        if (candidateList != null) {
            candidateList.add(candidateWord);
        }
        return true;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean onSelect(CandidateWord candidateWord) {
        // Any other type returns false and leaves the clipboard status untouched.
        if (2 != candidateWord.getType()) {
            return false;
        }
        ClipBoardWrapper.getInstance().updateClipDataStatus(true);
        return true;
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord arraySmartCandidate) {
    }
}
