/*
 * One result of a user profile field as a list of string values; the setter and getter hand over
 * the same list object.
 */
package com.huawei.inputmethod.intelligent.model.out.userprofile;

import java.util.List;

/**
 * 用户画像字段的一条结果
 *
 */
public class UserProfileResult {
    private List<String> values;

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
