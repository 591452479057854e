/*
 * Produces rule-based candidates for text that has no sensitive word or area. It tries the given
 * rule groups in order and stops at the first group that yields candidates.
 */
package com.huawei.inputmethod.intelligent.model.localanalyze;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

/**
 * 句法模型
 *
 */
public class SyntacticalAnalyze {
    private SyntacticalAnalyze() {
    }

    /**
     * 查询本地规则列表获取候选词
     *
     * @param text
     *            待分析文本
     * @param ruleGroups 规则组列表，按照组内的列表执行规则引擎
     * @return 候选词
     */
    public static List<CandidateWord> analyze(String text, List<String> ruleGroups) {

        if (SmartUtils.containsSensitiveWord(text) || SmartUtils.containsSensitiveArea(text)) {
            Logger.logDebug("SyntacticalAnalyze", "sensitive text, ignore.");
            return null;
        }

        long startTime = System.currentTimeMillis();
        List<CandidateWord> list = null;
        if (!Tools.isEmptyList(ruleGroups)) {
            for (String group : ruleGroups) {
                // A group missing from the parsed map gives a null list, which analyzeRules treats
                // as no match, so the loop moves on to the next group. A non-null result is always
                // non-empty.
                list = RuleAnalyzer.analyzeRules(text, RuleParser.getRulesByGroup().get(group));
                if (list != null) {
                    break;
                }
            }
        }
        // The logged time covers only the rule groups, because startTime is taken after the
        // sensitivity check.
        Logger.logDebug("SyntacticalAnalyze",
                "SyntacticalAnalyze use time: " + (System.currentTimeMillis() - startTime));
        return list;
    }
}
