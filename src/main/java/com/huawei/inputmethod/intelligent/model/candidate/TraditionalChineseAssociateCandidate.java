/*
 * Supplies traditional Chinese candidates: association words for the last character before the
 * cursor, with a fallback to default words stored in a database table. onDefaultWord seeds that
 * table on TaskExecutor. getCandidates chooses between engine association and the stored defaults,
 * and onSelect raises the stored frequency of a chosen default word. getCandidates returns false
 * on every path.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

public class TraditionalChineseAssociateCandidate implements ICandidate
{
    private static final String TAG = "TraditionalChineseAssociateCandidate";

    /**
     * The same table name is used for seeding, querying and frequency updates, so all three stay
     * tied to one table.
     */
    private static final String TRADITIONAL_CHINESE_TABLE = "traditionalChineseDefaultCandidate";

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord)
    {
        if(defaultCandidateWord == null)
        {
            return;
        }
        // Seeding runs asynchronously, so getCandidates may find no defaults until the task has
        // finished.
        TaskExecutor.getInstance().submitTask(new InitTraditionalChineseTask(defaultCandidateWord.getTraditionalChinese()));
    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateWords, DefaultCandidateMgr.DefaultCandidateListener defaultCandidateListener)
    {
        if (imeInfo == null)
        {
            Logger.info(TAG, "setService imeInfo is null.");
            return false;
        }
        // With nothing before the cursor, the engine's context candidates are cleared and the
        // stored defaults are shown instead.
        if (TextUtils.isEmpty(imeInfo.getTextBeforeCursor())) {
            Engine.getInstance().clearContextCandidate();
            addDefaultCandidates(candidateWords);
        } else {
            // Text ending with the platform line separator gets the defaults, but the engine's
            // context candidates are not cleared here, unlike the other fallbacks.
            if (imeInfo.getTextBeforeCursor().endsWith(System.lineSeparator())) {
                addDefaultCandidates(candidateWords);
                return false;
            }
            // When Tools.containsTone reports false for the text before the cursor, the engine
            // context is cleared and only the defaults are added.
            if (!Tools.containsTone(imeInfo.getTextBeforeCursor())) {
                Engine.getInstance().clearContextCandidate();
                addDefaultCandidates(candidateWords);
                return false;
            }
            // Associate on the last character before the cursor
            List<CharSequence> chars = Engine.getInstance().getAssociation(imeInfo.getTextBeforeCursor().charAt(imeInfo.getTextBeforeCursor().length() - 1));
            if (Tools.isEmpty(chars)) {
                addDefaultCandidates(candidateWords);
                return false;
            }
            for (CharSequence str : chars) {
                CandidateWord candidateWord = new CandidateWord(str);
                // Association words get type 53. onSelect acts only on type 44, so choosing one of
                // these does not update any frequency there.
                candidateWord.setType(53);
                // Duplicates are detected with CandidateWord.equals, so a word already in the list
                // is not added twice; a null list is skipped.
                if (candidateWords != null && !candidateWords.contains(candidateWord)) {
                    candidateWords.add(candidateWord);
                }
            }
        }
        return false;
    }

    private void addDefaultCandidates(List<CandidateWord> candidateWords)
    {
        // Fetches top words from the shared table with a 0 argument and lets Tools.mergeCandidates
        // combine them into the caller's list.
        Tools.mergeCandidates(candidateWords, ImeDaoImpl.getInstance().queryTopWords(TRADITIONAL_CHINESE_TABLE, 0));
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
            Logger.info(TAG, "onSelect candidateWord is null.");
            return false;
        }
        // Only type-44 words trigger the frequency update; for any other type, false is returned
        // without touching storage.
        if (candidateWord.getType() != 44)
        {
            return false;
        }
        ImeDaoImpl.getInstance().updateDefaultCandidateFrequency(TRADITIONAL_CHINESE_TABLE, candidateWord.getWord()
                .toString());
        return true;
    }

    private static class InitTraditionalChineseTask implements Runnable
    {
        private DefaultCandidateWord.BaseDefaultCandidateWord defaultCandidateWord;

        InitTraditionalChineseTask(DefaultCandidateWord.BaseDefaultCandidateWord traditionalChineseDefaultWord)
        {
            this.defaultCandidateWord = traditionalChineseDefaultWord;
        }

        @Override
        public void run()
        {
            // A default word without traditional Chinese data seeds nothing and leaves the table
            // as it was.
            if (defaultCandidateWord == null)
            {
                return;
            }

            ImeDaoImpl.getInstance().initDefaultCandidates(TRADITIONAL_CHINESE_TABLE, defaultCandidateWord.getDefaultWords(), 0);
        }
    }
}
