/*
 * Offers the user's stored input history as candidates and deletes history rows on request.
 * getCandidates adds history only when the text before the cursor is empty or ends with a space,
 * and it always returns false, so later providers still run. shouldConsume maps a word's type to a
 * history table and deletes its row. onSelect and onDefaultWord do nothing.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.StatisUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InputHistoryCandidate implements ICandidate {

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord) {
        //do nothing.
    }

    @Override
    public boolean onSelect(CandidateWord word) {
        return false;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        // A rank of -1 marks a word with no history row, since the rank is the row id passed to
        // deleteHistoryById.
        if (candidateWord == null || candidateWord.getRank() == -1) {
            return false;
        }
        String tableName = null;
        // Types 13, 15 and 16 map to the default, reply and search history tables; any other type
        // gives no table and false.
        switch (candidateWord.getType()){
            case 13:
                tableName = "defaultInputHistory";
                break;
            case 15:
                tableName = "replyInputHistory";
                break;
            case 16:
                tableName = "searchInputHistory";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(tableName)) {
            ImeDaoImpl.getInstance().deleteHistoryById(tableName,
                    String.valueOf(candidateWord.getRank()));
            // True stops the manager's shouldConsume loop, so no other provider sees the word.
            return true;
        }
        return false;
    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> dst, DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (imeInfo != null && imeInfo.getEditorInfo() != null) {
            boolean isTextBeforeCursorEndSpace = StatisUtil.isEmptyOrEndsWithSpace(imeInfo.getTextBeforeCursor());
            if (isTextBeforeCursorEndSpace) {
                addInputHistory(imeInfo.getEditorInfo(), dst);
            }
        }
        return false;
    }

    /**
     * 获取用户输入历史词
     */
    private void addInputHistory(EditorInfo editorInfo, List<CandidateWord> candidateWords) {

        // History is added only when intelligent statement input is on and legacy mode is off.
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return;
        }
        if (Settings.getInstance().isLegacyModeEnabled()) {
            return;
        }
        List<CandidateWord> candidates;
        String key = SmartCandidateCache.getCurrentKey();
        Logger.logDebug("InputHistoryCandidate", "getInputHistory userId : " + key);
        // Without a current SmartCandidateCache key, the default table is read for this package.
        // With a key, the reply table is read for this package and that key.
        if (TextUtils.isEmpty(key)) {
            candidates = ImeDaoImpl.getInstance().queryCandidatesByFrequency(
                    "defaultInputHistory",
                    editorInfo.packageName,
                    null,
                    3);
        } else {
            candidates = ImeDaoImpl.getInstance().queryCandidatesByFrequency(
                    "replyInputHistory",
                    editorInfo.packageName,
                    key,
                    3);
        }
        //删除低分历史词
        StatisUtil.removeLowScoreCommonWords(candidates);

        // Checked after low-score removal, so a list emptied by that step adds nothing.
        if (Tools.isEmptyList(candidates)) {
            return;
        }
        Collections.sort(candidates, new ScoreComparator());
        candidateWords.addAll(candidates);
        Logger.logInfo("InputHistoryCandidate", "getInputHistory get search history cache, display.");
    }

    /**
     * Orders higher probability first and, for equal probability, the larger timestamp first; a
     * null lhs sorts ahead. For example, 0.9 comes before 0.4, and two words at 0.5 with
     * timestamps 200 and 100 put 200 first.
     */
    static class ScoreComparator implements Comparator<CandidateWord>, Serializable {
        @Override
        public int compare(CandidateWord lhs, CandidateWord rhs) {

            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            int compare = Double.compare(lhs.getProbability(), rhs.getProbability());
            if (compare > 0) {
                return -1;
            } else if (compare < 0) {
                return 1;
            }

            if (lhs.getTimestamp() > rhs.getTimestamp()) {
                return -1;
            } else if (lhs.getTimestamp() < rhs.getTimestamp()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
