/*
 * A JSON-mapped holder of two lists of pattern strings. Both lists are null when absent from the
 * JSON, and the patterns are not compiled here.
 */
package com.huawei.inputmethod.intelligent.model.bean.config;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * @Description: 敏感词配置：敏感词及敏感区域（均为正则）
 *
 */
@KeepNotProguard
public class SensitiveWords {
    private List<String> words;
    private List<String> areas;

    public List<String> getWords() {
        return words;
    }

    public List<String> getAreas() {
        return areas;
    }
}
