/*
 * Read-only NLU result: a return code with its message, the recognized entities gathered in one
 * Entity object, and the list of intentions. Absent fields stay null, and an absent code stays 0.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu;

import com.huawei.inputmethod.intelligent.model.out.nlu.entity.Entity;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;

import java.util.List;

/**
 * NLU分析结果：返回码、实体及意图
 *
 */
public class NluResponse {
    private int code;
    private String message;
    private Entity entity;
    private List<Intention> intentions;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the JSON has no entity object.
     */
    public Entity getEntity() {
        return entity;
    }

    public List<Intention> getIntentions() {
        return intentions;
    }
}
