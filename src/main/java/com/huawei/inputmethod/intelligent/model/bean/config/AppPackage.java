/*
 * Maps one app's entry of the JSON configuration. The compiled hint patterns are attached through
 * the setter after parsing, so they are null until then.
 */
package com.huawei.inputmethod.intelligent.model.bean.config;

import com.google.gson.annotations.SerializedName;
import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description: 应用包名及其指定的编辑框（控件id、提示文本、是否搜索框）
 *
 */
@KeepNotProguard
public class AppPackage {
    private String packageName;
    private List<Integer> viewIds;
    private List<String> hintTexts;

    /**
     * The JSON key searchEditView differs from the field name, so this annotation keeps the
     * mapping.
     */
    @SerializedName("searchEditView")
    private boolean isSearchEditView;

    /**
     * Compiled from hintTexts after loading; not read from JSON.
     */
    private transient List<Pattern> hintTextPatterns;

    public String getPackageName() {
        return packageName;
    }

    public List<Integer> getViewIds() {
        return viewIds;
    }

    public List<String> getHintTexts() {
        return hintTexts;
    }

    public boolean isSearchEditView() {
        return isSearchEditView;
    }

    public List<Pattern> getHintTextPatterns() {
        return hintTextPatterns;
    }

    public void setHintTextPatterns(List<Pattern> hintTextPatterns) {
        this.hintTextPatterns = hintTextPatterns;
    }
}
