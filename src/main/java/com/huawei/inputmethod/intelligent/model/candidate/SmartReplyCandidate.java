/*
 * Offers reply suggestions as candidates when input has started but nothing is typed before the
 * cursor, and the cached scene is not "GROUP". getCandidates runs a chain of early-return checks
 * and reads the last received dialogue from SmartCandidateCache. It then asks SmartReplyModel for
 * replies to that dialogue's text and appends each reply's text as a plain CandidateWord. The
 * other three ICandidate methods do nothing or return false, so selecting one of these candidates
 * is not handled here.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.smartreply.SmartReply;
import com.huawei.inputmethod.intelligent.model.candidate.smartreply.SmartReplyModel;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

public class SmartReplyCandidate implements ICandidate
{
    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord)
    {

    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateWords, DefaultCandidateMgr.DefaultCandidateListener defaultCandidateListener)
    {
        // Only imeInfo is checked here, even though the message also names candidateWords; a null
        // candidateWords is tolerated further down.
        if (imeInfo == null)
        {
            Logger.info("SmartReplyCandidate", "getCandidates imeInfo or candidateWords is null.");
            return false;
        }
        if (!imeInfo.isInputStarted())
        {
            return false;
        }

        // Replies are only offered on an empty field. Any text before the cursor, even a single
        // character, suppresses them.
        if (!TextUtils.isEmpty(imeInfo.getTextBeforeCursor()))
        {
            return false;
        }

        // No smart replies in group conversations
        if (TextUtils.equals(SmartCandidateCache.getCurrentScene(), "GROUP"))
        {
            return false;
        }

        DialogText.Dialogue receivedDialogue = SmartCandidateCache.getLastDialogue();
        if (receivedDialogue == null)
        {
            return false;
        }

        // A dialogue that exists but has null or empty text gives no replies, so the model is
        // never called with empty input.
        if (TextUtils.isEmpty(receivedDialogue.getTxt()))
        {
            return false;
        }

        List<SmartReply> smartReplyList = getSmartReplies(receivedDialogue.getTxt());
        if (Tools.isEmpty(smartReplyList))
        {
            return false;
        }

        // The method still returns true when candidateWords is null, so true means replies exist,
        // not that any were added.
        if (candidateWords != null)
        {
            for (SmartReply smartReply : smartReplyList)
            {
                candidateWords.add(new CandidateWord(smartReply.getText()));
            }
        }
        Logger.info("SmartReplyCandidate", "get smartreply candidates");

        return true;
    }

    private List<SmartReply> getSmartReplies(String str)
    {
        return SmartReplyModel.getSmartReplies(str);
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord)
    {
        return false;
    }

    @Override
    public boolean onSelect(CandidateWord candidateWord)
    {
        return false;
    }
}
