/*
 * Stateless helpers for an input method. They offer regex tests and extractions over ASCII
 * letters, digits, apostrophes and CJK ideographs, and prefix scanners that stop at the first
 * character outside a given set. There is also a phone-keypad mapping from letters to digits and
 * small list utilities for CandidateWord candidates. Some patterns share one expression under
 * different names, so differently named methods can behave the same; toPinyinLetters sends each
 * letter through keyForLetter, and the prefix scanners share leadingCharPattern.
 */
package com.huawei.inputmethod.intelligent.util;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 功能描述: <br>
 * 工具处理类
*/
public final class Tools {
    /**
     * \p{Punct} in Java's default mode covers ASCII punctuation only.
     */
    private static final Pattern specialSymbolPatternA = Pattern.compile("\\p{Punct}");

    /**
     * Any character that is not an ASCII letter, digit or apostrophe.
     */
    private static final Pattern symbolPattern = Pattern.compile("[^A-Za-z0-9']");

    private static final Pattern letterPattern = Pattern.compile("[A-Za-z]+");

    /**
     * Runs of CJK unified ideographs in the range U+4E00 to U+9FA5.
     */
    private static final Pattern lastMatchPattern = Pattern.compile("[\\u4e00-\\u9fa5]+");

    /**
     * Same expression as lastMatchPattern.
     */
    private static final Pattern multiLetterPattern = Pattern.compile("[\\u4e00-\\u9fa5]+");

    private static final Pattern letterRunPattern = Pattern.compile("[A-Za-z0-9']+");

    /**
     * A single ideograph, used with find to test whether any ideograph occurs.
     */
    private static final Pattern tonePattern = Pattern.compile("[\\u4e00-\\u9fa5]");

    private static final Pattern digitPattern = Pattern.compile("[0-9]");

    /**
     * Captures the run of letters and apostrophes that ends the string.
     */
    private static final Pattern groupPattern = Pattern.compile("([A-Za-z']+)$");

    /**
     * Control, format, private-use and whitespace characters.
     */
    private static final Pattern specialSymbolPattern = Pattern.compile("[\\p{Cc}\\p{Cf}\\p{Co}\\s]");

    private static final Pattern specialCharPattern = Pattern.compile("[^A-Za-z]");

    /**
     * Runs of lowercase ASCII letters only.
     */
    private static final Pattern lettersPattern = Pattern.compile("[a-z]+");

    private static final Pattern keyPattern = Pattern.compile("[A-Z]");

    private static final Pattern leadingCharPattern = Pattern.compile("[^A-Za-z0-9']");

    /**
     * With matches(), this accepts any text whose last character is an ideograph, because [\s\S]*
     * takes everything before it.
     */
    private static final Pattern fullMatchPattern = Pattern.compile("[\\s\\S]*[\\u4e00-\\u9fa5]");

    private Tools() {
    }

    /**
     * 是否包含特殊符号
     *
     * @param input  input
     * @return boolean
     */
    public static boolean containsSpecialSymbol(String input) {
        // A plain space counts as a special symbol here, because whitespace is part of the
        // pattern.
        return (!TextUtils.isEmpty(input) ? specialSymbolPattern.matcher(input).find() : false);
    }

