/*
 * Feeds short-lived entries into the engine's typed dictionaries and clears them again. Entity
 * words from NLU results and segmented text are split through Tools.findAllMultiLetters and
 * deduplicated into string lists. loadLastAppWords pushes such a list into dictionary type 6.
 * cacheRecentDialogues expands each new dialogue text into all of its 2-to-8 character substrings
 * and pushes those into type 3. The static recentDialogueTexts list remembers which dialogue texts
 * were already expanded. clearTempDict empties both types and that list, throttled by a timestamp
 * kept in preferences.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.model.bean.BaseUserWord;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.out.nlu.WordSegmentRequest;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.BaseEntity;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.Entity;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.LocationEntity;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理临时字典
 */
public class TempDictManager {
    /**
     * Newest-first record of dialogue texts already expanded into the dictionary, used to skip
     * repeats; it is emptied together with the dictionaries in clearTempDict.
     */
    private static List<String> recentDialogueTexts = new ArrayList<>(10);
    /**
     * Accepted LocationEntity type codes; extractOriTexts drops any location entity whose type is
     * empty or not in this list.
     */
    private static final List<String> locationTypeFilters = new ArrayList<>(10);
    /**
     * Dictionary types wiped by clearTempDict; they are the same values that loadLastAppWords (6)
     * and cacheRecentDialogues (3) pass to Engine.addTypesWord.
     */
    private static final List<Integer> dictTypes = new ArrayList<>(10);
    /**
     * Serializes clearTempDict, so concurrent callers such as clearTempDictAsync tasks read and
     * write the clear timestamp one at a time.
     */
    private static final Object lock = new Object();

    static {
        dictTypes.add(3);
        dictTypes.add(6);

        locationTypeFilters.add("nspGA");
        locationTypeFilters.add("nspCB");
        locationTypeFilters.add("nspHA");
        locationTypeFilters.add("nspBA");
        locationTypeFilters.add("nspCC");
    }

    private TempDictManager() {
    }

    /**
     * 获取实体词
     *
     * @param methodName nlu 接口名
     * @param entity 实体实例
     * @return 返回实体词list
     */
    public static List<String> getEntityWords(String methodName, Entity entity) {
        // Missing input returns null rather than an empty list, so callers must null-check the
        // result.
        if (methodName == null || entity == null) {
            Logger.logInfo("TempDictManager", "getWordsFromApp methodName or entity is null.");
            return null;
        }

        List<String> words = null;
        // Only the three listed method names select an entity list; any other name falls through
        // and returns null, and a null list from the entity getter is also passed back as null by
        // extractOriTexts.
        switch (methodName) {
            case "getMovies":
                words = extractOriTexts(entity.getMovies());
                break;

            case "getApps":
                words = extractOriTexts(entity.getApps());
                break;

            case "getLocations":
                words = extractOriTexts(entity.getLocations());
                break;

            default:
                break;
        }

        return words;
    }

    /**
     * 加载应用实体词
     *
     * @param words 实体词
     */
    public static void loadLastAppWords(List<String> words) {
        if (Tools.isEmptyList(words)) {
            return;
        }

        List<BaseUserWord> list = new ArrayList<>(30);
        for (String word : words) {
            BaseUserWord baseUserWord = new BaseUserWord(word);
            list.add(baseUserWord);
        }

        Logger.logDebug("TempDictManager", "loadLastAppWords words size : " + words.size());
        // Each word becomes one BaseUserWord and the whole batch goes into dictionary type 6 in
        // one call; the words are not split or filtered here.
        Engine.getInstance().addTypesWord(list, 6);
        Logger.logInfo("TempDictManager", "loadLastAppWords end.");
    }

    /**
     * 缓存会话
     *
     * @param dialogues 会话列表
     */
    public static void cacheRecentDialogues(List<DialogText.Dialogue> dialogues) {
        // In legacy mode nothing is recorded or added to the dictionary.
        if (Tools.isEmptyList(dialogues) || Settings.getInstance().isLegacyModeEnabled()) {
            return;
        }

        for (DialogText.Dialogue dialogue : dialogues) {
            // A text is expanded only the first time it is seen; because the first copy is
            // inserted before the loop moves on, a duplicate later in the same batch is already
            // present and is skipped.
            if (!TextUtils.isEmpty(dialogue.getTxt()) && recentDialogueTexts != null &&
                !recentDialogueTexts.contains(dialogue.getTxt())) {
                addSubstringsToDict(dialogue.getTxt(), 3);
                // Inserting at index 0 keeps the list newest first, which the trim below relies on
                // to drop the oldest texts.
                recentDialogueTexts.add(0, dialogue.getTxt());
            }
        }

        // Older entries are removed from the list itself; the cap keeps the 40 newest texts.
        if (recentDialogueTexts.size() > 40) {
            recentDialogueTexts.subList(40, recentDialogueTexts.size()).clear();
        }
    }

