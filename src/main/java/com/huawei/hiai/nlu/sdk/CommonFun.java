/*
 * Finds runs of consecutive segmenter words whose concatenation equals a target word and collapses
 * each run into that word. matchSpans returns a map from the first to the last index of each run.
 * applyMerges uses that map to rewrite the word list in place. countOccurrences serves matchSpans
 * when the target carries a positive count.
 */
package com.huawei.hiai.nlu.sdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.huawei.hiai.nlu.model.WordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonFun {
    private CommonFun() {
    }

    @SuppressLint({"UseSparseArrays"})
    public static Map<Integer, Integer> matchSpans(List<WordBean> words, WordBean entity, String query) {
        String targetWord = entity.getWord();
        int targetCount = entity.getCount();
        Map<Integer, Integer> mergeSpans = new HashMap(16);
        StringBuilder currentWordSeq = new StringBuilder(16);
        List<String> hit = new ArrayList<>(10);
        int hitNum = words.size();
        int start = -1;

        int i;
        for(i = 0; i < hitNum; ++i) {
            String word = words.get(i).getWord();
            if (hit.size() <= i) {
                hit.add(word);
            }

            currentWordSeq.append(word);
            String matchWordSeq = currentWordSeq.toString();
            // Grows the candidate run while it is still a prefix of the target. Example: words
            // [ab, c, d, abc] with target "abc" and count -1 give {0=1, 3=3}; "ab"+"c" match at
            // 0..1, "d" resets, and "abc" matches alone at 3.
            if (targetWord.startsWith(matchWordSeq)) {
                if (start == -1) {
                    start = i;
                    mergeSpans.put(i, i);
                }

                if (targetWord.equals(matchWordSeq)) {
                    // A positive count is checked against the whole query. An exact count returns
                    // this span alone, a higher count returns an empty map, and a lower count
                    // clears the map and rescans from the word after start.
                    if (targetCount > 0) {
                        int matchTimes = countOccurrences(query, targetWord);
                        if (matchTimes == targetCount) {
                            mergeSpans.put(start, i);
                            return mergeSpans;
                        }

                        if (matchTimes > targetCount) {
                            mergeSpans.clear();
                            return mergeSpans;
                        }

                        mergeSpans.clear();
                        currentWordSeq.delete(0, currentWordSeq.length());
                        i = start;
                        start = -1;
                        continue;
                    }

                    mergeSpans.put(start, i);
                    currentWordSeq.delete(0, currentWordSeq.length());
                    start = -1;
                    continue;
                }

                // A run that is still only a prefix at the last word is dropped from the result.
                if (i == hitNum - 1) {
                    mergeSpans.remove(start);
                }
                continue;
            }

            // A broken run is discarded and scanning resumes at start+1 once the loop increments,
            // so a match that begins inside the abandoned run is still found.
            if (start != -1) {
                mergeSpans.remove(start);
                i = start;
            }

            currentWordSeq.delete(0, currentWordSeq.length());
            start = -1;
        }

        return mergeSpans;
    }

    public static void applyMerges(WordBean targetWordBean, Map<Integer, Integer> mergeSpans, List<WordBean> fullSeg) {
        // One copy without the count is built first and the same object is inserted for every
        // span. With {0=1, 3=3}, [ab, c, d, abc] becomes [target, d, target].
        WordBean targetWordBeanCopy = new WordBean(targetWordBean.getWord(), targetWordBean.getPhonetic());

        List wordSeg = new ArrayList(10);
        for(int i = 0; i < fullSeg.size(); ++i) {
            WordBean wordBean;
            if (mergeSpans.containsKey(i)) {
                // skip the merged span and put the target word in its place
                i = mergeSpans.get(i);
                wordBean = targetWordBeanCopy;
            } else {
                wordBean = fullSeg.get(i);
            }
            wordSeg.add(wordBean);
        }

        fullSeg.clear();
        fullSeg.addAll(wordSeg);
    }

    public static int countOccurrences(String str, String seg) {
        int count = 0;
        int fromIndex = 0;
        if (!TextUtils.isEmpty(seg) && !TextUtils.isEmpty(str)) {
            // Each search starts one past the last hit, so overlapping hits count: "aa" in "aaaa"
            // is found at 0, 1 and 2, giving 3. A null or empty input gives 0.
            do {
                if (count == 0) {
                    fromIndex = str.indexOf(seg, 0);
                } else {
                    fromIndex = str.indexOf(seg, fromIndex + 1);
                }

                if (fromIndex < 0) {
                    return count;
                }

                ++count;
            } while(true);
        } else {
            return count;
        }
    }
}
