/*
 * Suggests punctuation candidates for the text around the cursor and inserts them into the shared
 * candidate list. getCandidates runs two independent passes. The first looks at the last clause
 * before the cursor and matches greetings, question words, speech verbs, sentence particles,
 * wishes and "X不X" forms, yielding symbols such as "？", "！", "。" or "：“". The second finds an
 * unmatched bracket or odd quote on either side of the cursor and offers its partner. The instance
 * field state carries a placement mode from getPhraseSymbol to addSymbolCandidates, which reads it
 * and resets it within the same call.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NumberUtil;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 标点符号自动推荐
 */
public class PunctuationCandidate implements ICandidate {
    /**
     * 左标点符号
     */
    private static List<String> leftPunctuationMark =
            Arrays.asList("(", "（", "[", "【", "{", "｛", "《", "〈", "「", "『", "“", "‘");
    /**
     * 右标点符号
     */
    private static List<String> rightPunctuationMark =
            Arrays.asList(")", "）", "]", "】", "}", "｝", "》", "〉", "」", "』", "”", "’");

    // 提取文本片段的正则表达式
    private static final Pattern leadingPattern = Pattern.compile("[^，。！？、；：,.!?;:\\s]+$");
    // 疑问句正则表达式
    private static final Pattern questionPhrasePattern = Pattern.compile(
            ".*((咋(了|样了|样|办的|办|滴|的|回事|说的|说|整|过去|去|走|知道的|知道|弄|想的|想|玩|写|搞|用|没有|吃)?)" +
                    "|(怎么(了|样了|样|办的|办|说的|说|回事|做|看|能|过去|去|走|知道的|知道|弄|过|想的|想|玩|写|搞|用|没有|吃|这样|可能)?)" +
                    "|(哪(里有|里来的|里来|里|个|了|有|一天|天|些是|些对|些错|些|位|的|儿|来的|来|去|走)?)" +
                    "|(啥(时候([去来回走到要交睡]|开[始学]|结[束婚]|放假|回[家去来]|有空|过来)?|意思|事情?|样子?)?)" +
                    "|(几(天了|天|个人|个|点|年了|年|次|号了|号|张|百|千|晚|万|碗)?)" +
                    "|(什么(时候([去来回走到要交睡]|开[始学]|结[束婚]|放假|回[家去来]|有空|过来)?|意思|事情?|样[子的]?" +
                    "|[鬼话歌用车课病]|价[钱位]?|情况|地方|关系|感觉|问题|颜色|游戏|时间|原因|工作|名字|表情|电影|牌子|照片" +
                    "|办法|专业|手机|学校|活动|作业|逻辑)?)" +
                    "|(多少(钱了|钱的|钱|人|次了|次|个|分|天|年了|年|斤|级了|级|度|号|岁|遍|点|字|集|米|时间|张|名|来着|回|事情|事" +
                    "|页|倍|层|种|兆|卖)?)" +
                    "|(如何(做的|做|使用|用|看|设置|查看|查找|查|写)?)" +
                    "|(为什么(要走|要去|要|是我|是你|是他|是她|我|不|不能|不去|不来|不行|不理我|不说话|骗我|要说|这样)?)" +
                    "|(谁(的|说的|说|是|在|能|可以)?)" +
                    "|(怎样(的|了|做|用|写|说)?)" +
                    "|(难道(不是|是你|是她|是他)?)|没有)");
    // 结尾正则表达式
    private static final Pattern tailPattern = Pattern.compile(".*(了|的|吧|啊|呀|哦|嗯|呢|啦|哈|嘛|呗|哇)");
    // 祝福语正则表达式
    private static final Pattern wishPattern = Pattern.compile(
            ".*((谢谢|万事如意|幸福|心想事成|顺利|愉快|阖家欢乐|平平安安|抱歉|安全|对不起|快快乐乐|快乐|新气象|多谢|保重|大吉大利" +
                    "|谅解|好运|恭喜发财|一帆风顺|一路顺风|新年好|新年快乐|合家欢乐|合家幸福|二龙腾飞|三阳开泰|四季平安|五福临门|六六大顺|七星高照" +
                    "|八方来财|九九同心|十全十美|百事亨通|千事吉祥|步步高升|芝麻开花节节高|新年新气象|过年好|恭贺新禧|福寿安康|百花献瑞|丰稔年华|万事遂心" +
                    "|人寿年丰|鸿鹄得志|天下皆春|一元复始|万象更新|天增岁月|春满乾坤|桃李争春|惠风和畅|五谷丰登|四时如意|虎啸年丰|祥云捧日|吉斗临空|祥光满室).{0,0})");
    // 称呼正则表达式
    private static final Pattern salutationPattern =
            Pattern.compile(".*((呵呵|您好|你好|贵姓).{0,0})");
    // 默认状态
    private static final int DOUBLE_PUNCTUATION_STATE_DEFAULT = -1;
    // 疑问句处理状态
    private static final int DOUBLE_PUNCTUATION_STATE_QUEST = 0;
    // 结尾匹配处理状态
    private static final int DOUBLE_PUNCTUATION_STATE_QUOTE = 1;
    /**
     * Placement mode set while a phrase symbol is chosen and consumed right after by
     * addSymbolCandidates; it stays DEFAULT between calls because every non-default value is reset
     * when read.
     */
    private int state = DOUBLE_PUNCTUATION_STATE_DEFAULT;
    /**
     * Character class of all 24 bracket marks plus the ASCII double and single quote, used to pull
     * every pairing symbol out of a text in order.
     */
    private static String punctuationRegex = "[()（）\\[\\]【】{}｛｝《》〈〉「」『』“”‘’\"']";