    /**
     * 提取LocationEntity的orithText(支持类型过滤和多个连续汉字拆分)和其他实体词的orithText
     *
     * @param list 原始列表
     * @return 提取后列表
     */
    private static List<String> extractOriTexts(List list) {
        // A null list yields null, while a list with nothing usable yields an empty list.
        if (list == null) {
            return null;
        }
        ArrayList<String> words = new ArrayList<>(10);
        for (Object object : list) {
            // Location entities must carry a type listed in locationTypeFilters; every other
            // element is cast to BaseEntity unconditionally, so a non-BaseEntity element would
            // throw ClassCastException.
            if (object instanceof LocationEntity) {
                LocationEntity locationEntity = (LocationEntity) object;
                // filter locationEntity by type
                if (!TextUtils.isEmpty(locationEntity.getType()) &&
                        locationTypeFilters.contains(locationEntity.getType())) {
                    collectSplitWords(((BaseEntity) object).getOriText(), words);
                }
            } else {
                collectSplitWords(((BaseEntity) object).getOriText(), words);
            }
        }
        return words;
    }

    /**
     * 分词
     *
     * @param text 原始字符串
     * @return 分词结果
     */
    public static List<String> segmentWords(String text) {
        // Empty input returns null, but an empty or missing segmentation returns an empty list.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        List<String> wordSegment = NluWrapper.getWordSegment(new WordSegmentRequest(text));
        List<String> words = new ArrayList<>(10);
        if (Tools.isEmptyList(wordSegment)) {
            return words;
        }

        for (String segment : wordSegment) {
            // Each segment is split again and filtered through collectSplitWords, so the result
            // has no duplicates across all segments.
            collectSplitWords(segment, words);
        }

        Logger.logDebug("TempDictManager", "doWordSegment words size : " + words.size());
        return words;
    }

    /**
     * 清除临时字典
     */
    public static void clearTempDict() {
        synchronized (lock) {
            Logger.logDebug("TempDictManager", "doClearTempDict start.");

            SharedPreferences prefs = MiscPref.getInstance().getPrefs();
            // Defaults to 0, so when no clear has been recorded yet the cooldown check passes.
            long lastClearTime = prefs.getLong("dict_last_clear_time", 0L);
            // at most once every 30 minutes
            if (Math.abs(System.currentTimeMillis() - lastClearTime) < 1800000L) {
                Logger.logDebug("TempDictManager", "doClearTempDict cooling down, ignore");
                return;
            }
            for (int dictType : dictTypes) {
                // Both types are cleared before the timestamp is written, so if clearTypeDict
                // throws, no new timestamp is stored and the next call tries again.
                Engine.getInstance().clearTypeDict(dictType, 3600);
            }
            if (!Tools.isEmptyList(recentDialogueTexts)) {
                recentDialogueTexts.clear();
            }
            // Written only after a full clear, which starts the next 30-minute cooldown.
            MiscPref.getInstance().putLong("dict_last_clear_time", System.currentTimeMillis());
            Logger.logDebug("TempDictManager", "doClearTempDict end.");
        }
    }

    /**
     * 汉字分拆和去重。
     *
     * @param texts 原始词条
     * @return 拆分去重后词条
     */
    public static List<String> splitAndDeduplicate(List<String> texts) {
        // Null or empty input is returned as the same object, not as a new list.
        if (Tools.isEmptyList(texts)) {
            return texts;
        }
        List<String> result = new ArrayList<>(10);
        for (String word : texts) {
            List<String> tokens = Tools.findAllMultiLetters(word);
            if (!Tools.isEmptyList(tokens)) {
                // Dropping tokens already in result before appending keeps first-seen order across
                // texts: texts giving [A, B] then [B, C] produce [A, B, C]; duplicates inside one
                // text's tokens stay, and unlike collectSplitWords no length check is applied.
                tokens.removeAll(result);
                result.addAll(tokens);
            }
        }
        return result;
    }

    public static void clearTempDictAsync() {
        // Runs clearTempDict on the TaskExecutor, so the caller does not wait on the lock or on
        // the dictionary work.
        TaskExecutor.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                clearTempDict();
            }
        });
    }

    /**
     * Appends to the caller's list in place, keeping only tokens that pass Tools.isWordLength and
     * are not already present, in order of first appearance.
     */
    private static void collectSplitWords(String oriText, List<String> words) {
        List<String> list = Tools.findAllMultiLetters(oriText);
        if (Tools.isEmptyList(list)) {
            return;
        }

        for (String word : list) {
            if (Tools.isWordLength(word) && !words.contains(word)) {
                words.add(word);
            }
        }
    }

    private static void addSubstringsToDict(String oriText, int dictType) {
        List<String> tokens = Tools.findAllMultiLetters(oriText);
        if (Tools.isEmptyList(tokens)) {
            return;
        }

        List<BaseUserWord> list = new ArrayList<>(30);
        for (String token : tokens) {
            int length = token.length();
            // Enumerates every substring of length 2 to 8: a 4-character token gives 3+2+1 = 6
            // substrings, and a 10-character token gives 9+8+7+6+5+4+3 = 42; a 1-character token
            // gives none.
            for (int i = 0; i < length - 1; ++i) {
                for (int j = i + 2; j <= length; ++j) {
                    // maximum substring length is 8 characters.
                    if ((j - i) > 8) {
                        // Break rather than continue, because j only grows, so once the span
                        // exceeds 8 every later span for this i is longer too.
                        break;
                    }
                    String segment = token.substring(i, j);
                    BaseUserWord baseUserWord = new BaseUserWord(segment);
                    list.add(baseUserWord);
                }
            }
        }

        // All substrings of every token go to the engine in a single call; repeats such as "aa"
        // twice from "aaa" are not removed here.
        Engine.getInstance().addTypesWord(list, dictType);
    }
}
