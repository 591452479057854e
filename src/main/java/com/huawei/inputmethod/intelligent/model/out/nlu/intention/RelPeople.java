/*
 * Person linked to an intention, with a name and an int role code.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.intention;

/**
 * 相关人员：姓名及类型（如演员、导演）
 *
 */
public class RelPeople {
    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
