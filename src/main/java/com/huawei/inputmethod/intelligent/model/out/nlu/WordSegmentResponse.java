/*
 * Read-only segmentation result holding a return code and the list of words, which is null when
 * never set.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu;

import java.util.List;

/**
 * 分词结果
 *
 */
public class WordSegmentResponse {
    private int code;
    private List<String> words;

    public int getCode() {
        return code;
    }

    public List<String> getWords() {
        return words;
    }
}
