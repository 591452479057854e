/*
 * Carries the name entities for a contact-query intent; Gson maps the JSON key name onto the names
 * list, which stays null when the key is absent.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.intention;

import com.google.gson.annotations.SerializedName;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.BaseEntity;

import java.util.List;

/**
 * 查询联系人属性
 *
 */
public class QueryContactsAttribute {
    @SerializedName("name")
    private List<BaseEntity> names;

    /**
     * <br>功能简述:  获取名字实体
     *
     * @return the names
     */
    public List<BaseEntity> getNames() {
        return names;
    }

    public void setNames(List<BaseEntity> names) {
        this.names = names;
    }
}
