/*
 * Regex and word-list checks that classify input text for the input method: extracting leading or
 * trailing phrases and account-like tokens, and recognising e-mail, phone, username, digit-code
 * and verification text. Most methods are independent and null-safe, returning false or null on
 * empty input. isAccountLike ties the username, e-mail and phone checks together and is used both
 * to keep tokens in extractAccounts and to override isValidCandidateText.
 * removeLowScoreCommonWords filters candidate lists against a fixed common-word list and a
 * probability cutoff.
 */
package com.huawei.inputmethod.intelligent.util;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Statis util
 *
 */
public final class StatisUtil {
    // 句首词组
    private static final Pattern leadingPhrasePattern = Pattern.compile("^[^,.;!? \uff0c\u3002\uff1b\uff01\uff1f\n]{2,}");
    // 句尾词组
    private static final Pattern trailingPhrasePattern = Pattern.compile("[^,;!? \uff0c\u3002\uff1b\uff01\uff1f\n]+$");
    /**
     * Needs at least six characters: one letter or digit, four or more account characters, then
     * one letter or digit.
     */
    private static final Pattern englishAccountPattern = Pattern.compile("[a-zA-Z0-9][[a-zA-Z0-9]-_+.@]{4,}[a-zA-Z0-9]");
    // 句尾账号
    private static final Pattern trailingAccountPattern = Pattern.compile("[a-zA-Z0-9][[a-zA-Z0-9]-_+.@]{2,36}\\z");
    /**
     * Same shape as the trailing account pattern but with a single character as the minimum, used
     * when the editor is an account field.
     */
    private static final Pattern trailingOptionalAccountPattern = Pattern.compile("[a-zA-Z0-9][[a-zA-Z0-9]-_+.@]{0,36}\\z");
    // 句尾单个字母和数字和 . 下划线 - +
    private static final Pattern trailingSymbolPattern = Pattern.compile("[[a-zA-Z0-9]-_+.]$");
    // 用户名文本
    private static final Pattern usernamePattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{4,15}$");
    // 邮箱
    private static final Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9]+([-+.][a-zA-Z0-9]+)*@(163.com|126.com|qq.com|sina.com|sogou.com|sohu.com|yeah.net|live.com|live.cn|tom.com|msn.com|hotmail.com|vendor.example|yahoo.com|gmail.com|263.net)");
    // 手机
    private static final Pattern mobilePhonePattern = Pattern.compile("^1(3[0-9]|4[5-9]|5[0-35-9]|6[25-7]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$");
    // 固话
    private static final Pattern landlinePhonePattern = Pattern.compile("^(0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})(\\-[0-9]{1,4})?$");

    private static final Pattern nonChinesePattern = Pattern.compile("[^\u4e00-\u9fa5]");
    private static final Pattern underscorePattern = Pattern.compile("[_]");
    // Unicode classes, as on Android: CJK letters are word characters
    private static final Pattern nonWordPattern = Pattern.compile("\\W", Pattern.UNICODE_CHARACTER_CLASS);
    /**
     * Candidates whose text is in this list survive removeLowScoreCommonWords whatever their
     * probability.
     */
    private static final List<String> commonWords = Arrays.asList("\u597d\u7684", "\u55ef\u55ef", "\u5475\u5475",
            "\u8001\u5a46", "\u4eca\u5929", "\u8001\u516c", "\u660e\u5929", "\u6ca1\u6709", "\u6211\u4eec",
            "\u597d\u5427", "\u4f60\u597d", "\u6ca1\u4e8b", "\u54c8\u54c8", "\u73b0\u5728", "\u4eb2\u7231\u7684",
            "\u5b9d\u8d1d", "\u4f60\u4eec", "\u600e\u4e48", "\u54e6\u54e6", "\u6536\u5230", "\u563f\u563f",
            "\u8c22\u8c22", "\u5982\u679c", "\u4e0d\u597d\u610f\u601d", "\u4e0b\u5348", "\u77e5\u9053\u4e86",
            "\u6628\u5929", "\u665a\u4e0a", "\u4e0d\u8981", "\u5bf9\u4e0d\u8d77", "\u60a8\u597d", "\u4ec0\u4e48",
            "\u662f\u7684", "\u4e3a\u4ec0\u4e48", "\u4eb2\u7231", "\u4e0d\u662f", "\u662f\u554a", "\u4e0d\u77e5\u9053",
            "\u8fd9\u4e2a", "\u6069\u6069", "\u5988\u5988", "\u5c0a\u656c", "\u4ee5\u540e", "\u521a\u624d",
            "\u597d\u561b", "\u8fd8\u6709", "\u53ef\u4ee5", "\u77e5\u9053", "\u5269\u4f59", "\u600e\u4e48\u4e86",
            "\u7238\u7238", "\u5144\u5f1f", "\u5c31\u662f", "\u56de\u6765", "\u4ed6\u4eec", "\u8001\u5e08",
            "\u5ab3\u5987", "\u90a3\u4e2a", "\u4e0d\u884c", "\u4eca\u665a", "\u597d\u4e86", "\u4e2d\u5348",
            "\u7f8e\u5973", "\u54e5\u54e5", "\u4e0d\u7528", "\u5403\u4e86", "\u56e0\u4e3a", "\u665a\u5b89",
            "\u54ce\u5440", "\u6ca1\u6709\u554a", "\u7b97\u4e86", "\u6628\u665a", "\u521a\u521a", "\u59d0\u59d0",
            "\u513f\u5b50", "\u4e00\u4f1a", "\u54c8\u54c8\u54c8", "\u9886\u5bfc", "\u5176\u5b9e", "\u4e0d\u7528\u4e86",
            "\u624b\u673a", "\u6211\u77e5\u9053", "\u771f\u7684", "\u9ebb\u70e6", "\u53ef\u662f", "\u6536\u5230\u4e86",
            "\u4eba\u5bb6", "\u563b\u563b", "\u4f7f\u7528", "\u4e00\u4e2a", "\u5b9d\u5b9d", "\u8bb0\u5f97",
            "\u53cd\u6b63", "\u53ef\u80fd", "\u6240\u4ee5", "\u5230\u4e86", "\u5927\u54e5", "\u8bf7\u95ee",
            "\u5728\u5e72\u561b", "\u8001\u5927");

    private static final Pattern endsWithChinesePattern = Pattern.compile("[\u4e00-\u9fa5]$");
    private static final Pattern endsWithDigitPattern = Pattern.compile("[0-9]$");

    private static final Pattern verificationKeywordPattern = Pattern.compile("\u9a8c\u8bc1\u7801|\u6821\u9a8c\u7801|\u5bc6\u7801|\u52a8\u6001");
    /**
     * Used with matches(), so only a whole string of four to six digits qualifies, e.g. "1234" is
     * true and "123" or "12345a" is false.
     */
    private static final Pattern digitCodePattern = Pattern.compile("\\d{4,6}");

    private StatisUtil() {
    }

    /**
     * Returns the run of non-separator characters at the end, e.g. "ok, see you" gives "you"; text
     * ending in a separator such as "hi!" gives null.
     */
    public static String extractTrailingText(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = trailingPhrasePattern.matcher(text);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return null;
    }

    /**
     * extract accounts
     */
    public static List<String> extractAccounts(String input) {
        // Empty input gives null, while input with no qualifying token gives an empty list.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        List<String> accounts = new ArrayList<>(10);
        Matcher matcher = englishAccountPattern.matcher(input);
        // Each long alphanumeric run is kept only if it also looks like a username, e-mail or
        // phone number.
        while (matcher.find()) {
            String group = matcher.group();
            if (isAccountLike(group)) {
                accounts.add(group);
            }
        }
        return accounts;
    }

    /**
     * Takes the leading run of two or more non-separator characters, then discards anything longer
     * than six, e.g. "hello,world" gives "hello" and "goodmorning" gives null.
     */
    public static String getLeadingPhrase(String input) {
        if (!TextUtils.isEmpty(input)) {
            Matcher matcher = leadingPhrasePattern.matcher(input);
            if (matcher.find()) {
                input = matcher.group();
            }
        }
        // When no leading run is found the original input is judged instead, and empty or null
        // input is returned unchanged.
        return !TextUtils.isEmpty(input) && input.length() > 6 ? null : input;
    }

    /**
     * Judgment of mailbox
     */
    public static boolean isEmail(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = emailPattern.matcher(text);
            // matches() requires the whole text to be the address, so trailing text after the
            // domain makes it false.
            return matcher.matches();
        }
        return false;
    }

    /**
     * Whether the text ends with a Chinese character
     */
    public static boolean endsWithChinese(String text) {
        // Only the part after the last line break, as returned by matchAfterNormalize, is checked.
        return matchAfterNormalize(text, endsWithChinesePattern);
    }

    public static boolean endsWithDigit(String text) {
        return matchAfterNormalize(text, endsWithDigitPattern);
    }

    /**
     * True only for non-empty text with no character outside the CJK range.
     */
    public static boolean isAllChinese(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = nonChinesePattern.matcher(text);
            return !matcher.find();
        }
        return false;
    }

    /**
     * Determines whether it is an invalid candidate
     */
    public static boolean isValidCandidateText(String candidateText) {
        if (TextUtils.isEmpty(candidateText)) {
            return false;
        }

        // Starts true if the text has an underscore or any non-word character under Unicode rules;
        // two overrides below can reset it.
        boolean retVal = false;
        retVal = underscorePattern.matcher(candidateText).find();

        if (nonWordPattern.matcher(candidateText).find()) {
            retVal = true;
        }
        // Text that is exactly one of four bracket pairs around one to four CJK ideographs is
        // reset to false.
        Matcher matcher0 = Pattern.compile("\\\u300a[\u4e00-\u9fa5]{1,4}\\\u300b").matcher(candidateText);
        Matcher matcher1 = Pattern.compile("\\\u3010[\u4e00-\u9fa5]{1,4}\\\u3011").matcher(candidateText);
        Matcher matcher2 = Pattern.compile("\\\u3016[\u4e00-\u9fa5]{1,4}\\\u3017").matcher(candidateText);
        Matcher matcher3 = Pattern.compile("\\\u300e[\u4e00-\u9fa5]{1,4}\\\u300f").matcher(candidateText);
        if (matcher0.matches() || matcher1.matches() || matcher2.matches() || matcher3.matches()) {
            retVal = false;
        }
        // Account-like text is also reset to false, even when it contains symbols such as @ or _.
        if (isAccountLike(candidateText)) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Verification code judgment
     */
    public static boolean isVerificationText(String text) {
        if (TextUtils.isEmpty(text)) {
            // Empty input counts as verification text, so callers treat it the same as text with a
            // keyword.
            return true;
        }
        Matcher matcher = verificationKeywordPattern.matcher(text);
        return matcher.find();
    }

    /**
     * Number verification
     */
    public static boolean isDigitCode(String candidateText) {
        if (TextUtils.isEmpty(candidateText)) {
            return false;
        }
        Matcher matcher = digitCodePattern.matcher(candidateText);
        return matcher.matches();
    }

    /**
     * Judgment of mobile phone or telephone
     */
    public static boolean isPhoneNumber(String text) {
        // True when either full-string pattern matches, e.g. mobile "13812345678" or landline
        // "010-62345678-12" with optional area code and extension.
        boolean retVal = false;
        if (!TextUtils.isEmpty(text)) {
            Matcher mobileMatcher = mobilePhonePattern.matcher(text);
            Matcher landlineMatcher = landlinePhonePattern.matcher(text);
            retVal = mobileMatcher.matches() || landlineMatcher.matches();
        }
        return retVal;
    }

    public static boolean isSymbolEnded(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = trailingSymbolPattern.matcher(text);
            // Uses find with an end-anchored pattern, so text ending in such a character is true.
            return matcher.find();
        }
        return false;
    }

    /**
     * Must start with a letter and be 5 to 16 characters of letters, digits or underscore, e.g.
     * "abc_1" is true and "ab1" is false.
     */
    public static boolean isUsername(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = usernamePattern.matcher(text);
            return matcher.matches();
        }
        return false;
    }

    public static boolean isEmptyOrEndsWithSpace(String text) {
        if (TextUtils.isEmpty(text)) {
            // Empty or null text is reported as true, the same as text ending in a space.
            return true;
        }
        return text.endsWith(" ");
    }

    private static boolean isAccountLike(String text) {
        // Combines the three full-string checks; used by extractAccounts to keep tokens and by
        // isValidCandidateText to reject them.
        return !TextUtils.isEmpty(text) && (isUsername(text) || isEmail(text) || isPhoneNumber(text));
    }

    public static String extractAccountTail(String context, EditorInfo editorInfo) {
        if (TextUtils.isEmpty(context)) {
            return null;
        }
        // By default the tail needs at least three characters, e.g. "at ab" gives null, but in an
        // account input field the looser pattern returns "ab".
        Pattern pattern = trailingAccountPattern;
        if (EditViewUtil.isAccountInput(editorInfo)) {
            pattern = trailingOptionalAccountPattern;
        }
        Matcher matcher = pattern.matcher(context);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public static void removeLowScoreCommonWords(List<CandidateWord> candidates) {
        if (Tools.isEmptyList(candidates)) {
            return;
        }
        // Uses the iterator's remove, so the list must support removal.
        Iterator<CandidateWord> iterator = candidates.iterator();
        while (iterator.hasNext()) {
            CandidateWord next = iterator.next();
            if (commonWords.contains(next.getText())) {
                continue;
            }
            // Entries not in the common list are removed when their probability is below 0.5; a
            // value of exactly 0.5 is kept.
            if (next.getProbability() < 0.5) {
                iterator.remove();
            }
        }
    }

    private static boolean matchAfterNormalize(String text, Pattern pattern) {
        // The pattern is run on the text after the last line break, and an empty result returns
        // false.
        text = TextUtil.substringAfterLastLineBreak(text);
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return pattern.matcher(text).find();
    }

    public static String getEmailInput(String context, EditorInfo editorInfo) {
        return extractAccountTail(context, editorInfo);
    }

    public static boolean isInvalidInput(String text) {
        return isEmptyOrEndsWithSpace(text);
    }

    public static boolean isSearchInput(String text) {
        return isEmptyOrEndsWithSpace(text);
    }
}
