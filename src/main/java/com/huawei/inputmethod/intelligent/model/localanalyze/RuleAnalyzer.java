/*
 * Turns input text into candidate words by running parsed rules, and analyzeRules tries each
 * RuleRes in order and returns the first non-empty result. For one rule, analyzeRule checks the
 * current dialog scene and the optional pre-rule, then walks the rule items, matching each one by
 * substring or by a whole-text regex. Regex capture groups are collected into a SparseArray keyed
 * by group index. analyzeItem builds the answers, either directly or through a word-segmentation
 * path for one special handler, and formatAnswer substitutes the captured groups into each
 * answer's text. Answers with a missing group value are dropped, and an empty result counts as no
 * match, so the next item or rule is tried.
 */
package com.huawei.inputmethod.intelligent.model.localanalyze;

import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.rule.Answer;
import com.huawei.inputmethod.intelligent.model.bean.rule.Condition;
import com.huawei.inputmethod.intelligent.model.bean.rule.RuleItem;
import com.huawei.inputmethod.intelligent.model.bean.rule.RuleRes;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.out.nlu.WordSegmentRequest;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * 规则引擎，负责执行规则，生成候选词
 *
 */
public class RuleAnalyzer {
    private RuleAnalyzer() {
    }

    /**
     * 分析规则列表
     *
     * @param text
     *            待分析文本
     * @param rules
     *            规则列表
     * @return 候选词列表
     */
    public static List<CandidateWord> analyzeRules(String text, List<RuleRes> rules) {
        // A null rule list also ends up here, which is what happens when the caller looks up a
        // group that was never registered.
        if (Tools.isEmptyList(rules) || TextUtils.isEmpty(text)) {
            Logger.logError("RuleAnalyzer", "rule list or text is empty, maybe your ruleGroup is error or undefined.");
            return null;
        }
        List<CandidateWord> list = null;
        // Rules are tried in list order, which is the order they were registered from rule.json,
        // and the first non-empty result wins. Because analyzeRule returns null rather than an
        // empty list, the final return is null whenever no rule produced candidates.
        for (RuleRes rule : rules) {
            list = analyzeRule(text, rule);
            if (!Tools.isEmptyList(list)) {
                Logger.logInfo("RuleAnalyzer", "rule analyze result from group: " + rule.getRuleGroup() + " and name: "
                        + rule.getRuleName());
                return list;
            }
        }
        return list;
    }

    private static List<CandidateWord> analyzeRule(String text, RuleRes res) {
        // A rule with dialog types applies only when the cached current scene is one of them. A
        // rule with no dialog types applies in any scene, even when no scene is set.
        if (!Tools.isEmptyList(res.getDialogTypes())) {
            if (TextUtils.isEmpty(SmartCandidateCache.getCurrentScene())) {
                Logger.logInfo("RuleAnalyzer", "analyze current dialog type is empty.");
                return null;
            }
            if (!res.getDialogTypes().contains(SmartCandidateCache.getCurrentScene())) {
                Logger.logInfo("RuleAnalyzer", "analyze current dialog type is invalid.");
                return null;
            }
        }

        // The pre-rule gates the whole rule: if it fails, none of the items are tried.
        if (res.getPreRule() != null && !matchCondition(text, res.getPreRule())) {
            return null;
        }

        List<CandidateWord> list = null;
        for (RuleItem item : res.getRules()) {
            Condition condition = item.getCondition();
            // A non-empty contain condition takes precedence over the pattern. A substring hit has
            // no capture groups, so the answers get an empty array and come out as their plain
            // text.
            if (!TextUtils.isEmpty(condition.getContain())) {
                if (text.contains(condition.getContain())) {
                    list = analyzeItem(new SparseArray<String>(), item);
                }
            } else if (condition.getMatchPattern() != null) {
                // 构建正则表达式对象
                Matcher matcher = condition.getMatchPattern().matcher(text);
                // matches() requires the whole text to fit the pattern, not just a part of it.
                if (!matcher.matches()) {
                    continue;
                }

                // 构建参数列表
                SparseArray<String> array = new SparseArray<>();
                if (!Tools.isEmptyList(item.getGroups())) {
                    array = extractGroups(matcher, item.getGroups());
                    // A rejected capture aborts the whole rule rather than just this item, so
                    // later items of the same rule are not tried.
                    if (array == null) {
                        Logger.logError("RuleAnalyzer", "match group error." + res.getRuleName());
                        return null;
                    }
                }

                // 构建应答列表
                list = analyzeItem(array, item);
            }

            // An empty answer list counts as no match, so the loop moves on to the next item.
            if (!Tools.isEmptyList(list)) {
                return list;
            }
        }
        return null;
    }

    /**
     * Unlike analyzeRule, this checks the pattern before contain. A condition with neither passes,
     * including one whose match key resolved to an empty regex during parsing.
     */
    private static boolean matchCondition(String text, Condition condition) {
        if (condition.getMatchPattern() != null) {
            return condition.getMatchPattern().matcher(text).matches();
        } else if (!TextUtils.isEmpty(condition.getContain())) {
            return text.contains(condition.getContain());
        }
        return true;
    }

