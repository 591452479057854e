/*
 * One rule resource: a name and group, a preRule Condition, the list of RuleItem entries and the
 * dialog type strings. All fields are plain references that stay null when not set, and getters
 * return them without copying.
 */
package com.huawei.inputmethod.intelligent.model.bean.rule;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * @Description：规则
 *
 */
@KeepNotProguard
public class RuleRes {
    private List<String> dialogTypes; // 弹框类型
    private String ruleGroup; // 规则组
    private String ruleName; // 规则名
    /**
     * A single Condition, while rules holds many RuleItem entries; either may be null when the
     * source omits it.
     */
    private Condition preRule; // 前置条件
    private List<RuleItem> rules; // 规则列表

    public List<String> getDialogTypes() {
        return this.dialogTypes;
    }

    public Condition getPreRule() {
        return this.preRule;
    }

    public String getRuleGroup() {
        return this.ruleGroup;
    }

    public String getRuleName() {
        return this.ruleName;
    }

    public List<RuleItem> getRules() {
        return this.rules;
    }

    public void setDialogTypes(List<String> dialogTypes) {
        this.dialogTypes = dialogTypes;
    }

    public void setPreRule(Condition preRule) {
        this.preRule = preRule;
    }

    public void setRuleGroup(String ruleGroup) {
        this.ruleGroup = ruleGroup;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRules(List<RuleItem> rules) {
        this.rules = rules;
    }
}
