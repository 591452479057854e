/*
 * Static helpers for plain string edits and for marking up display text. addLinkTag and boldText
 * wrap text in plain-text markers built from LINK_BEGIN_/LINK_END_ and BOLD_BEGIN_/BOLD_END_ plus
 * an index. containsMatch detects link opening markers. applyBold and applyBoldWithColor remove
 * the bold markers from a SpannableStringBuilder and put typeface and colour spans over the
 * enclosed text. replaceFirst and replaceLast find a substring and leave the splice to
 * replaceRange; getLocaleString reads a string resource under a chosen locale, and getLastChars,
 * getTail and getLastWord are aliases for lastChars and substringAfterLastLineBreak.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;

import com.huawei.inputmethod.intelligent.R;

import java.util.Locale;
import java.util.regex.Pattern;

/*
 * 功能描述: 文本处理类
 */
public class TextUtil {
    private static final String TAG = "TextUtil";

    /**
     * Matches a link opening marker as produced by addLinkTag, such as LINK_BEGIN_3; no closing
     * marker is needed for a match.
     */
    private static final Pattern MATCH_PATTERN = Pattern.compile("LINK_BEGIN_\\d+");

    private TextUtil() {
    }

    /**
     * equalsText only when the text of charSequence equals text.
     *
     * null charSequence returns false
     * @param charSequence  charSequence text
     * @param text  text
     * @return boolean
     */
    public static boolean equalsText(CharSequence charSequence, String text) {
        // The comparison uses the toString value, so spans or other CharSequence state are
        // ignored.
        return (charSequence != null) ? (charSequence.toString().equals(text)) : false;
    }

    /**
     * replaceLast text
     *
     * whit two null, return text
     *
     * @param text  text
     * @param oldStr  oldStr
     * @param newStr  newStr
     * @return String
     */
    public static String replaceLast(String text, String oldStr, String newStr) {
        // An empty oldStr is rejected here because lastIndexOf of an empty string would match at
        // the very end of text.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(oldStr)) {
            Logger.logInfo(TAG, "replaceFirst text or oldStr is null.");
            return text;
        }