    /**
     * 构造标点候选
     */
    PunctuationCandidate() {
        // Starts in the default mode so the first phrase symbol is inserted at the front.
        setState(DOUBLE_PUNCTUATION_STATE_DEFAULT);
    }

    /**
     * 配对标点推荐
     *
     * @param text textBeforeCursor
     * @param nextWord textAfterCursor
     * @return String
     */
    private static String findPairedSymbol(String text, String nextWord) {
        // Collects every pairing symbol before the cursor, then walks them from the cursor
        // backwards so the nearest open bracket is judged first.
        Pattern pattern = Pattern.compile(punctuationRegex);
        Matcher matcher = pattern.matcher(text);
        ArrayList<String> markList = new ArrayList<>(10);
        List<String> matchStrings = new ArrayList<>(10);
        while (matcher.find()) {
            matchStrings.add(matcher.group(0));
        }
        // otherText is the text after the cursor, so an opener whose closer already follows the
        // cursor is skipped; fullText is used only to count quotes.
        MatchSymbolText matchSymbolText = new MatchSymbolText(null, nextWord, text + nextWord);
        // Example: "(a(b)c" yields "(", "(", ")"; going backwards, ")" is recorded as pending, the
        // second "(" cancels it, and the first "(" has no partner, so ")" is returned.
        for (int i = matchStrings.size() - 1; i >= 0; i--) {
            matchSymbolText.setCurrentMatch(matchStrings.get(i));
            String punctuation =
                    resolveSymbol(matchSymbolText, rightPunctuationMark, leftPunctuationMark, markList);
            if (punctuation != null) {
                return punctuation;
            }
        }
        return null;
    }

    /**
     * 成对标点符号
     *
     * @param text textBeforeCursor
     * @param nextWord textAfterCursor
     * @return String
     */
    private static String getPunctuation(String text, String nextWord) {
        // Symbols before the cursor take priority; only when none of them needs a partner is the
        // text after the cursor examined.
        String punctuation = null;
        if (!TextUtils.isEmpty(text)) {
            punctuation = findPairedSymbol(text, nextWord);
        }
        if (punctuation != null) {
            return punctuation;
        } else if (!TextUtils.isEmpty(nextWord)) {
            // text may be empty here, in which case no opener can be found in it when checking for
            // an existing partner.
            return findPairAfterCursor(text, nextWord);
        }
        return punctuation;
    }

