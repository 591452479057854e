/*
 * Turns the composing text of the nine keys keyboard back into the input that produced it.
 */
package com.huawei.inputmethod.intelligent.util;

import android.text.TextUtils;

/**
 * Keyboard helpers for the composing text of the nine keys keyboard
 */
public final class KeyboardUtil {
    private KeyboardUtil() {
    }

    /**
     * Rebuilds the original input (the keys pressed) from the shown pinyin: each letter becomes
     * its nine keys digit. While the cursor can move inside the pinyin the letters themselves are
     * the input, so the text is kept as it is.
     *
     * @param editText shown pinyin
     * @param cursorMovable whether the cursor moves inside the pinyin
     * @return original input text
     */
    public static String getOriginalText(String editText, boolean cursorMovable) {
        // Null and empty text both give an empty string, never null.
        if (TextUtils.isEmpty(editText)) {
            return "";
        }
        // With a movable cursor the text comes back unchanged; otherwise the conversion is left to
        // Tools.toPinyinLetters.
        return cursorMovable ? editText : Tools.toPinyinLetters(editText);
    }
}
