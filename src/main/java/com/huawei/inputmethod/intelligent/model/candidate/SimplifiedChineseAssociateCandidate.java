/*
 * Supplies Chinese association candidates that follow the text before the cursor, or falls back to
 * stored default candidates. getCandidates clears the engine's context and merges the defaults
 * when the text is empty, ends with a line separator, or fails Tools.containsTone. Otherwise it
 * asks the engine for associations of the last committed word or of the last 8 characters, filters
 * them for sensitive words and appends them as type 53 candidates. onSelect raises the stored
 * frequency of a selected type 43 default, and onDefaultWord loads default words into storage on a
 * background task. getCandidates returns false on every path.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class SimplifiedChineseAssociateCandidate implements ICandidate {
    @Override
    public boolean getCandidates(ImeInfo data, List<CandidateWord> data1, DefaultCandidateMgr.DefaultCandidateListener data2) {
        if (data == null) {
            Logger.logInfo("SimplifiedChineseAssociateCandidate", "getCandidates imeInfo is null.");
            return false;
        }

        // The three early exits all clear the engine's context candidate and merge the defaults.
        // Only the case that fails containsTone also resets the prediction trie.
        if (TextUtils.isEmpty(data.getTextBeforeCursor())) {
            Engine.getInstance().clearContextCandidate();
            fillDefaultCandidates(data1);
            return false;
        }

        if (data.getTextBeforeCursor().endsWith(System.lineSeparator())) {
            Engine.getInstance().clearContextCandidate();
            fillDefaultCandidates(data1);
            return false;
        }

        if (!Tools.containsTone(data.getTextBeforeCursor())) {
            Engine.getInstance().clearContextCandidate();
            fillDefaultCandidates(data1);
            Engine.getInstance().resetPredictionTrieWfst();
            return false;
        }

        // reset is true when there is no last committed word. In that case the engine gets the
        // last 8 characters before the cursor with reset set; otherwise it gets the last committed
        // word. The value 32 is passed through unchanged.
        boolean reset = TextUtils.isEmpty(data.getLastCommittedWord());
        String word = reset ? TextUtil.lastChars(data.getTextBeforeCursor(), 8) : data.getLastCommittedWord();
        List<CharSequence> resultList = Engine.getInstance().getPinyinImeAssociation(word, 32, reset);
        // Filtering drops every entry that is not in "word@flag" form or that fails the
        // sensitive-word checks. An empty result falls back to the defaults.
        List<CharSequence> associations = filterPinyinAssociations(data, resultList);
        if (Tools.isEmptyList(associations)) {
            fillDefaultCandidates(data1);
            return false;
        }

        for (CharSequence association : associations) {
            CandidateWord candidateWord = new CandidateWord(association);
            candidateWord.setType(53);
            if (data1 != null) {
                // contains goes by CandidateWord equality, so an association already in the list,
                // from the engine or from earlier entries, is not added twice.
                if (!data1.contains(candidateWord)) {
                    data1.add(candidateWord);
                }
            }
        }

        // The method returns false even after adding associations, so here the return value does
        // not signal success.
        return false;
    }

    private void fillDefaultCandidates(List<CandidateWord> candidates) {
        // Tools.mergeCandidates merges the top words of the simplifiedChineseDefaultCandidate
        // table into the given list.
        Tools.mergeCandidates(candidates, ImeDaoImpl.getInstance().queryTopWords("simplifiedChineseDefaultCandidate", 0));
    }

    /**
     * 过滤简体中文联想候选词
     *
     * @param imeInfo       输入法除候选词之外的信息
     * @param associateList 简体中文联想候选词列表，每项为“词@标记”
     * @return 过滤后的简体中文候选词
     */
    @NonNull
    private List<CharSequence> filterPinyinAssociations(ImeInfo imeInfo, List<CharSequence> associateList) {
        // Each entry is split on "@". Any entry that does not split into exactly two parts is
        // skipped. For example, "abc@1" gives the word "abc" and the flag "1".
        List<CharSequence> strips = new ArrayList<>(associateList.size());
        String before = TextUtil.lastChars(imeInfo.getTextBeforeCursor(), 8);

        for (CharSequence text : associateList) {
            String[] line = text.toString().split("@");
            if (line.length == 2) {
                String tone = line[1]; // 词条标记
                String word = before + line[0];
                // The candidate is checked joined to the 8-character text before it, so a word
                // that forms a sensitive ending together with the preceding text is dropped
                // whatever its flag.
                if (SmartUtils.endsWithSensitiveWord(word)) {
                    continue; // 拼接后以敏感词结尾，排除
                }
                // When the preceding text itself contains a sensitive area or word, only entries
                // flagged "0" or "1" are kept, and the joined-text checks in the else branch are
                // not applied.
                if (SmartUtils.containsSensitiveArea(before) || SmartUtils.containsSensitiveWord(before)) {
                    if (isValidFlag(tone)) {
                        strips.add(line[0]); // 前文包含敏感区域词或者敏感词，标记为0或1才添加
                    }
                } else {
                    if (SmartUtils.containsSensitiveWord(word)) {
                        continue; // 拼接后为敏感词，排除
                    }
                    // A joined text that contains a sensitive area is kept only if
                    // matchesSensitiveArea also accepts it.
                    if (SmartUtils.containsSensitiveArea(word) && !SmartUtils.matchesSensitiveArea(word)) {
                        continue; // 拼接后包含敏感地区但没有匹配地区，不添加
                    }
                    strips.add(line[0]);
                }
            }
        }
        return strips;
    }

    private boolean isValidFlag(String flag) {
        return (TextUtils.equals(flag, "0")
                || TextUtils.equals(flag, "1"));
    }

    @Override
    public boolean onSelect(CandidateWord data) {
        if (data == null) {
            Logger.logInfo("SimplifiedChineseAssociateCandidate", "onSelect candidateWord is null.");
            return false;
        }

        // Only type 43 candidates are handled here. The frequency update uses the candidate's
        // content as its key, and true tells the caller the selection was handled.
        switch (data.getType()) {
            case 43:
                ImeDaoImpl.getInstance().updateDefaultCandidateFrequency("simplifiedChineseDefaultCandidate", data.getContent().toString());
                return true;
        }

        return false;
    }

    @Override
    public boolean shouldConsume(CandidateWord data) {
        return false;
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord data) {
        if (data != null) {
            // The default words are written to the database on TaskExecutor rather than on the
            // caller's thread. A null simplified-Chinese part is caught by the task's own null
            // check.
            TaskExecutor.getInstance().submitTask(new InitSimplifiedChineseTask(data.getSimplifiedChinese()));
        }
    }

    /**
     * Holds one default-word set until the executor runs it, then writes that set into the
     * simplifiedChineseDefaultCandidate table.
     */
    private static class InitSimplifiedChineseTask implements Runnable {
        private DefaultCandidateWord.BaseDefaultCandidateWord candidate;

        InitSimplifiedChineseTask(DefaultCandidateWord.BaseDefaultCandidateWord data) {
            this.candidate = data;
        }

        @Override
        public void run() {
            if (this.candidate == null) {
                return;
            }

            ImeDaoImpl.getInstance().initDefaultCandidates("simplifiedChineseDefaultCandidate", candidate.getDefaultWords(), 0);
        }
    }
}
