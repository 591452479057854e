/*
 * Reads emoji names and their hex code points from resources into one shared static map. It then
 * builds a regex that finds a known name at the end of typed text. loadEmojiData must run before
 * findEmoji can return anything. It also adds index-paired extra entries to the same map, and the
 * regex never includes those entries.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads emoji data.
 */
public class EmojiUtil {
    /**
     * Shared by every caller; repeated loads overwrite keys that have the same name rather than
     * clearing the map.
     */
    private static Map<String, String> emojiNameMap = new HashMap<>(443);
    private static Pattern emojiPattern = null;

    private EmojiUtil() {
    }

    /**
     * Load emoji data including names and candidate extras.
     *
     * @param context Context
     */
    public static void loadEmojiData(Context context) {
        if (context == null) {
            Logger.logInfo("EmojiUtil", "init context is null");
            return;
        }

        Resources resources = context.getResources();
        String[] stringArray = resources.getStringArray(R.array.emoji_name_unicode);
        StringBuilder sb = new StringBuilder(16);
        for (String emojiStr : stringArray) {
            if (!TextUtils.isEmpty(emojiStr)) {
                // split takes a regex, so "U+" cuts at each run of U and the plus stays on the hex
                // part. parseInt accepts that plus as a sign, so "+41" parses to 65. The first
                // part is the name.
                String[] temp = emojiStr.split("U+");
                String emoji = codePointsToString(temp);
                if (!TextUtils.isEmpty(emoji)) {
                    String emojiCode = temp[0];
                    emojiNameMap.put(emojiCode, emoji);
                    sb.append(emojiCode);
                    sb.append("|");
                }
            }
        }
        // Drops the trailing bar and wraps the names in "(...)$". With no usable entry this step
        // is skipped and the earlier pattern, null at first, stays.
        if (!TextUtils.isEmpty(sb)) {
            sb.deleteCharAt(sb.length() - 1);
            sb.insert(0, "(");
            emojiPattern = Pattern.compile(sb.append(")$").toString());
        }
        loadCandidateExtras(resources);
    }

    private static String codePointsToString(String[] codePoints) {
        StringBuilder builder = new StringBuilder(16);
        for (int i = 1, len = codePoints.length; i < len; i++) {
            try {
                int codePoint = Integer.parseInt(codePoints[i], 16);
                builder.appendCodePoint(codePoint);
            } catch (NumberFormatException e) {
                Logger.logError("EmojiUtil", "getChar number format exception: " + e.getMessage());
            }
        }
        return builder.toString();
    }

    /**
     * Get Emoji Name Map.
     *
     * @return Map Map of emoji name
     */
    public static Map<String, String> getEmojiMap() {
        // Returns the live map itself, not a copy.
        return emojiNameMap;
    }

    /**
     * find Emoji by name.
     *
     * @param symbols Text to be matched
     * @return Emoji Name
     */
    public static String findEmoji(String symbols) {
        if (emojiPattern == null) {
            return null;
        }
        if (TextUtils.isEmpty(symbols)) {
            return null;
        }
        Matcher matcher = emojiPattern.matcher(symbols);
        // find scans from the left, so the name that starts earliest wins: with names "bc" and
        // "c", the text "abc" yields "bc".
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    private static void loadCandidateExtras(Resources resources) {
        String[] candidateExtraKeys = resources.getStringArray(R.array.candidate_extra_key);
        String[] candidateExtraValues = resources.getStringArray(R.array.candidate_extra_value);
        // Keys and values pair by index, so unequal lengths add nothing.
        if (candidateExtraKeys.length != candidateExtraValues.length) {
            return;
        }
        for (int i = 0; i < candidateExtraKeys.length; i++) {
            emojiNameMap.put(candidateExtraKeys[i], candidateExtraValues[i]);
        }
    }
}
