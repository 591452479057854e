/*
 * Immutable record of a queued key press: the key name with the keyboard engine type and input
 * path index it was pressed under, all fixed at construction.
 */
package com.huawei.inputmethod.intelligent.report;

/**
 * A key press waiting in the key queue: key name, keyboard engine type and input path index
 */
public class CacheDailyBean {
    private final String keyName;
    private final int keyboardType;
    private final int pathIndex;

    public CacheDailyBean(String keyName, int keyboardType, int pathIndex) {
        this.keyName = keyName;
        this.keyboardType = keyboardType;
        this.pathIndex = pathIndex;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getKeyboardType() {
        return keyboardType;
    }

    public int getPathIndex() {
        return pathIndex;
    }
}