    /**
     * 光标之后配对标点
     *
     * @param text textBeforeCursor
     * @param nextWord textAfterCursor
     * @return String
     */
    private static String findPairAfterCursor(String text, String nextWord) {
        // Mirror of findPairedSymbol: scans the text after the cursor from left to right and looks
        // for a closer that has no opener, so the roles of the two mark lists are swapped.
        Pattern pattern = Pattern.compile(punctuationRegex);
        Matcher matcher = pattern.matcher(nextWord);
        ArrayList<String> markList = new ArrayList<>(10);
        List<String> matchStrings = new ArrayList<>(10);
        while (matcher.find()) {
            matchStrings.add(matcher.group(0));
        }
        // Here otherText is the text before the cursor, so an opener already typed there
        // suppresses the suggestion.
        MatchSymbolText matchSymbolText = new MatchSymbolText(null, text, text + nextWord);
        // Example: nextWord "a)b" with text "x" has ")" unmatched, and "(" is not in "x", so "("
        // is returned.
        for (String str : matchStrings) {
            matchSymbolText.setCurrentMatch(str);
            String punctuation =
                    resolveSymbol(matchSymbolText, leftPunctuationMark, rightPunctuationMark, markList);
            if (punctuation != null) {
                return punctuation;
            }
        }
        return null;
    }

    /**
     * 统计正则在文本中的匹配次数
     *
     * @param text 文本
     * @param regex 正则表达式
     * @return 匹配次数
     */
    private static int countMatches(String text, String regex) {
        // The symbol itself is used as the regex; for the two quote characters this matches them
        // literally.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * resolveSymbol
     *
     * @param matchSymbolText 当前匹配的文本
     * @param punctuationList 待推荐的配对符号列表
     * @param symbolList 当前匹配符号所在列表
     * @param toRemove 尚未配对的符号
     * @return String
     */
    private static String resolveSymbol(MatchSymbolText matchSymbolText, List<String> punctuationList,
            List<String> symbolList, List<String> toRemove) {
        String punctuation;
        // The symbol belongs to the side being resolved; its partner is taken from the other list
        // at the same index, since the two lists are aligned entry by entry.
        if (symbolList.contains(matchSymbolText.getCurrentMatch())) {
            int index = symbolList.indexOf(matchSymbolText.getCurrentMatch());
            // Guards against a symbol list longer than its partner list.
            if (punctuationList.size() <= index) {
                return null;
            }
            punctuation = punctuationList.get(index);
            // A partner already present on the other side of the cursor means this symbol is
            // closed there, so nothing is suggested for it.
            if (matchSymbolText.getOtherText() != null &&
                    matchSymbolText.getOtherText().contains(punctuation)) {
                return null;
            }
            // toRemove holds partners of symbols seen earlier in the scan; if the partner is
            // there, the two cancel out and the scan goes on.
            if (!toRemove.contains(punctuation)) {
                return punctuation;
            } else {
                // 已配对，移除
                toRemove.remove(punctuation);
            }
        } else if ((matchSymbolText.getCurrentMatch().equals("\"") ||
                matchSymbolText.getCurrentMatch().equals("\'")) &&
                NumberUtil.isOdd(countMatches(matchSymbolText.getFullText(),
                        matchSymbolText.getCurrentMatch()))) {
            // A straight quote is its own partner, so an odd count across the whole text means one
            // is unclosed and the same quote is suggested.
            return matchSymbolText.getCurrentMatch();
        } else {
            // Any other symbol, including a quote with an even count, is recorded as pending for a
            // later symbol in the scan to cancel.
            toRemove.add(matchSymbolText.getCurrentMatch());
        }
        return null;
    }

    /**
     * 末尾三个字符是否首尾相同且中间为指定符号
     *
     * @param text textBeforeCursor
     */
    private boolean isDoubledSymbol(String text) {
        // Detects an "X不X" or "X没X" ending, such as "好不好" or "有没有", which matchTrailingSymbol
        // turns into "？".
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int length = text.length();
        if (length < 3) {
            return false;
        }
        String secondToLastChar = String.valueOf(text.charAt(length - 2));
        if (!"不没".contains(secondToLastChar)) {
            return false;
        }
        String thirdToLastChar = String.valueOf(text.charAt(length - 3));
        String lastChar = String.valueOf(text.charAt(length - 1));
        // The second test rules out "不不不" and "没没没".
        return thirdToLastChar.equals(lastChar) && !thirdToLastChar.equals(secondToLastChar);
    }

    /**
     * Always returns false; candidates are delivered only by mutating candidateCache.
     */
    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateCache,
            DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (imeInfo == null) {
            Logger.logInfo("PunctuationCandidate", "getCandidates imeInfo is null.");
            return false;
        }
        String textBeforeCursor = imeInfo.getTextBeforeCursor();
        // The code treats the input text as the full field text whose first part is
        // textBeforeCursor.
        String textAfterCursor = imeInfo.getInputText();
        if (TextUtils.isEmpty(textAfterCursor)) {
            return false;
        }

        // 情况一：根据文本添加标点
        addSymbolCandidates(candidateCache, textBeforeCursor);

        // 情况二：推荐成对标点
        String nextWord = textAfterCursor;
        // Without text before the cursor, the whole input text is treated as lying after the
        // cursor.
        if (TextUtils.isEmpty(textBeforeCursor)) {
            Logger.logDebug("PunctuationCandidate", "textBeforeCursor is null.");
        } else {
            int postCursorLength = textBeforeCursor.length();
            // Example: textBeforeCursor "ab" and input text "ab)c" give nextWord ")c"; if the text
            // before the cursor is longer than the full text, nothing is taken as following it.
            if (postCursorLength <= textAfterCursor.length()) {
                nextWord = textAfterCursor.substring(postCursorLength);
            } else {
                Logger.logDebug("PunctuationCandidate", "textBeforeCursor length large than fullText.");
                nextWord = "";
            }
        }
        // The bracket pass runs even when the phrase pass already added symbols, so both kinds can
        // appear together.
        String punctuation = getPunctuation(textBeforeCursor, nextWord);
        addPunctuationCandidate(candidateCache, punctuation);
        return false;
    }

