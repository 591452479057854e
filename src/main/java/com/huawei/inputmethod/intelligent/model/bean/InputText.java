/*
 * Stores one piece of text typed in an app together with the keys used to group it. Several
 * getters return the same field under different names, so one object can serve as a reply, search
 * or other record. shortText and editText are set after construction and change what getText and
 * getContent return.
 */
package com.huawei.inputmethod.intelligent.model.bean;

import android.text.TextUtils;

/**
 * 用户输入的文本记录：所属应用、会话key、输入类型、控件id、文本及搜索联想文本
 */
public class InputText {
    private String packageName;
    private String candidateKey;
    private String inputType;
    private String fieldId;
    private String text;
    private String associativeText;
    private String editText;
    private String shortText;

    public InputText(String packageName, String candidateKey, String inputType, String fieldId, String text) {
        // The five-argument form leaves associativeText null until setAssociativeText runs.
        this(packageName, candidateKey, inputType, fieldId, text, null);
    }

    public InputText(String packageName, String candidateKey, String inputType, String fieldId, String text,
            String associativeText) {
        this.packageName = packageName;
        this.candidateKey = candidateKey;
        this.inputType = inputType;
        this.fieldId = fieldId;
        this.text = text;
        this.associativeText = associativeText;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCandidateKey() {
        return candidateKey;
    }

    /**
     * 回复记录按会话区分，会话key即对方用户
     */
    public String getUserId() {
        return candidateKey;
    }

    public String getInputType() {
        return inputType;
    }

    /**
     * 搜索记录的控件类型即输入类型（"search"）
     */
    public String getViewType() {
        return inputType;
    }

    /**
     * getInputType, getViewType and getSource all return the same inputType field.
     */
    public String getSource() {
        return inputType;
    }

    public String getFieldId() {
        return fieldId;
    }

    /**
     * 保存的文本：已提取短语时为短语，否则为原文本
     */
    public String getText() {
        // A non-empty shortText wins. For example, text "see you at 8 tonight" with shortText "at
        // 8" returns "at 8". A shortText of null or "" falls back to text.
        return TextUtils.isEmpty(shortText) ? text : shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getAssociativeText() {
        return associativeText;
    }

    public void setAssociativeText(String associativeText) {
        this.associativeText = associativeText;
    }

    /**
     * 编辑框中的完整原始文本
     */
    public String getRawText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    /**
     * 搜索候选的预览（用于匹配的搜索词）
     */
    public String getPreview() {
        return text;
    }

    /**
     * 搜索候选上屏的内容：完整的搜索文本
     */
    public String getContent() {
        // Falls back to text when editText was never set or is empty, so a record without the full
        // edit text still has content to commit.
        return TextUtils.isEmpty(editText) ? text : editText;
    }
}
