/*
 * Java front end to a native English candidate engine. findCandidates normalises the typed text,
 * asks the native side for matches and reads them back one index at a time. It then applies letter
 * case and capitalises a fixed set of place names and first-person forms. isPinyin,
 * saveDigitalTree, getFreqAndStartIndex and destroyAll forward to the same native library, and the
 * static methods keep no Java state between calls.
 */
package com.huawei.inputmethod.intelligent.model.out.imagine;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.lm.intelligent.imagine.ImagineNativeEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ImagineEngine.
 *
 */
public class ImagineEngine {
    private static final String TAG = "ImagineEngine";

    /**
     * getFreqAndStartIndex keeps at most STR_MAX_LENGTH - 1 trailing characters of its input.
     */
    private static final int STR_MAX_LENGTH = 35;

    private String text = "";

    /**
     * destroy all native engine object and free memory.
     */
    public static void destroyAll() {
        ImagineNativeEngine.nativeDestroyAllImagineObject();
    }

    // caseMode: 0 lower case, 1 first letter upper case, 2 upper case
    private static String applyCase(String str, int caseMode) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (caseMode == 0) {
            return str.toLowerCase(Locale.ENGLISH);
        } else if (caseMode == 2) {
            return str.toUpperCase(Locale.ENGLISH);
        } else if (caseMode == 1) {
            final String firstChar = String.valueOf(str.charAt(0));
            return str.replaceFirst(firstChar, firstChar.toUpperCase(Locale.ENGLISH));
        }
        return null;
    }

    private static boolean isCommonWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // Matching uses the lower-cased text, so "Paris" and "I'M" both match.
        final String words = "i i'm i'd i've i'll "
                + "english england china american japan tokyo france paris germany berlin greece italy rome netherlands "
                + "spain london brazil mexico india beijing";

        final String[] wordsArray = words.split(" ");
        for (String word : wordsArray) {
            if (word.equals(text.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * find candidate words of given str.
     *
     * @param text input str
     * @return candidate words list
     */
    public static List<CandidateWord> findCandidates(String text, int caseMode) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // Only the last 27 characters are kept; for example, a 30-character input drops its first
        // 3.
        String input = text.toLowerCase(Locale.ENGLISH);
        if (input.length() > 27) {
            input = input.substring(input.length() - 27);
        }

        // A single space is added at either end unless one is already there, so "hello" is sent as
        // " hello ".
        if (!" ".equals(String.valueOf(input.charAt(0)))) {
            input = " " + input;
        }
        if (!" ".equals(String.valueOf(input.charAt(input.length() - 1)))) {
            input = input + " ";
        }
        // The native engine holds the matches internally, so nativeGetCandidate is only meaningful
        // after this call, for indexes 0 to num - 1.
        int num = ImagineNativeEngine.nativeFindAllEnCandidates(input);
        List<CandidateWord> candidateList = new ArrayList<>(30);
        for (int i = 0; i < num; i++) {
            String candidate = ImagineNativeEngine.nativeGetCandidate(i);
            candidate = applyCase(candidate, caseMode);
            if (!TextUtils.isEmpty(candidate)) {
                // A common word is re-cased to mode 1 after the caller's mode is applied. With
                // mode 0, "paris" becomes "Paris"; with mode 2, "PARIS" stays unchanged because
                // its first letter is already upper case.
                if (isCommonWord(candidate)) {
                    candidate = applyCase(candidate, 1);
                    if (TextUtils.isEmpty(candidate)) {
                        continue;
                    }
                }
                candidateList.add(new CandidateWord(candidate, 53));
            }
        }
        // Returns null only for empty input. With an unknown caseMode, applyCase yields null for
        // every candidate, so the list comes back empty.
        return candidateList;
    }

    /**
     * judge input str is pinyin or not.
     *
     * @param input input str
     * @return true means input str is pinyin
     */
    public static boolean isPinyin(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // The native call returns -1 for text that is not pinyin.
        return ImagineNativeEngine.nativeIsPinyin(input) != -1;
    }

    public String getText() {
        return text;
    }

    /**
     * capitalizeCandidates.
     *
     * @param candidates candidate words
     */
    public static void capitalizeCandidates(List<CandidateWord> candidates) {
        // Rewrites the list in place, so the list must support set. Only common words change, for
        // example "london" becomes "London", and each replacement keeps the original type.
        if (Tools.isEmptyList(candidates)) {
            return;
        }

        final int len = candidates.size();
        for (int i = 0; i < len; i++) {
            CandidateWord candidate = candidates.get(i);
            if (candidate == null || TextUtils.isEmpty(candidate.getContent())) {
                continue;
            }

            String word = candidate.getContent().toString();
            if (isCommonWord(word)) {
                word = applyCase(word, 1);
                if (!TextUtils.isEmpty(word)) {
                    candidates.set(i, new CandidateWord(word, candidate.getType()));
                }
            }
        }
    }

    /**
     * save digital tree.
     *
     * @param saveAction action of save.
     */
    public static void saveDigitalTree(int saveAction) {
        // Only action 0 saves; any other value does nothing.
        if (saveAction == 0) {
            ImagineNativeEngine.nativeSaveDigitalTreeToFile();
        }
    }

    /**
     * get freq and start index.
     *
     * @param text text
     * @return freq and start index
     */
    @SuppressWarnings("unused")
    public int[] getFreqAndStartIndex(String text) {
        long currentTime = System.currentTimeMillis();
        Logger.logDebug(TAG, "getStringFreqAndStartsIndex beginTime:" + currentTime);
        if (TextUtils.isEmpty(text)) {
            return new int[]{-1, -1};
        }
        int length = text.length();
        int index = 0;
        // The start index is length - 35 + 1, which leaves 34 characters; for example, a
        // 40-character text keeps characters 6 to 39.
        if (length > STR_MAX_LENGTH) {
            index = length - STR_MAX_LENGTH + 1;
            text = text.substring(index);
        }
        if (TextUtils.isEmpty(text)) {
            return new int[]{-1, -1};
        }
        int[] freqAndStarts = ImagineNativeEngine.nativeGetStringFreq(text);
        // A null native result becomes {-1, -1}, the same value returned for empty input.
        if (freqAndStarts == null) {
            freqAndStarts = new int[]{-1, -1};
        }
        long endTime = System.currentTimeMillis();
        Logger.logDebug(TAG, "getStringFreqAndStartsIndex cost time:" + (endTime - currentTime));
        return freqAndStarts;
    }
}
