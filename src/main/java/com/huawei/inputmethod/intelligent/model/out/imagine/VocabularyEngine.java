package com.huawei.inputmethod.intelligent.model.out.imagine;

import android.text.TextUtils;

import com.huawei.lm.intelligent.imagine.VocabularyNativeEngine;

import java.util.Locale;

/**
 * VocabularyEngine.
 *
 */
public class VocabularyEngine {

    private VocabularyEngine() {
    }

    /**
     * judge word is english or not.
     *
     * @param word word
     * @return true means word is english
     */
    public static boolean isEnglishWord(String word) {
        // A word is English only if it is entirely lower case, is not pinyin and is known to the
        // native dictionary. Pinyin is checked first so romanised Chinese is never taken as
        // English.
        if (TextUtils.isEmpty(word)) {
            return false;
        }

        // words containing upper case letters are excluded
        if (hasUpperCase(word)) {
            return false;
        }

        String lowerCaseWord = word.toLowerCase(Locale.ENGLISH);
        if (ImagineEngine.isPinyin(lowerCaseWord)) {
            return false;
        }

        return VocabularyNativeEngine.nativeIsEnglishWordC(lowerCaseWord) != -1;
    }

    /**
     * Empty text returns true, so isEnglishWord rejects it; only ASCII A-Z counts as upper case.
     */
    private static boolean hasUpperCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }

        char[] charArray = text.toCharArray();
        for (char ch : charArray) {
            if (ch >= 'A' && ch <= 'Z') {
                return true;
            }
        }
        return false;
    }

    /**
     * destroy all engine.
     */
    public static void destroyAll() {
        VocabularyNativeEngine.nativeDestroyAllImagineObject();
    }
}
