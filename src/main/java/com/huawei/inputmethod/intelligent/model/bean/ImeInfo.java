/*
 * Carries the state of one candidate request as plain mutable fields filled through setters.
 * Nothing is validated, so any field may be null, zero or false until it is set. The task id also
 * serves as the id used in logs.
 */
package com.huawei.inputmethod.intelligent.model.bean;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

/**
 * 输入状态快照：每次请求候选词时由输入法生成，带任务id、编辑框信息、光标前后文本、组合文本和开关状态
 */
public class ImeInfo {
    private int taskId;
    private EditorInfo editorInfo;
    private int inputType;
    private int fieldId;
    /**
     * All String fields stay null until their setters run, so readers must handle null.
     */
    private String textBeforeCursor;
    private String inputText;
    private String originText;
    private String composingText;
    private String lastCommittedWord;
    private boolean isInputStarted;
    private boolean isInputHasText;
    private boolean isSmartCandidateAllowed;
    private boolean isSmartInput;
    /**
     * Defaults to false, so an ImeInfo whose mode was never set reads as the non-nine-key layout.
     */
    private boolean inputMode;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * 日志中使用的请求id，即任务id
     */
    public int getId() {
        return taskId;
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public void setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
    }

    /**
     * Letter case of the input: 0 lower case, 1 first letter upper case, 2 upper case.
     */
    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getTextBeforeCursor() {
        return textBeforeCursor;
    }

    public void setTextBeforeCursor(String textBeforeCursor) {
        this.textBeforeCursor = textBeforeCursor;
    }

    /**
     * 编辑框的全部文本（光标前与光标后）
     */
    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getOriginText() {
        return originText;
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public String getComposingText() {
        return composingText;
    }

    public void setComposingText(String composingText) {
        this.composingText = composingText;
    }

    public String getLastCommittedWord() {
        return lastCommittedWord;
    }

    public void setLastCommittedWord(String lastCommittedWord) {
        this.lastCommittedWord = lastCommittedWord;
    }

    /**
     * Checks the full edit text, not the text before the cursor. null and "" both count as empty,
     * while a single space does not.
     */
    public boolean isInputEmpty() {
        return TextUtils.isEmpty(inputText);
    }

    public boolean isInputStarted() {
        return isInputStarted;
    }

    public void setInputStarted(boolean isInputStarted) {
        this.isInputStarted = isInputStarted;
    }

    /**
     * This flag is stored separately from inputText, so it can disagree with isInputEmpty. It
     * returns only what setInputHasText last stored.
     */
    public boolean isInputHasText() {
        return isInputHasText;
    }

    public void setInputHasText(boolean isInputHasText) {
        this.isInputHasText = isInputHasText;
    }

    public boolean isSmartCandidateAllowed() {
        return isSmartCandidateAllowed;
    }

    public void setSmartCandidateAllowed(boolean isSmartCandidateAllowed) {
        this.isSmartCandidateAllowed = isSmartCandidateAllowed;
    }

    public boolean isSmartInput() {
        return isSmartInput;
    }

    public void setSmartInput(boolean isSmartInput) {
        this.isSmartInput = isSmartInput;
    }

    /**
     * Input mode of the keyboard: true for the nine-key layout.
     */
    public boolean getInputMode() {
        return inputMode;
    }

    public void setInputMode(boolean inputMode) {
        this.inputMode = inputMode;
    }
}
