package com.huawei.inputmethod.intelligent.ime.task;

/**
 * Both values are null when no input connection was available.
 */
public interface GetTextListener {
    /**
     * Callback function of getting current edit text
     *
     * @param before text before cursor
     * @param after text after cursor
     */
    void onTextCompleted(String before, String after);
}
