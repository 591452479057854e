/*
 * Immutable word segmentation request carrying only the text to split.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu;

/**
 * 分词请求
 *
 */
public class WordSegmentRequest {
    private String text;

    public WordSegmentRequest(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
