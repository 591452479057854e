/*
 * Holds a word and optional extra information. The no-argument constructor leaves both fields
 * null, which suits field-by-field JSON mapping.
 */
package com.huawei.inputmethod.intelligent.model.bean;

/**
 * 用户词：词语及其附加信息，以JSON列表形式交给引擎加载到类型词典
 */
public class BaseUserWord {
    private String word;
    private String extraInfo;

    public BaseUserWord() {
    }

    public BaseUserWord(String word) {
        this.word = word;
    }

    public BaseUserWord(String word, String extraInfo) {
        this.word = word;
        this.extraInfo = extraInfo;
    }

    public String getWord() {
        return word;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
