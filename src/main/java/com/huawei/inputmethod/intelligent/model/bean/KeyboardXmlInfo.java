/*
 * An immutable triple of layout resource id, keyboard mode and mode id, all fixed at construction.
 */
package com.huawei.inputmethod.intelligent.model.bean;

/**
 * 键盘布局信息：布局xml、键盘模式和模式id
 */
public class KeyboardXmlInfo {
    private final int xmlId;
    private final int keyboardMode;
    private final int modeId;

    public KeyboardXmlInfo(int xmlId, int keyboardMode, int modeId) {
        this.xmlId = xmlId;
        this.keyboardMode = keyboardMode;
        this.modeId = modeId;
    }

    public int getXmlId() {
        return xmlId;
    }

    public int getKeyboardMode() {
        return keyboardMode;
    }

    public int getModeId() {
        return modeId;
    }
}