    /**
     * 根据末尾字符匹配符号
     *
     * @param text 文本片段
     * @return String
     */
    private String quoteSymbol(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        int length = text.length();
        // Suggests "：“" after a speech verb, e.g. "他说" or "写道", but not after the repeated "说说".
        String lastChar = String.valueOf(text.charAt(length - 1));
        if (length > 1) {
            String secondToLastChar = String.valueOf(text.charAt(length - 2));
            if ("说".equals(lastChar) && secondToLastChar.equals(lastChar)) {
                return null;
            }
        }
        if ("说道".contains(lastChar)) {
            return "：“";
        }
        return null;
    }

    /**
     * 祝福语匹配符号
     *
     * @param text textBeforeCursor
     * @return String
     */
    private String matchWishPhrase(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // group 1 is the wish phrase; the trailing empty quantifier adds nothing, so the whole
        // text must end with one of the listed words, e.g. "祝你新年快乐" gives "！".
        Matcher m = wishPattern.matcher(text);
        String wish = null;
        if (m.matches()) {
            wish = m.group(1);
        }
        if (TextUtils.isEmpty(wish)) {
            return null;
        }
        return "！";
    }

    /**
     * 根据文本获取要添加的标点符号
     *
     * @param text 输入字段
     * @return String
     */
    private String getPhraseSymbol(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // The text is first narrowed by two TextUtil helpers; everything below works only on what
        // they return.
        text = TextUtil.substringAfterLastLineBreak(text);
        text = TextUtil.lastChars(text, 20);

        String lastText = null;
        // find on a pattern anchored at the end returns the longest run after the last listed
        // punctuation or whitespace, e.g. "好，明天几点" gives "明天几点"; text ending in such a character
        // yields nothing.
        Matcher m = leadingPattern.matcher(text);
        if (m.find()) {
            lastText = m.group();
        }
        if (TextUtils.isEmpty(lastText)) {
            return null;
        }

        // The checks run in a fixed order and the first hit wins: greeting, question, speech verb,
        // then particles, wishes and "X不X".
        String greetingSymbol = getGreetingSymbol(lastText);
        if (!TextUtils.isEmpty(greetingSymbol)) {
            return greetingSymbol;
        }
        // Only a question puts the inserter into QUEST mode.
        String questionSymbol = matchQuestionPhrase(lastText);
        if (!TextUtils.isEmpty(questionSymbol)) {
            setState(DOUBLE_PUNCTUATION_STATE_QUEST);
            return questionSymbol;
        }

        String quoteSymbol = quoteSymbol(lastText);
        if (!TextUtils.isEmpty(quoteSymbol)) {
            return quoteSymbol;
        }
        // Zero means the whole clause is examined with no characters cut from its end.
        return matchTrailingSymbol(lastText, 0);
    }

