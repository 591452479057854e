/*
 * A non-instantiable class that declares no constants.
 */
package com.huawei.inputmethod.intelligent.model.constant;

/**
 * qwerty键盘的按键下标和行数常量
 */
public final class QwertyKeyIndex {
    private QwertyKeyIndex() {
    }

}
