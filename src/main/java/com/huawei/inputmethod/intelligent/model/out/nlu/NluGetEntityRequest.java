/*
 * Immutable entity recognition request that pairs the text with the module string naming the
 * entity types wanted.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu;

/**
 * 实体识别请求：文本及要识别的实体类型（如location、time）
 *
 */
public class NluGetEntityRequest {
    private String text;
    private String module;

    public NluGetEntityRequest(String text, String module) {
        this.text = text;
        this.module = module;
    }

    public String getText() {
        return text;
    }

    public String getModule() {
        return module;
    }
}
