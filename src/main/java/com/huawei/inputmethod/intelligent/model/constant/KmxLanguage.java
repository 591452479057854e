/*
 * Lists language types, each paired with an integer code equal to its declaration position, from 0
 * up to 4 for CS_LANG_MAX; getLanguageCode returns that code.
 */
package com.huawei.inputmethod.intelligent.model.constant;

/**
 * kmx语言类型
 */
public enum KmxLanguage {
    /**
     * 简体中文语言
     */
    CS_LANG_CHS(0x00),
    /**
     * 繁体中文语言
     */
    CS_LANG_CHT(0x01),
    /**
     * 英文语言
     */
    CS_LANG_ENGLISH(0x02),
    /**
     * 藏文语言
     */
    CS_LANG_BO(0x03),
    /**
     * 枚举最大值
     */
    CS_LANG_MAX(0x04);

    private final int languageCode;

    private KmxLanguage(int languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * getLanguageCode
     *
     * @return languageCode
     */
    public int getLanguageCode() {
        return languageCode;
    }
}
