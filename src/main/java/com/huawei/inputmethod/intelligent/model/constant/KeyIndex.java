/*
 * A non-instantiable class that declares no constants.
 */
package com.huawei.inputmethod.intelligent.model.constant;

/**
 * 按键下标和行数常量
 */
public final class KeyIndex {
    private KeyIndex() {
    }
}
