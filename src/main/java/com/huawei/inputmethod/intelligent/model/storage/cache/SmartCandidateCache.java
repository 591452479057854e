/*
 * Holds process-wide, in-memory caches for smart candidate suggestions: an LRU map of NLU
 * responses per dialogue, three keyed candidate lists (search, hourly, timed) that are read back
 * only within a time window, a single-entry repeat counter, and a few plain current-state values.
 * Writers add CandidateWord lists under a key. Readers go through fetchCandidates, which sorts the
 * stored list newest first, returns the entries inside the window and rewrites the stored list so
 * expired entries are gone. Each map is guarded by locking on the map itself, the recent-word list
 * by WORDS_LOCK, and the remaining static fields by no lock.
 */
package com.huawei.inputmethod.intelligent.model.storage.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.InputText;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluResponse;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SmartCandidateCache
 */
public class SmartCandidateCache {
    private static final String TAG = "SmartCandidateCache";

    /**
     * Holds at most 100 responses; LruCache counts each entry as size 1 by default, so the least
     * recently used dialogue is evicted on the 101st distinct put. Lookups rely on the equality
     * and hash of Dialogue.
     */
    private static final LruCache<DialogText.Dialogue, NluResponse>
            RESPONSE_CACHE = new LruCache<>(100);

    /**
     * Keyed by SmartUtils.toCacheKey of the preview text, filled by addSearchCandidates and read
     * back with a 300000 ms window.
     */
    private static final Map<String, List<CandidateWord>> SEARCH_CANDIDATES = new HashMap<>(16);

    /**
     * Read back with a 3600000 ms window.
     */
    private static final Map<String, List<CandidateWord>> HOURLY_CANDIDATES = new HashMap<>(16);

    /**
     * The key doubles as the scene name that getWindowTime turns into a window length.
     */
    private static final Map<String, List<CandidateWord>> TIMED_CANDIDATES = new HashMap<>(16);

    /**
     * Never holds more than one entry: a text not already present clears the map before it is
     * stored, so the first entry from the iterator is the only one.
     */
    private static final Map<String, Integer> REPEAT_COUNTS = new HashMap<>(16);

    /**
     * Guards recentWords, whose reference is replaced by setRecentWords, so the list itself cannot
     * serve as the lock.
     */
    private static final Object WORDS_LOCK = new Object();

    private static String currentKey = null;

    private static List<String> recentWords = new ArrayList<>(10);

    private static DialogText.Dialogue lastDialogue = null;

    private static String currentScene = "";

    private SmartCandidateCache() {
    }

    /**
     * putNluResponse
     *
     * @param dialogue dialogue
     * @param response response
     */
    public static void putNluResponse(DialogText.Dialogue dialogue, NluResponse response) {
        // LruCache rejects null values with a NullPointerException, so a null response instead
        // drops any cached entry for the dialogue.
        synchronized (RESPONSE_CACHE) {
            if (response == null) {
                RESPONSE_CACHE.remove(dialogue);
            } else {
                RESPONSE_CACHE.put(dialogue, response);
            }
        }
    }

    /**
     * getNluResponse
     *
     * @param dialogue dialogue
     * @return NluResponse nluResponse
     */
    public static NluResponse getNluResponse(DialogText.Dialogue dialogue) {
        synchronized (RESPONSE_CACHE) {
            return RESPONSE_CACHE.get(dialogue);
        }
    }

    /**
     * addTimedCandidates
     *
     * @param key        key
     * @param candidates candidates
     */
    public static void addTimedCandidates(String key, List<CandidateWord> candidates) {
        // An empty key or empty list is ignored by putCandidates; otherwise the new candidates go
        // in front of the older ones.
        synchronized (TIMED_CANDIDATES) {
            putCandidates(TIMED_CANDIDATES, key, candidates);
        }
    }