        int pos = text.lastIndexOf(oldStr);
        if (pos == -1) {
            return text;
        } else {
            // Example: replaceLast("a-b-c", "-", "+") finds pos 3 and yields "a-b+c".
            return replaceRange(text, pos, oldStr.length(), newStr);
        }
    }

    /**
     * lastChars text
     *
     * @param text  text
     * @param num  num
     * @return String
     */
    public static String lastChars(String text, int num) {
        // Text that is null or no longer than num comes back unchanged; for example ("hello", 2)
        // gives "lo" and ("hi", 5) gives "hi".
        return (text != null && text.length() > num) ? text.substring(text.length() - num)
                : text;
    }

    /**
     * substringBeforeLast text
     *
     * @param text  text
     * @param oldStr  oldStr
     * @return String
     */
    public static String substringBeforeLast(String text, String oldStr) {
        // Unlike replaceLast, empty input or a missing oldStr gives null rather than the original
        // text.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(oldStr)) {
            return null;
        }
        int pos = text.lastIndexOf(oldStr);
        if (pos != -1 && pos < text.length()) {
            // Example: ("a.b.c", ".") finds pos 3 and returns "a.b".
            return text.substring(0, pos);
        }
        return null;
    }

    /**
     * isBlank text
     *
     * whit blank, return true
     *
     * @param text  text
     * @return boolean
     */
    public static boolean isBlank(String text) {
        // True for null, empty or whitespace-only text, because trim strips every character at or
        // below U+0020 from both ends.
        return TextUtils.isEmpty(text) ? true : TextUtils.isEmpty(text.trim());
    }

    /**
     * addLinkTag text
     *
     * whit blank, return String
     *
     * @param str  str
     * @param index  index
     * @return String
     */
    public static String addLinkTag(String str, int index) {
        // Example: addLinkTag("terms", 2) yields "LINK_BEGIN_2termsLINK_END_2"; the index lets
        // several links in one string be told apart.
        return "LINK_BEGIN_" + index + str + "LINK_END_"
                + index;
    }

    /**
     * 功能描述: 替换文本中第一次出现的子串，未找到则原文字符返回
     *
     * replaceFirst text
     *
     * whit blank, return String
     *
     * @param str  source text
     * @param oldStr  oldStr
     * @param newStr  newStr
     * @return String
     */
    public static String replaceFirst(String str, String oldStr, String newStr) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(oldStr)) {
            Logger.logInfo(TAG, "replaceFirst text or oldStr is null.");
            return str;
        }
        int pos = str.indexOf(oldStr);
        if (pos == -1) {
            return str;
        } else {
            // Example: replaceFirst("a-b-c", "-", "+") finds pos 1 and yields "a+b-c".
            return replaceRange(str, pos, oldStr.length(), newStr);
        }
    }

    /**
     * containsMatch 判断字符串中是否匹配正则表达式
     *
     * @param text  String
     * @return boolean
     */
    public static boolean containsMatch(String text) {
        // Null or empty text gives false; otherwise true when a link opening marker occurs
        // anywhere in it.
        return TextUtils.isEmpty(text) ? false : MATCH_PATTERN.matcher(text).find();
    }

    /**
     * Splices newStr over the length characters that start at pos. Both callers pass a pos from
     * indexOf or lastIndexOf and the length of the found substring, so pos + length stays within
     * str; a negative pos returns str unchanged.
     */
    private static String replaceRange(String str, int pos, int length, String newStr) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (pos < 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        sb.append(str, 0, pos);
        sb.append(newStr);
        sb.append(str.substring(pos + length));
        return sb.toString();
    }

    /**
     * 添加返回内容的link标签
     * @param pContext          上下文
     * @param pTextId           文本ID
     * @param pLinkId           链接ID
     * @return                  文本串
     */
    public static String getLinkedString(Context pContext, int pTextId, int pLinkId) {
        String str = null;
        if (pContext == null) {
            Logger.logInfo(TAG, "addLinkTag context is null.");
            return str;
        }
        // getText can return styled text; toString drops its spans before the link marker is
        // added.
        str = pContext.getText(pTextId).toString();
        str = addLinkTag(str, pLinkId);
        return str;
    }

    /**
     * 返回换行之后内容
     * @param src 源文本
     * @return 最后一个换行之后的内容
     */
    public static String substringAfterLastLineBreak(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        // Without a platform line separator the whole src is returned. Example with a "\n"
        // separator: "ab\ncd" gives pos 2 and returns "cd".
        int pos = src.lastIndexOf(System.lineSeparator());
        if (pos == -1) {
            return src;
        }

        return src.substring(pos + 1);
    }

    /**
     * 获取指定区域内容信息
     * <p>
     * 获取国际化地区的资源信息
     * </p>
     */
    public static String getLocaleString(Context mContext, Locale locale, int id) {
        // A null context gives an empty string. With a locale, the string is read through a
        // separate Resources built on the same assets and display metrics, so the context's own
        // configuration is left as it was; with a null locale the context reads the string
        // directly.
        if (null == mContext) {
            return "";
        }

        try {
            if (null != locale) {
                long start = System.currentTimeMillis();
                Resources originRes = mContext.getResources();
                Configuration originConf = originRes.getConfiguration();
                AssetManager asset = originRes.getAssets();
                DisplayMetrics dm = originRes.getDisplayMetrics();
                // Copying the configuration keeps its other settings, such as density and
                // orientation, and changes only the locale.
                Configuration config = new Configuration(originConf);
                config.setLocale(locale);
                Resources res = new Resources(asset, dm, config);
                String strId = res.getString(id);
                res = new Resources(asset, dm, originRes.getConfiguration());
                long end = System.currentTimeMillis();
                Logger.logDebug(TAG, "get locale string cost:" + (end - start));
                return strId;
            } else {
                return mContext.getString(id);
            }
        } catch (Resources.NotFoundException nfEx) {
            Logger.logError(TAG, "can't find string resource:" + id);
            return mContext.getString(id);
        }
    }

    /**
     * Wraps originText in a SpannableStringBuilder with an absolute-size span over its whole
     * length, plus an underline span when needUnderline is set. The size comes from the
     * adjust_text_size dimension in pixels, and the cast to int truncates it, so 15.75 becomes 15.
     * A null context gives empty text.
     */
    public static CharSequence adjustTextSize(Context context,CharSequence originText, boolean needUnderline)  {
        if (context == null) {
            return "";
        }

        float textSize = context.getResources().getDimension(R.dimen.adjust_text_size);
        SpannableStringBuilder resultText =  new SpannableStringBuilder(originText);
        //设置文字大小
        AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan((int)textSize);
        resultText.setSpan(textSizeSpan,0,originText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (needUnderline) {
            //设置下划线
            UnderlineSpan span = new UnderlineSpan();
            resultText.setSpan(span, 0, originText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return resultText;

    }

    /**
     * Example: boldText("hi", 0) gives "BOLD_BEGIN_0hiBOLD_END_0". applyBoldSpans tries indices
     * from 0 upward and stops at the first missing one, so indices must start at 0 and have no
     * gaps.
     */
    public static String boldText(String str, int i) {
        return "BOLD_BEGIN_" + i + str + "BOLD_END_" + i;
    }

    public static SpannableStringBuilder applyBold(SpannableStringBuilder input) {
        // Bold markers only; the colour 0 has no effect because setColor is false.
        return applyBoldSpans(input, 0, false);
    }

    public static SpannableStringBuilder applyBoldWithColor(SpannableStringBuilder input, int color) {
        // Like applyBold, but each unwrapped region also gets a foreground colour span with the
        // given colour.
        return applyBoldSpans(input, color, true);
    }

    /**
     * Edits input in place and returns the same object. For each index i in turn, the whole marked
     * region is replaced by its inner text, and the spans are then set over the place where that
     * inner text now sits.
     */
    private static SpannableStringBuilder applyBoldSpans(SpannableStringBuilder input, int color, boolean setColor) {
        if (input == null) {
            return null;
        }

        int i = 0;
        while (true) {
            String boldStart = "BOLD_BEGIN_" + i;
            String boldEnd = "BOLD_END_" + i;
            // A new snapshot is taken on each pass because the previous replace shortened input
            // and moved every later offset.
            StringBuilder sb = new StringBuilder(input.toString());

            int start = sb.indexOf(boldStart);
            if (start == -1) {
                break;
            }

            int offset1 = start + boldStart.length();
            int end = sb.indexOf(boldEnd);
            if (end == -1) {
                break;
            }

            // Example: "xBOLD_BEGIN_0abBOLD_END_0" gives start 1, offset1 13 and end 15; after the
            // replace input is "xab" and the span runs from 1 to 15 - 13 + 1 = 3.
            input.replace(start, end + boldEnd.length(), sb.subSequence(offset1, end));
            // The emphasis comes from a named font family through TypefaceSpan, not from a bold
            // StyleSpan.
            TypefaceSpan bold = new TypefaceSpan("HwChinese-medium");
            input.setSpan(bold, start, end - offset1 + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (setColor) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                input.setSpan(foregroundColorSpan, start, end - offset1 + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i++;
        }
        return input;
    }

    public static String getLastChars(String text, int num) {
        return lastChars(text, num);
    }

    public static String getTail(String text, int num) {
        return lastChars(text, num);
    }

    /**
     * Returns the text after the last line separator, through substringAfterLastLineBreak.
     */
    public static String getLastWord(String src) {
        return substringAfterLastLineBreak(src);
    }
}