    /**
     * 匹配疑问语气词推荐标点
     *
     * @param text textBeforeCursor
     * @return String
     */
    private String matchQuestionPhrase(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // matches needs the whole clause to fit, so it must end with one of the listed question
        // forms or "没有", e.g. "你去哪里" or "多少钱".
        Matcher match = questionPhrasePattern.matcher(text);
        if (match.matches()) {
            return "？";
        } else {
            return null;
        }
    }

    /**
     * 结尾匹配符号
     *
     * @param str 截取后的文本
     * @param repeatStr 完整文本片段
     * @return String
     */
    private String matchRepeatedSymbol(String str, String repeatStr) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(repeatStr)) {
            return null;
        }

        // repeatWord is the whole clause whenever it ends with one of the listed particles.
        Matcher matcher = tailPattern.matcher(str);
        String repeatWord = null;
        if (matcher.matches()) {
            repeatWord = matcher.group();
        }

        // The last character of the uncut clause decides the symbol: an exclamatory particle gives
        // "！", the other particles give "。" in QUOTE mode.
        String lastChar = String.valueOf(repeatStr.charAt(repeatStr.length() - 1));
        boolean isTail = "啊呀啦哇".contains(lastChar);

        // Example: "好的" gives "。" and QUOTE mode; "好啊" gives "！" with the mode unchanged.
        if (!TextUtils.isEmpty(repeatWord) && !isTail) {
            setState(DOUBLE_PUNCTUATION_STATE_QUOTE);
            return "。";
        } else if (!TextUtils.isEmpty(repeatWord)) {
            return "！";
        }
        return null;
    }

    /**
     * 根据文本添加标点候选
     *
     * @param candidateCache 推荐单词集合
     * @param text1 光标前文本
     */
    private void addSymbolCandidates(List<CandidateWord> candidateCache, String text1) {
        if (TextUtils.isEmpty(text1)) {
            return;
        }
        if (candidateCache == null) {
            return;
        }
        // Stops unless Tools.isFullMatch accepts the text.
        if (!Tools.isFullMatch(text1)) {
            return;
        }
        // state must be read only after this call, because getPhraseSymbol is what sets it.
        String symbolStr = getPhraseSymbol(text1);
        if (TextUtils.isEmpty(symbolStr)) {
            return;
        }
        int len = symbolStr.length();
        if (state == DOUBLE_PUNCTUATION_STATE_QUEST) {
            setState(DOUBLE_PUNCTUATION_STATE_DEFAULT);
            // 疑问句：符号逐个插入到最前
            for (int j = len - 1; j >= 0; j--) {
                // Inserting at index 0 from the last character back leaves the symbols in reading
                // order at the front, e.g. "：“" becomes "：" then "“".
                candidateCache.add(0, new CandidateWord(String.valueOf(symbolStr.charAt(j)), 0));
            }
        } else if (state == DOUBLE_PUNCTUATION_STATE_QUOTE) {
            setState(DOUBLE_PUNCTUATION_STATE_DEFAULT);
            // In QUOTE mode only the first character is inserted, just before the last existing
            // candidate for lists of one to five, at index 0 for an empty list, and at index 4
            // otherwise.
            int len1 = candidateCache.size();
            // 首个符号插入到靠后位置
            if (len1 < 6) {
                if (len1 >= 1) {
                    candidateCache.add(len1 - 1,
                            new CandidateWord(String.valueOf(symbolStr.charAt(0)), 0));
                } else {
                    candidateCache.add(len1, new CandidateWord(String.valueOf(symbolStr.charAt(0)), 0));
                }
            } else {
                candidateCache.add(4, new CandidateWord(String.valueOf(symbolStr.charAt(0)), 0));
            }
        } else {
            // Default mode, used for greetings, speech verbs, "！" and "X不X", places the symbols at
            // the front like a question.
            for (int j = len - 1; j >= 0; j--) {
                candidateCache.add(0, new CandidateWord(String.valueOf(symbolStr.charAt(j)), 0));
            }
        }
    }

    /**
     * matchTrailingSymbol
     *
     * @param txt 文本片段
     * @param currentCount 末尾截去的字符数
     * @return String
     */
    private String matchTrailingSymbol(String txt, int currentCount) {
        // currentCount is the number of characters to drop from the end before matching; a count
        // equal to or above the length yields nothing.
        if (TextUtils.isEmpty(txt)) {
            return null;
        }
        int length = txt.length();
        if (currentCount >= length) {
            return null;
        }
        // matchRepeatedSymbol gets both the cut clause and the whole clause, the latter only to
        // read its final character.
        String str = txt.substring(0, length - currentCount);
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String contentTail = matchRepeatedSymbol(str, txt);
        if (!TextUtils.isEmpty(contentTail)) {
            return contentTail;
        }
        contentTail = matchWishPhrase(str);
        if (!TextUtils.isEmpty(contentTail)) {
            return contentTail;
        }
        // The doubled-word check looks at the uncut clause.
        if (isDoubledSymbol(txt)) {
            return "？";
        }
        return null;
    }

    /**
     * Never claims a candidate for this source.
     */
    @Override
    public boolean shouldConsume(CandidateWord item) {
        return false;
    }

    /**
     * Default-word events are ignored.
     */
    @Override
    public void onDefaultWord(DefaultCandidateWord candidate) {
    }

    /**
     * Returns false for every selection.
     */
    @Override
    public boolean onSelect(CandidateWord item) {
        return false;
    }

    /**
     * 设置状态
     *
     * @param state values
     */
    private void setState(int state) {
        this.state = state;
    }

    /**
     * 称呼语匹配符号
     *
     * @param txt 文本
     * @return String
     */
    private String getGreetingSymbol(String txt) {
        String symbol = null;
        if (TextUtils.isEmpty(txt)) {
            return symbol;
        }
        // group 1 is the greeting word the clause ends with; without one no symbol is returned.
        Matcher matcher = salutationPattern.matcher(txt);
        String lastOfMatcher;
        if (matcher.matches()) {
            lastOfMatcher = matcher.group(1);
        } else {
            return symbol;
        }
        // The greeting words and the symbols below are paired by position.
        String[] strings =
                "呵呵|您好|你好|贵姓".split("\\|");
        int sizeOfSalutation = strings.length;
        int salutationIndex = -1;
        for (int i = 0; i < sizeOfSalutation; i++) {
            if (lastOfMatcher.equals(strings[i])) {
                salutationIndex = i;
                break;
            }
        }
        // Example: "您好" is at index 1 and gets "！", "呵呵" gets "～", "贵姓" gets "？".
        String[] symbolStrings = "～|！|！|？".split("\\|");
        int symbolLen = symbolStrings.length;
        if (salutationIndex >= 0 && salutationIndex < symbolLen) {
            symbol = symbolStrings[salutationIndex];
        }
        return symbol;
    }

    /**
     * 添加符号到候选词
     *
     * @param candidates 候选词
     * @param symbol 符号
     */
    private void addPunctuationCandidate(List<CandidateWord> candidates, String symbol) {
        // The bracket partner is placed at index 4, or appended when fewer than four candidates
        // exist, e.g. a list of two gets it at index 2.
        if (!TextUtils.isEmpty(symbol)) {
            CandidateWord candidateWord = new CandidateWord();
            candidateWord.setContent((CharSequence) symbol);
            candidateWord.setType(54);
            int position = candidates.size() < 4 ? candidates.size() : 4;
            candidates.add(position, candidateWord);
        }
    }

    /**
     * Text including matching symbols
     */
    private static class MatchSymbolText {
        /**
         * Concatenation of both sides of the cursor, used to count straight quotes.
         */
        private String fullText;
        private String otherText;
        private String currentMatch;

        /**
         * currentMatch starts as null and is set for each symbol before resolveSymbol reads it.
         */
        MatchSymbolText(String currentMatch, String otherText, String fullText) {
            this.currentMatch = currentMatch;
            this.otherText = otherText;
            this.fullText = fullText;
        }

        public void setCurrentMatch(String currentMatch) {
            this.currentMatch = currentMatch;
        }

        public String getFullText() {
            return fullText;
        }

        public String getCurrentMatch() {
            return currentMatch;
        }

        public String getOtherText() {
            return otherText;
        }
    }
}