    /**
     * getSearchCandidates
     *
     * @param text text
     * @return List
     */
    public static List<CandidateWord> getSearchCandidates(String text) {
        // When intelligent statement input is off, this empty list is returned as is, so callers
        // get an empty list rather than null in that case.
        List<CandidateWord> filteredList = new ArrayList<>(10);
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return filteredList;
        }

        // A size of 0 never equals the filtered list's size after an add, so fetchCandidates
        // returns every entry newer than 300000 ms rather than a fixed count.
        synchronized (SEARCH_CANDIDATES) {
            // 5分钟内的候选
            List<CandidateWord> candidatesAll =
                    fetchCandidates(SEARCH_CANDIDATES, SmartUtils.toCacheKey(text),
                            300000L, 0);
            // Passes the fetch result through: null when the key is empty or has no stored list,
            // an empty list when every stored entry is expired or future-stamped.
            if (Tools.isEmptyList(candidatesAll)) {
                return candidatesAll;
            }
            // Skips candidates whose tag equals the query text and stops after 10 are kept; with
            // 12 fresh entries of which one has that tag, the first 10 others in newest-first
            // order are returned.
            for (CandidateWord candidateWord : candidatesAll) {
                if (TextUtils.equals(candidateWord.getTag(), text)) {
                    continue;
                }
                filteredList.add(candidateWord);
                if (filteredList.size() == 10) {
                    break;
                }
            }
            return filteredList;
        }
    }

    /**
     * addHourlyCandidates
     *
     * @param key        key
     * @param candidates candidates
     */
    public static void addHourlyCandidates(String key, List<CandidateWord> candidates) {
        synchronized (HOURLY_CANDIDATES) {
            putCandidates(HOURLY_CANDIDATES, key, candidates);
        }
    }

    /**
     * getHourlyCandidates
     *
     * @param key key
     * @return List
     */
    public static List<CandidateWord> getHourlyCandidates(String key) {
        // Same size-0 rule: every stored entry from the last 3600000 ms is returned.
        synchronized (HOURLY_CANDIDATES) {
            // 1小时内的候选
            return fetchCandidates(HOURLY_CANDIDATES, key, 3600000L, 0);
        }
    }

    /**
     * getTimedCandidates
     *
     * @param key key
     * @return List
     */
    public static List<CandidateWord> getTimedCandidates(String key) {
        synchronized (TIMED_CANDIDATES) {
            // The key selects the window through getWindowTime. For a key other than the two known
            // scenes the window is 0, so an entry survives only if stamped in the same millisecond
            // as the call, and older ones are purged from the stored list.
            return fetchCandidates(TIMED_CANDIDATES, key, getWindowTime(key), 0);
        }
    }

    /**
     * removeTimedCandidate
     *
     * @param key  key
     * @param word word
     */
    public static void removeTimedCandidate(String key, CandidateWord word) {
        synchronized (TIMED_CANDIDATES) {
            removeCandidate(TIMED_CANDIDATES, key, word);
        }
    }

    /**
     * addSearchCandidates
     *
     * @param candidates candidates
     */
    public static void addSearchCandidates(List<InputText> candidates) {
        // A null or empty batch changes nothing.
        if (Tools.isEmptyList(candidates)) {
            return;
        }
        List<CandidateWord> candidateWords = new ArrayList<>(10);
        long currentTime = System.currentTimeMillis();
        String key = null;

        // Every input's preview must give a non-empty key, or the whole batch is dropped,
        // including candidates already collected. Only items with source "search" become
        // candidates, all stamped with one shared time.
        for (InputText inputText : candidates) {
            key = SmartUtils.toCacheKey(inputText.getPreview());
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (TextUtils.equals("search", inputText.getSource())) {
                CandidateWord candidate = new CandidateWord(inputText.getContent());
                candidate.setTimestamp(currentTime);
                candidate.setPreview(inputText.getPreview());
                candidateWords.add(candidate);
            }
        }

        if (Tools.isEmptyList(candidateWords)) {
            return;
        }

        synchronized (SEARCH_CANDIDATES) {
            // All collected candidates are stored under the key computed for the last input in the
            // list. New ones are appended after equal old ones are removed; their position does
            // not matter because fetchCandidates sorts by timestamp.
            if (SEARCH_CANDIDATES.get(key) == null) {
                SEARCH_CANDIDATES.put(key, candidateWords);
            } else {
                List<CandidateWord> cache = SEARCH_CANDIDATES.get(key);
                cache.removeAll(candidateWords); // 删掉重复旧候选
                cache.addAll(candidateWords);
            }
        }
    }

    /**
     * getRecentWords
     *
     * @return List
     */
    public static List<String> getRecentWords() {
        synchronized (WORDS_LOCK) {
            // Returns the stored list itself, not a copy, so callers see and change the same list.
            return recentWords;
        }
    }

    /**
     * setRecentWords
     *
     * @param recent recent
     */
    public static void setRecentWords(List<String> recent) {
        synchronized (WORDS_LOCK) {
            // Replaces the reference; the given list becomes the one that clearRecentWords empties
            // in place.
            recentWords = recent;
        }
    }

    /**
     * clearRecentWords
     */
    public static void clearRecentWords() {
        synchronized (WORDS_LOCK) {
            recentWords.clear();
        }
    }

    public static String getCurrentKey() {
        return currentKey;
    }

    /**
     * An empty or null key is normalized to null, so getCurrentKey returns either null or a
     * non-empty string.
     */
    public static void setCurrentKey(String key) {
        if (TextUtils.isEmpty(key)) {
            currentKey = null;
        } else {
            currentKey = key;
        }
    }

    public static String getRepeatText() {
        String repeat = null;
        synchronized (REPEAT_COUNTS) {
            // Returns the single tracked text only once it has been counted at least twice;
            // otherwise null.
            if (!REPEAT_COUNTS.isEmpty()) {
                Map.Entry<String, Integer> entry = REPEAT_COUNTS.entrySet().iterator().next();
                if (entry.getValue() > 1) {
                    repeat = entry.getKey();
                }
            }
            return repeat;
        }
    }

    /**
     * Empty text clears the count. A text already present adds 1 to its count, while a new text
     * first clears the map. The count is stored only when isWan is true: calls ("a", true), ("a",
     * true) give {a=2}; then ("b", false) empties the map, whereas ("a", false) on {a=2} leaves it
     * unchanged.
     */
    public static void updateRepeatCount(String text, boolean isWan) {
        synchronized (REPEAT_COUNTS) {
            int count = 1;
            if (TextUtils.isEmpty(text)) {
                REPEAT_COUNTS.clear();
            } else {
                if (REPEAT_COUNTS.containsKey(text)) {
                    count += REPEAT_COUNTS.get(text);
                } else {
                    REPEAT_COUNTS.clear();
                }
                if (isWan) {
                    REPEAT_COUNTS.put(text, count);
                }
            }
        }
    }

    public static DialogText.Dialogue getLastDialogue() {
        return lastDialogue;
    }

    public static void setLastDialogue(DialogText.Dialogue dialogue) {
        lastDialogue = dialogue;
    }

    public static String getCurrentScene() {
        return currentScene;
    }

    public static void setCurrentScene(String scene) {
        currentScene = scene;
    }

    /**
     * An empty scene and any unknown scene both get a window of 0 ms.
     */
    private static long getWindowTime(String scene) {
        if (TextUtils.isEmpty(scene)) {
            return 0;
        }
        switch (scene) {
            case "verificationCode":
                // 1分钟
                return 60000L;
            case "app":
                // 1天
                return 86400000L;
            default:
                return 0;
        }
    }

    /**
     * The caller's list object becomes the stored list when nothing non-empty is stored. Otherwise
     * equal old entries are removed and the new ones are inserted at the front, keeping a single
     * copy of each.
     */
    private static void putCandidates(Map<String, List<CandidateWord>> cache, String key, List<CandidateWord> candidates) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (Tools.isEmptyList(candidates)) {
            return;
        }
        List<CandidateWord> cacheList = cache.get(key);
        if (Tools.isEmptyList(cacheList)) {
            cache.put(key, candidates);
            Logger.logDebug(TAG, "addCandidatesCache " + key + " cache size : " + candidates.size());
        } else {
            cacheList.removeAll(candidates); // 删掉重复旧候选
            cacheList.addAll(0, candidates);
            Logger.logDebug(TAG, "addCandidatesCache " + key + " cache size : " + cacheList.size());
        }
    }

    /**
     * getCandidatesCache
     *
     * @param cache  cache
     * @param key    key
     * @param window window
     * @param size   size
     * @return List
     */
    private static List<CandidateWord> fetchCandidates(Map<String, List<CandidateWord>> cache,
                                                       String key, long window, int size) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        List<CandidateWord> candidates = cache.get(key);
        if (Tools.isEmptyList(candidates)) {
            return null;
        }

        // Sorting newest first lets the loop stop at the first expired entry, since every later
        // one is older. Entries stamped after now sort ahead of all the rest.
        Collections.sort(candidates, new CandidatesTimeComparator());

        long currentTime = System.currentTimeMillis();

        List<CandidateWord> filteredList = new ArrayList<>(10);
        List<CandidateWord> keptList = new ArrayList<>(10);
        for (CandidateWord candidate : candidates) {
            // Candidates stamped in the future are skipped but kept in the stored list.
            if (currentTime < candidate.getTimestamp()) {
                // 跳过尚未生效的候选
                keptList.add(candidate);
                continue;
            }
            // Example: window 60000, now 1000000; an entry stamped 930000 fails because 930000 +
            // 60000 < 1000000, and it ends the loop.
            if (currentTime > candidate.getTimestamp() + window) {
                break;
            }
            filteredList.add(candidate);

            // With size 0 this never matches, since the list holds at least one element here, so
            // the loop runs until the first expired entry or the end.
            if (size != filteredList.size()) {
                continue;
            }
            break;
        }
        // The stored list is replaced by the future-stamped entries plus the filtered ones, so
        // expired entries are dropped for good.
        keptList.addAll(filteredList);
        // A key whose entries have all expired is removed from the map.
        if (keptList.isEmpty()) {
            cache.remove(key);
        } else {
            cache.put(key, keptList);
        }
        Logger.logDebug(TAG, "getCandidatesCache " + key + " cache size : " + filteredList.size());
        // The returned list is a new object, separate from the new list now stored, though both
        // share the same elements.
        return filteredList;
    }

    /**
     * removeCandidatesCache
     *
     * @param cache cache
     * @param key   key
     * @param word  word
     */
    private static void removeCandidate(Map<String, List<CandidateWord>> cache, String key, CandidateWord word) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!cache.containsKey(key)) {
            return;
        }
        List<CandidateWord> values = cache.get(key);
        if (Tools.isEmptyList(values)) {
            return;
        }
        // List.remove(Object) drops only the first equal element. The list stays in the map even
        // if this empties it, and putCandidates later replaces an empty stored list outright.
        values.remove(word);
        Logger.logDebug(TAG, "removeCandidatesCache " + key + " cache size : " + values.size());
    }

    /**
     * CandidatesTimeComparator
     */
    private static class CandidatesTimeComparator implements Comparator<CandidateWord>, Serializable {
        /**
         * compare
         *
         * @param o  o
         * @param o2 o2
         * @return int
         */
        @Override
        public int compare(CandidateWord o, CandidateWord o2) {
            // Null elements compare as equal to anything, so the sort leaves them where they fall
            // instead of throwing.
            if (o == null || o2 == null) {
                Logger.logInfo(TAG, "compare o or o2 is null.");
                return 0;
            }
            // The arguments are swapped so the sort is by descending timestamp, newest first.
            return Long.compare(o2.getTimestamp(), o.getTimestamp());
        }
    }

}
