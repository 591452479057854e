/*
 * Builds account-style completion candidates by taking the tail of the text before the cursor,
 * checking settings and the kind of input field, and looking up stored input history that starts
 * with that tail. getCandidates appends whatever queryHistory returns to the caller's list. It
 * returns true only when none of those entries passes the username or email check. shouldConsume
 * deletes a history row, using the candidate's rank as its id, when the candidate has type 7.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.StatisUtil;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

public class PrefixMatchCandidate implements ICandidate {
    @Override
    public boolean getCandidates(ImeInfo data, List<CandidateWord> data1, DefaultCandidateMgr.DefaultCandidateListener data2) {
        if (data == null) {
            Logger.logInfo("PrefixMatchCandidate", "getCandidates imeInfo is null.");
            return false;
        }

        // 没有候选词是用户名或邮箱时返回true
        boolean result = true;
        // Only the last 50 characters before the cursor are passed on. A null or empty result from
        // queryHistory ends the call with false and leaves the list untouched.
        List<CandidateWord> candidateWords = queryHistory(data.getEditorInfo(), TextUtil.lastChars(data.getTextBeforeCursor(), 50));
        if (Tools.isEmptyList(candidateWords)) {
            return false;
        }

        // The loop stops at the first entry that passes either check. For example, if the second
        // of three entries matches, false is returned, yet all three are still added below.
        for (CandidateWord candidateWord : candidateWords) {
            String word = candidateWord.resolveText().toString();
            if (StatisUtil.isUsername(word) || StatisUtil.isEmail(word)) {
                result = false;
                break;
            }
        }
        // The candidates are added even when result is false. A null list only skips the copy, not
        // the check.
        if (data1 != null) {
            data1.addAll(candidateWords);
        }

        return result;
    }

    @Override
    public boolean onSelect(CandidateWord data) {
        return false;
    }

    @Override
    public boolean shouldConsume(CandidateWord data) {
        // A rank of -1 is rejected before the switch. For any other rank, the rank is reused as
        // the row id of the history entry.
        if (data == null || data.getRank() == -1) {
            return false;
        }

        switch (data.getType()) {
            case 7:
                // The rank is converted to a string and used as the id for deletion in the
                // prefixMatchInputHistory table.
                ImeDaoImpl.getInstance().deleteHistoryById("prefixMatchInputHistory", String.valueOf(data.getRank()));
                return true;
        }

        return false;
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord data) {

    }

    /**
     * Each guard returns null rather than an empty list, so callers must check for null.
     * editorInfo may be null: the package name then becomes null and is passed on as such to the
     * trade-app and prefix-match checks.
     */
    public static List<CandidateWord> queryHistory(EditorInfo editorInfo, String lastText) {
        if (TextUtils.isEmpty(lastText)) {
            return null;
        }

        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return null; // 智能优化开关关闭
        }

        if (EditViewUtil.isPasswordInput(editorInfo)) {
            return null; // 密码输入框
        }

        String filedIdName = (editorInfo == null) ? null : editorInfo.packageName;
        if (SmartUtils.isTradeApp(filedIdName) && !EditViewUtil.isAccountInput(editorInfo)) {
            return null; // 交易类应用，但当前输入框非账号
        }

        if (!SmartUtils.isPrefixMatchPackage(filedIdName)) {
            return null; // 不支持前缀匹配的包名
        }

        // Spaces are stripped before the account tail is extracted, so "a b" is treated as "ab".
        String username = StatisUtil.extractAccountTail(lastText.replaceAll(" ", ""), editorInfo);
        if (TextUtils.isEmpty(username)) {
            return null; // 无法提取用户名前缀
        }

        // A longer tail keeps its last max - 1 characters. For example, a 40-character tail gives
        // substring(40 - 35 + 1) = substring(6), which leaves 34 characters.
        int max = 35;
        int len = username.length();
        if (len > max) {
            username = username.substring(len - max + 1);
        }

        return ImeDaoImpl.getInstance().queryCandidatesByPrefix("prefixMatchInputHistory", username);
    }
}
