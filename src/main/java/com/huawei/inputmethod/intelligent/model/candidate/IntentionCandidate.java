/*
 * Suggests cached hourly candidates when the text before the cursor ends with a verb that fits the
 * category of a recent query. Recent query names from SmartCandidateCache are mapped to categories
 * through LastTextCacheConstant. Each category is then tested against the last character by
 * matchesIntent. The first matching category that has cached results moves those results to the
 * front of the caller's list. Nothing is suggested when intelligent statement input is off or the
 * editor is sensitive.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentionCandidate implements ICandidate{

    /**
     * Maps recent query names to the category keys used by the hourly candidate cache; two
     * different query names both map to "cate".
     */
    public static class LastTextCacheConstant{

        private static final Map<String, String> CATEGORY_MAP = new HashMap<>(6);
        static {
            CATEGORY_MAP.put("queryMovieToWatch", "movie");
            CATEGORY_MAP.put("queryFlight", "flight");
            CATEGORY_MAP.put("queryTouristDestination", "scenic");
            CATEGORY_MAP.put("queryDelicacy", "cate");
            CATEGORY_MAP.put("queryWhatToEat", "cate");
            CATEGORY_MAP.put("queryWhereToEat", "restaurant");
        }

        /**
         * Returns null for a query name not in the map; such null categories never satisfy
         * matchesIntent, so they are simply passed over.
         */
        static String getCategory(String previousQuery) {
            return CATEGORY_MAP.get(previousQuery);
        }
    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateWordList,
            DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (!Settings.getInstance().isIntelligentStatementInput() || imeInfo == null) {
            return false;
        }
        if (EditViewUtil.isSensitiveEditor(imeInfo.getEditorInfo())) {
            return false;
        }
        List<String> queryList = SmartCandidateCache.getRecentWords();
        if (Tools.isEmpty(queryList)) {
            return false;
        }
        List<String> categoryList = new ArrayList<>(queryList.size());
        // categoryList keeps the order of queryList, so the earliest recent query whose category
        // matches decides the result.
        for (String aQueryList : queryList) {
            categoryList.add(LastTextCacheConstant.getCategory(aQueryList));
        }
        if (Tools.isEmpty(categoryList)) {
            return false;
        }
        if (TextUtils.isEmpty(imeInfo.getTextBeforeCursor())) {
            Logger.info("IntentionCandidate", "text before cursor is empty or have no here.");
            return false;
        }
        for (String category : categoryList) {
            if (matchesIntent(imeInfo.getTextBeforeCursor(), category)) {
                List<CandidateWord> results = SmartCandidateCache.getHourlyCandidates(category);
                if (candidateWordList != null && !Tools.isEmpty(results)) {
                    // Removing before inserting at index 0 keeps a result already in the list from
                    // appearing twice; for example, list [A, B] with results [B, C] becomes [B, C,
                    // A].
                    candidateWordList.removeAll(results);
                    candidateWordList.addAll(0, results);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the final character counts, and "去" accepts two categories: "我想去" with categories
     * [flight, scenic] skips flight and matches at scenic.
     */
    private boolean matchesIntent(String beforeCursor, String category) {
        return (beforeCursor.endsWith("吃") && TextUtils.equals(category, "cate"))
                || (beforeCursor.endsWith("去")
                && (TextUtils.equals(category, "restaurant") || TextUtils.equals(category, "scenic")))
                || (beforeCursor.endsWith("看") && TextUtils.equals(category, "movie"))
                || (beforeCursor.endsWith("坐") && TextUtils.equals(category, "flight"));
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
