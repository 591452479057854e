/*
 * Holds one reply sentence and the probability the model gave it, both fixed when the object is
 * built.
 */
package com.huawei.inputmethod.intelligent.model.candidate.smartreply;

/**
 * One reply sentence offered by the smart reply model, with the probability the model gave it.
 */
public class SmartReply {
    private final String text;

    private final float probability;

    public SmartReply(String text, float probability) {
        this.text = text;
        this.probability = probability;
    }

    public String getText() {
        return text;
    }
}
