package com.huawei.inputmethod.intelligent.ime.task;

import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;

/**
 * dialogText is null when content sensing was off, timed out, gave nothing, or gave an empty
 * dialogue list.
 */
public interface TextExtractionListener {
    /**
     * Callback function of getting current edit text
     *
     * @param taskId task id
     * @param before text before cursor
     * @param after text after cursor
     * @param dialogText the dialogue information of user
     */
    void onTextExtracted(int taskId, String before, String after, DialogText dialogText);
}
