/*
 * Declares the storage operations for input history, candidate words and recent emoticons. Almost
 * every method takes the target table name, so one implementation can serve several tables that
 * share a column layout.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.InputText;
import com.huawei.inputmethod.intelligent.model.bean.emoji.BaseEmoticon;

import java.util.List;

/**
 * Ime dao interface.
 */
public interface IImeDao {
    void recordInputHistory(String table, InputText inputText);

    void updateAssociativeText(String table, InputText inputText);

    List<CandidateWord> queryCandidatesByPackageViewField(String table, String packageName, String viewType,
            String fieldId);

    List<CandidateWord> queryCandidatesByPrefix(String table, String keyPrefix);

    List<CandidateWord> queryCandidatesByFrequency(String table, String packageName, String userId, int threshold);

    void updateDefaultCandidateFrequency(String table, String text);

    void deleteHistoryById(String table, String historyId);

    List<CandidateWord> queryTopWords(String table, int queryUsageType);

    void initDefaultCandidates(String table, List<String> candidateWords, int group);

    void saveRecentEmoticon(String table, BaseEmoticon emoticon);

    List<BaseEmoticon> getRecentEmoticons(String table, int queryNum);

    /**
     * Unlike the other methods, this one takes no table name, so the implementation decides which
     * tables are cleared.
     */
    void clearOnRestoreToDefault();
}
