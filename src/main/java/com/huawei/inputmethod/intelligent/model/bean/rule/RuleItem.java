/*
 * Maps one rule from JSON with read-only getters. Nothing is checked here, so condition, lists and
 * handler are null when missing, and both flags default to false.
 */
package com.huawei.inputmethod.intelligent.model.bean.rule;

import com.google.gson.annotations.SerializedName;
import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * @Description：规则项：匹配条件、提取的匹配组、应答列表及特殊处理方式
 */
@KeepNotProguard
public class RuleItem {
    private Condition condition;
    private List<Integer> groups;
    private List<Answer> answers;

    /**
     * The JSON keys random and needSpecialHandle differ from the field names, so these annotations
     * keep the mapping.
     */
    @SerializedName("random")
    private boolean isRandom;

    @SerializedName("needSpecialHandle")
    private boolean isNeedSpecialHandle;

    private String handler;

    public Condition getCondition() {
        return this.condition;
    }

    public List<Integer> getGroups() {
        return this.groups;
    }

    public List<Answer> getAnswers() {
        return this.answers;
    }

    public boolean isRandom() {
        return this.isRandom;
    }

    public boolean isNeedSpecialHandle() {
        return this.isNeedSpecialHandle;
    }

    public String getHandler() {
        return this.handler;
    }
}
