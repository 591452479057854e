/*
 * Holds the matched source text of an extracted entity and its character offset; LocationEntity
 * and TimeEntity extend it, and Entity uses it directly for several kinds.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.entity;

/**
 * 实体基类
 *
 */
public class BaseEntity {
    private String oriText;
    private int charOffset;

    /**
     * 获得实体的偏移量
     *
     * @return the charOffset
     */
    public int getCharOffset() {
        return charOffset;
    }

    /**
     * 获得实体名称
     *
     * @return the oriText
     */
    public String getOriText() {
        return oriText;
    }

    public void setCharOffset(int charOffset) {
        this.charOffset = charOffset;
    }

    public void setOriText(String oriText) {
        this.oriText = oriText;
    }
}
