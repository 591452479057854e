/*
 * Top-level holder of the rule list: a single field of RuleRes entries, null until setRuleReses
 * runs and returned without copying.
 */
package com.huawei.inputmethod.intelligent.model.bean.rule;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * @Description：输入规则封装类
 *
 */
@KeepNotProguard
public class RuleWrapper {
    private List<RuleRes> ruleReses;

    public List<RuleRes> getRuleReses() {
        return this.ruleReses;
    }

    public void setRuleReses(List<RuleRes> ruleReses) {
        this.ruleReses = ruleReses;
    }
}