    /**
     * 判断词首是否为大写
     *
     * @param input      待处理的词
     * @return boolean
     */
    public static boolean isCapitalizedWord(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // True only when the first char is uppercase and no later one is: "Hello" passes, while
        // "HeLlo" and "hello" fail; later non-letters are allowed.
        if (Character.isUpperCase(input.charAt(0))) {
            for (char ch : input.substring(1).toCharArray()) {
                if (Character.isUpperCase(ch)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 以空白字符开头
     *
     * @param input      字符串
     * @return boolean
     */
    public static boolean startsWithSpace(String input) {
        // The first char is tested by trimming it, so any char at or below U+0020 counts as a
        // space.
        return (!TextUtils.isEmpty(input) ? (input.substring(0, 1).trim().isEmpty()) : false);
    }

    /**
     * 判断input开始四位字符串是否等于指定前缀
     *
     * @param input 输入字符串
     * @return boolean
     */
    public static boolean hasBlankPrefix4(String input) {
        // Needs exactly four spaces, not tabs. The equals works because String.subSequence returns
        // a String.
        return (!TextUtils.isEmpty(input) && input.length() >= 4)
                ? ("    ".equals(input.subSequence(0, 4))) : false;
    }

    /**
     * 验证词条长度
     *
     * @param input  原始词条
     * @return boolean
     */
    public static boolean isWordLength(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        int length = input.length();
        // Lengths from 2 to 8 inclusive, counted in UTF-16 chars.
        if (length >= 2 && length <= 8) {
            return true;
        }
        return false;
    }

    /**
     * 由字符串构建候选
     *
     * @param words      词
     * @return List<CandidateWord>
     */
    public static List<CandidateWord> toCandidateWords(String[] words) {
        List<CandidateWord> results = null;

        // A null or empty array gives null, not an empty list; null entries are skipped, so the
        // list can be shorter than the array.
        if (words == null || words.length == 0) {
            return results;
        }

        results = new ArrayList<>(words.length);
        for (String word : words) {
            if(word == null) {
                continue;
            }
            CandidateWord intelligentWord = new CandidateWord();
            intelligentWord.setContent((CharSequence) word);
            results.add(intelligentWord);
        }
        return results;
    }

    /**
     * 根据传入的拼音，输出拼音键盘按键符
     *
     * @param input      输入的拼音，非拼音全键盘的输入
     * @return 拼音键盘的场景下按键符
     */
    public static String toPinyinLetters(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // Locale.ENGLISH keeps case mapping free of locale rules such as the Turkish dotted i.
        String lowerInput = input.toLowerCase(Locale.ENGLISH);
        if (TextUtils.isEmpty(lowerInput)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(input.length());
        // Letters a to z become keypad digits, and every other char, digits and apostrophes
        // included, is copied as it is. Example: "ni'hao" gives "64'426".
        for (char ch : lowerInput.toCharArray()) {
            String letter = String.valueOf(ch);
            if (ch >= 'a' && ch <= 'z') {
                letter = keyForLetter(ch);
            }
            if (!TextUtils.isEmpty(letter)) {
                sb.append(letter);
            }
        }
        return sb.toString();
    }

    /**
     * 全匹配
     *
     * @param pattern  目标串
     * @return boolean
     */
    public static boolean isFullMatch(String pattern) {
        // True when the text ends in an ideograph; null or empty text gives false.
        return (!TextUtils.isEmpty(pattern)) ? (fullMatchPattern.matcher(pattern).matches())
                : false;
    }

    /**
     * 获取所有的字符串序列
     *
     * @param input      待匹配串
     * @return List<String>
     */
    public static List<String> findAllLetterRuns(String input) {
        // Collects runs of lowercase ASCII letters in order; "abCde1f" gives [ab, de, f].
        List<String> results = new ArrayList<>(10);

        if (!TextUtils.isEmpty(input)) {
            Matcher m = lettersPattern.matcher(input);
            while (m.find()) {
                results.add(m.group());
            }
        }
        return results;
    }

    /**
     * 获取所有匹配的字符串序列
     *
     * @param input      带待匹配串
     * @return List<String>
     */
    public static List<String> findAllMultiLetters(String input) {
        // Collects each run of consecutive ideographs; null or empty input gives an empty list.
        List<String> results = new ArrayList<>(10);

        if (!TextUtils.isEmpty(input)) {
            Matcher m = multiLetterPattern.matcher(input);
            while (m.find()) {
                results.add(m.group());
            }
        }
        return results;
    }

    /**
     * 处理执行正则表达式，返回第一个分组
     *
     * @param input      待处理字符串
     * @return String
     */
    public static String firstGroup(String input) {
        // Returns the run of letters and apostrophes that ends the string, or null when the string
        // ends in anything else; "hello wor'ld" gives "wor'ld".
        if (!TextUtils.isEmpty(input)) {
            Matcher matcher = groupPattern.matcher(input);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * 字符串须以空格结尾，去掉末尾空格后取第一个分组
     *
     * @param input      待处理字符串
     * @return String
     */
    public static String trailingGroup(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        int i = input.length();

        // At least one trailing space is required. After all trailing spaces are skipped, the text
        // before them goes to firstGroup: "ab cd  " gives "cd", and input made only of spaces
        // gives null.
        if (' ' != input.charAt(i - 1)) {
            return null;
        }

        // The scan starts at length - 2 because the last char is already known to be a space.
        for (i -= 2; i >= 0 && ' ' == input.charAt(i); --i) {
            ;
        }

        if (i >= 0) {
            return firstGroup(input.substring(0, i + 1));
        }
        return null;
    }

    /**
     * 获取所有的字符串序列
     *
     * @param input 待匹配串
     * @return List<String>
     */
    public static List<String> findAllLetterRunsF(String input) {
        // Runs of ASCII letters, digits and apostrophes; "it's 2 go!" gives [it's, 2, go].
        List<String> results = new ArrayList<>(10);
        if (!TextUtils.isEmpty(input)) {
            Matcher m = letterRunPattern.matcher(input);
            while (m.find()) {
                results.add(m.group());
            }
        }
        return results;
    }

    /**
     * 得到匹配字符的总数量
     *
     * @param input   输入字符
     * @return int
     */
    public static int countMatchChars(String input) {
        int count = 0;
        if (!TextUtils.isEmpty(input)) {
            // Adds up the lengths of those same runs, which counts the chars that are ASCII
            // letters, digits or apostrophes; "it's 2 go!" gives 4 + 1 + 2 = 7.
            Matcher m = letterRunPattern.matcher(input);
            while (m.find()) {
                count += m.group().length();
            }
        }
        return count;
    }

    /**
     * 得到最后一个匹配
     *
     * @param input   输入字符
     * @return String
     */
    public static String lastMatch(String input) {
        String lastMatch = null;

        if (!TextUtils.isEmpty(input)) {
            Matcher matcher = lastMatchPattern.matcher(input);
            // Each later match overwrites the earlier one, so the last ideograph run wins; with no
            // match the result stays null.
            while (matcher.find()) {
                lastMatch = matcher.group();
            }
        }
        return lastMatch;
    }

    /**
     * 截取特殊前缀串
     *
     * @param input   待处理的字符串
     * @return String
     */
    public static String leadingSpecialChars(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        StringBuilder sb = new StringBuilder(16);
        // Collects the prefix of chars outside ASCII letters, digits and apostrophe: "--ab" gives
        // "--", and text that starts with a letter gives an empty string. Only null or empty input
        // gives null.
        for (char ch : input.toCharArray()) {
            String letter = String.valueOf(ch);
            if (!leadingCharPattern.matcher(letter).find()) {
                break;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 返回由大写字母、数字或匹配字符组成的前缀，遇其它字符结束
     *
     * @param input   待处理的字符串
     * @return String
     */
    public static String leadingLettersOrDigits(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(input.length());
        // Uppercase letters and digits are accepted along with chars outside the letter, digit and
        // apostrophe set, so the scan stops at the first lowercase ASCII letter or apostrophe;
        // "AB-cd" gives "AB-".
        for (char ch : input.toCharArray()) {
            if (Character.isUpperCase(ch) || Character.isDigit(ch)) {
                sb.append(ch);
                continue;
            }

            String letter = String.valueOf(ch);
            if (!leadingCharPattern.matcher(letter).find()) {
                break;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 得到前缀i/u/v字符
     *
     * @param input   待处理的字符串
     * @return String
     */
    public static String extractUviPrefix(String input) {
        StringBuilder sb = new StringBuilder(16);
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Takes the leading run of lowercase i, u and v only; "uvia" gives "uvi", and null or
        // empty input gives null.
        for (char ch : input.toCharArray()) {
            if (!isIuvChar(ch)) {
                break;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 得到前缀下列中的字符
     * uUiIvV
     * @param input   待处理的字符串
     * @return String
     */
    public static String leadingAlnumChars(String input) {
        StringBuilder sb = new StringBuilder(16);
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Accepts what leadingLettersOrDigits accepts plus lowercase i, u and v, and uppercase I,
        // U and V pass the uppercase test. The scan stops at any other lowercase ASCII letter or
        // an apostrophe, so "iAb" gives "iA".
        for (char ch : input.toCharArray()) {
            // 分隔iuv
            if (isIuvChar(ch)) {
                sb.append(ch);
                continue;
            }

            // 非分隔符，判断大写、数字，分拆
            if (Character.isUpperCase(ch) || Character.isDigit(ch)) {
                sb.append(ch);
                continue;
            }

            String letter = String.valueOf(ch);
            if (!leadingCharPattern.matcher(letter).find()) {
                break;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 得到大写Or数字前面的前缀串
     *
     * @param input   待处理的字符串
     * @return String
     */
    public static String prefixBeforeUpperOrDigit(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        int i = 0;
        // i counts the chars before the first uppercase letter or digit; if there is none, the
        // whole input comes back. "abC1" gives "ab".
        for (char ch : input.toCharArray()) {
            if (Character.isUpperCase(ch) || Character.isDigit(ch)) {
                break;
            }
            ++i;
        }

        return input.substring(0, i);
    }

    /**
     * 得到大写字母前面的前缀串
     *
     * @param input   待处理的字符串
     * @return String
     */
    public static String prefixBeforeUpper(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        int i = 0;
        // Same as above but only uppercase letters stop the scan; "ab1Cd" gives "ab1".
        for (char ch : input.toCharArray()) {
            if (Character.isUpperCase(ch)) {
                break;
            }
            ++i;
        }

        return input.substring(0, i);
    }

    /**
     * 是否完全匹配
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean matchesLetterPattern(String input) {
        // matches() needs the whole string to be ASCII letters.
        return (!TextUtils.isEmpty(input)) ? (letterPattern.matcher(input).matches()) : false;
    }

    /**
     * 是否完全匹配
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean matchesMultiLetterPattern(String input) {
        // The whole string must be ideographs.
        return (!TextUtils.isEmpty(input)) ? (multiLetterPattern.matcher(input).matches()) : false;
    }

    /**
     * 是否没有其它字符
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean hasNoSpecialChar(String input) {
        // True only for non-empty strings made entirely of ASCII letters.
        return (!TextUtils.isEmpty(input)) ? (!specialCharPattern.matcher(input).find()) : false;
    }

    /**
     * 是否没有大写
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean hasNoUpperCase(String input) {
        // Empty input gives false even though it has no uppercase letters.
        return (!TextUtils.isEmpty(input)) ? (countUpperCase(input) == 0) : false;
    }

    /**
     * 是否包含特殊符号
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean containsSpecialSymbolA(String input) {
        return (!TextUtils.isEmpty(input)) ? specialSymbolPatternA.matcher(input).find() : false;
    }

    /**
     * 是否包含声调
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean containsTone(String input) {
        // True when at least one ideograph appears.
        return (TextUtils.isEmpty(input)) ? false : tonePattern.matcher(input).find();
    }

    /**
     * 是否包含一个数字
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean containsDigit(String input) {
        return (!TextUtils.isEmpty(input)) ? digitPattern.matcher(input).find() : false;
    }

    /**
     * 是否包含特殊字符串
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean containsKey(String input) {
        // True when any ASCII uppercase letter appears.
        return (!TextUtils.isEmpty(input)) ? keyPattern.matcher(input).find() : false;
    }

    /**
     * 是否符号或标点
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean containsSymbol(String input) {
        // True when any char is outside ASCII letters, digits and apostrophe, so a space counts.
        return (!TextUtils.isEmpty(input)) ? symbolPattern.matcher(input).find() : false;
    }

    /**
     * 是否大小写混合
     *
     * @param input   输入字符串
     * @return boolean
     */
    public static boolean isMixedCase(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        int allCount = input.length();
        // Needs at least two chars, with some but not all of them uppercase. A single uppercase
        // char is rejected only when it is the first char, so "Hello" is false while "hEllo" and
        // "HeLlo" are true. Non-letters count toward allCount, so "A1" is false.
        if (allCount >= 2) {
            int uppercaseCount = 0;
            for (char ch : input.toCharArray()) {
                if (Character.isUpperCase(ch)) {
                    ++uppercaseCount;
                }
            }
            if (uppercaseCount > 0 && uppercaseCount < allCount) {
                return uppercaseCount != 1 || !Character.isUpperCase(input.charAt(0));
            }
        }
        return false;
    }

    /**
     * 是否为空
     *
     * @param map map对象
     * @return boolean
     */
    public static boolean isEmptyMap(Map<? extends Object, ? extends Object> map) {
        return (map == null) ? true : (map.isEmpty());
    }

    /**
     * 是否为空
     *
     * @param list list对象
     * @return boolean
     */
    public static boolean isEmptyList(List<?> list) {
        return (list == null) ? true : (list.isEmpty());
    }

    /**
     * 得到大写个数
     *
     * @param input   输入字符串
     * @return int
     */
    public static int countUpperCase(String input) {
        if (TextUtils.isEmpty(input)) {
            return 0;
        }
        int result = 0;
        for (char ch : input.toCharArray()) {
            // Character.isUpperCase also counts non-ASCII uppercase letters.
            if (Character.isUpperCase(ch)) {
                ++result;
            }
        }
        return result;
    }

    /**
     * 获取字母对应的按键，根据手机键盘的映射
     *
     * @param input   输入字符
     * @return String
     */
    public static String keyForLetter(char input) {
        String s = String.valueOf(input);
        // Standard phone keypad groups. The char is lowercased first, so 'K' gives "5"; anything
        // outside a to z gives an empty string.
        if ("abc".contains(s.toLowerCase(Locale.ENGLISH))) {
            return "2";
        }
        if ("def".contains(s.toLowerCase(Locale.ENGLISH))) {
            return "3";
        }
        if ("ghi".contains(s.toLowerCase(Locale.ENGLISH))) {
            return "4";
        }
        if ("jkl".contains(s.toLowerCase(Locale.ENGLISH))) {
            return "5";
        }
        if ("mno".contains(s.toLowerCase(Locale.ENGLISH))) {
            return "6";
        }
        if ("pqrs".contains(s.toLowerCase(Locale.ENGLISH))) {
            return "7";
        }
        if ("tuv".contains(s.toLowerCase(Locale.ENGLISH))) {
            return "8";
        }
        if ("wxyz".contains(s.toLowerCase(Locale.ENGLISH))) {
            return "9";
        }
        return "";
    }

    /**
     * 借助CandidateWord的displayText属性获取候选词
     *
     * @param candidateWord  原始数据
     * @return {@link String}
     */
    public static String getDisplayText(CandidateWord candidateWord) {
        if (null != candidateWord) {
            String displayText = candidateWord.getDisplayText();
            // Falls back to the content when displayText is null or empty.
            return TextUtils.isEmpty(displayText) ? candidateWord.getContent().toString() : displayText;
        }

        Logger.logInfo("Tools", "getDisplayText candidateWord is null.");
        return null;
    }

    /**
     * 添加候选词
     *
     * @param candidate 待添加的候选词
     * @param candidates 候选词列表
     */
    public static void addCandidate(CandidateWord candidate, List<CandidateWord> candidates) {
        // Skips the add when the list already holds an equal candidate, as judged by
        // CandidateWord's equals; only a candidate that is added gets its timestamp set.
        if (null != candidates && !candidates.contains(candidate)) {
            candidate.setTimestamp(System.currentTimeMillis());
            candidates.add(candidate);
        }
    }

    /**
     * 合并新的数据项
     *
     * @param originData 原始联想词候选列表
     * @param newData 新的联想词列表
     */
    public static void mergeCandidates(List<CandidateWord> originData, List<CandidateWord> newData) {
        if (originData == null) {
            return;
        }

        if (isEmptyList(newData)) {
            return;
        }

        // 去掉相同的数据，并保持不变保持在数据列表的最后
        newData.removeAll(originData);
        originData.addAll(newData);
    }

    /**
     * 是否为空
     *
     * @param collection 集合
     * @return boolean
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 是否全部为大写字母
     *
     * @param input 输入字符串
     * @return boolean
     */
    public static boolean isAllUpperCase(String input) {
        // Every char must be an ASCII letter and every one uppercase: "ABC" passes, "AB1" and
        // "AbC" fail.
        return !TextUtils.isEmpty(input) && letterPattern.matcher(input).matches()
                && countUpperCase(input) == input.length();
    }

    /**
     * 是否为英文（字母、空格和撇号）
     *
     * @param input 输入字符串
     * @return boolean
     */
    public static boolean isEnglish(String input) {
        // Strings made only of spaces or apostrophes also pass, for example "' '".
        return !TextUtils.isEmpty(input) && input.matches("[A-Za-z' ]+");
    }

    /**
     * 是否为电话号码
     *
     * @param input 输入字符串
     * @return boolean
     */
    public static boolean isPhoneNumber(String input) {
        return StatisUtil.isPhoneNumber(input);
    }

    /**
     * 是否为字母i或u或v
     *
     * @param input   字符
     * @return boolean
     */
    private static boolean isIuvChar(char input) {
        // Only the lowercase forms match.
        return 'i' == input || 'u' == input || 'v' == input;
    }
}
