/*
 * Holds a reply format string and the group numbers whose captured text fills it. setGroups lets
 * the groups be replaced after parsing, while the text stays as loaded.
 */
package com.huawei.inputmethod.intelligent.model.bean.rule;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * @Description：规则应答：文本（格式串）及填入格式串的匹配组序号
 */
@KeepNotProguard
public class Answer {
    private String text;
    private List<Integer> groups;

    public String getText() {
        return this.text;
    }

    public List<Integer> getGroups() {
        return this.groups;
    }

    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }
}