    private static SparseArray<String> extractGroups(Matcher matcher, List<Integer> groups) {
        SparseArray<String> array = new SparseArray<>();
        for (int index : groups) {
            // Indices past the pattern's group count are skipped without notice, so any answer
            // that refers to them later gets no value and is dropped.
            if (index > matcher.groupCount()) {
                continue;
            }

            // 从正则匹配对象中取出参数
            String group = matcher.group(index);
            // A group made only of whitespace, such as " ", rejects the match. An empty or
            // unmatched (null) group is still stored, and later it makes any answer that uses it
            // drop out in formatAnswer.
            if (!TextUtils.isEmpty(group) && TextUtils.isEmpty(group.trim())) {
                Logger.logInfo("RuleAnalyzer", "getGroupStr group " + index + " is empty.");
                return null;
            }
            array.put(index, group);
        }
        return array;
    }

    private static List<CandidateWord> analyzeItem(SparseArray<String> array, RuleItem item) {
        List<Answer> answers = item.getAnswers();
        if (answers == null) {
            Logger.logError("RuleAnalyzer", "lack answer definition.");
            return null;
        }

        // Only the handler named p_simpledoubt3 is supported; any other handler yields no
        // candidates for this item.
        if (item.isNeedSpecialHandle()) {
            String handler = item.getHandler();
            // 补充候选词特殊逻辑
            switch (handler) {
                case "p_simpledoubt3":
                    return analyzeSegmented(array, item.isRandom(), answers);
                default:
                    return null;
            }
        } else {
            return buildAnswers(array, item.isRandom(), answers);
        }
    }

    /**
     * Chooses which captured group fills each of the first two answers, then formats them like a
     * normal item. It writes the groups into the rule's own Answer objects, so each call
     * overwrites the previous choice, and it needs at least two answers.
     */
    private static List<CandidateWord> analyzeSegmented(SparseArray<String> array, boolean isRandom,
            List<Answer> answers) {
        if (array == null) {
            return null;
        }

        // 第一组长度为2时不需要分词
        if (array.get(1) != null && array.get(1).length() == 2) {
            // When group 1 is two characters long, the first answer uses group 1 and the second
            // formats group 2 followed by group 1, with no segmentation call.
            answers.get(0).setGroups(Collections.singletonList(1));
            answers.get(1).setGroups(Arrays.asList(2, 1));
        } else {
            StringBuilder builder = new StringBuilder(16);
            int size = array.size();
            // SparseArray keeps its keys in ascending order, so the captured groups are joined in
            // group-index order to form the text sent for segmentation.
            for (int i = 0; i < size; i++) {
                builder.append(array.valueAt(i));
            }
            List<String> list = NluWrapper.getWordSegment(new WordSegmentRequest(builder.toString()));
            if (Tools.isEmptyList(list)) {
                Logger.logWarn("RuleAnalyzer", "have no word segment response.");
                return null;
            } else {
                // 只分出一个词或分词结果包含第三组时，使用第三组
                if (list.size() == 1 || list.contains(array.get(3))) {
                    // Group 3 replaces group 1 when segmentation finds a single word or returns
                    // group 3's text as one of its words. Any other segmentation falls back to
                    // group 1 as in the two-character case.
                    answers.get(0).setGroups(Collections.singletonList(3));
                    answers.get(1).setGroups(Arrays.asList(2, 3));
                } else {
                    answers.get(0).setGroups(Collections.singletonList(1));
                    answers.get(1).setGroups(Arrays.asList(2, 1));
                }
            }
        }
        return buildAnswers(array, isRandom, answers);
    }

    private static List<CandidateWord> buildAnswers(SparseArray<String> array, boolean isRandom,
            List<Answer> answers) {
        List<CandidateWord> list = new ArrayList<>(10);
        int size = answers.size();
        // With random answers, exactly one answer is picked uniformly. A single-answer list takes
        // the else branch, which gives the same single candidate.
        if (isRandom && 1 != size) {
            SecureRandom rand = new SecureRandom();
            int index = rand.nextInt(size);
            Logger.logDebug("RuleAnalyzer", "getAnswerDefault random index : " + index);
            addAnswer(array, list, answers.get(index));
        } else {
            for (Answer answer : answers) {
                addAnswer(array, list, answer);
            }
        }
        return list;
    }

    private static void addAnswer(SparseArray<String> array, List<CandidateWord> list, Answer answer) {
        String value = formatAnswer(answer, array);
        // Answers that format to null or empty are skipped, so the result may be shorter than the
        // answer list, or empty.
        if (!TextUtils.isEmpty(value)) {
            list.add(new CandidateWord(value));
        }
    }

    private static String formatAnswer(Answer answer, SparseArray<String> array) {
        List<Integer> groups = answer.getGroups();
        // With no groups or no captured values, the answer text is used as-is without
        // String.format, so any format specifiers in it stay literal.
        if (Tools.isEmptyList(groups) || array == null || array.size() == 0) {
            return answer.getText();
        }
        int size = groups.size();
        String[] params = new String[size];
        for (int index = 0; index < size; index++) {
            int group = groups.get(index);
            String param = array.get(group);
            // One missing group drops the whole answer instead of printing a blank.
            if (TextUtils.isEmpty(param)) {
                return null;
            }
            params[index] = param;
        }
        // Values are passed in the answer's group order, not in index order. For example, text
        // "%s, %s" with groups [2, 1] and captures {1: "a", 2: "b"} gives "b, a".
        return String.format(Locale.ENGLISH, answer.getText(), params);
    }
}
