/*
 * Puts cached verification-code candidates at the front of the candidate list. This needs input to
 * have started, automatic filling turned on in Settings, no composing text, codes present in the
 * timed cache and an editor that is not excluded. When one of these checks fails, it returns
 * whether the list already held candidates, so its result reflects the list, not only this source.
 * Choosing a type-1 candidate removes it from the timed cache so it is not offered again.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

public class VerifyCodeCandidate implements ICandidate
{
    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord)
    {

    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateList, DefaultCandidateMgr.DefaultCandidateListener listener)
    {
        if (imeInfo == null)
        {
            Logger.info("VerifyCodeCandidate", "getCandidates imeInfo is null.");
            return false;
        }

        // This and each later failed check return !Tools.isEmpty(candidateList), which passes
        // through whether earlier sources already filled the list.
        if (!imeInfo.isInputStarted())
        {
            Logger.debug("VerifyCodeCandidate", "get verify code candidate word is start : " + imeInfo.isInputStarted());
            return !Tools.isEmpty(candidateList);
        }

        if (!Settings.getInstance().isVerificationCodeAutomaticFilling())
        {
            Logger.debug("VerifyCodeCandidate", "verify code automatic filling is closed, ignore.");
            return !Tools.isEmpty(candidateList);
        }

        // Codes are not offered while the user has composing text in progress.
        if (!TextUtils.isEmpty(imeInfo.getComposingText()))
        {
            return !Tools.isEmpty(candidateList);
        }

        List<CandidateWord> verifyCodeCacheList = SmartCandidateCache.getTimedCandidates("verificationCode");
        if (Tools.isEmpty(verifyCodeCacheList))
        {
            Logger.debug("VerifyCodeCandidate", "verify code cache is empty.");
            return !Tools.isEmpty(candidateList);
        }

        // The editor check runs only after a non-empty cache is found, so excluded editors never
        // receive codes even when codes are available.
        if (EditViewUtil.isExcludedEditor(imeInfo.getEditorInfo()))
        {
            return !Tools.isEmpty(candidateList);
        }

        if (candidateList != null)
        {
            // Inserting at index 0 keeps the cached order ahead of existing candidates; a list [a,
            // b] with cache [c] becomes [c, a, b].
            candidateList.addAll(0, verifyCodeCacheList);
        }
        Logger.info("VerifyCodeCandidate", "show useful verify code");
        return true;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord)
    {
        return false;
    }

    @Override
    public boolean onSelect(CandidateWord candidateWord)
    {
        if (candidateWord == null)
        {
            Logger.info("VerifyCodeCandidate", "onSelect candidateWord is null.");
            return false;
        }
        if (candidateWord.getType() != 1)
        {
            return false;
        }

        // Removing the chosen code from the timed cache keeps it from being shown again by later
        // getCandidates calls.
        SmartCandidateCache.removeTimedCandidate("verificationCode", candidateWord);

        return true;
    }
}
