/*
 * One recognized intention: its name and its attributes, kept as raw JSON objects. They stay
 * unparsed because each intention has its own attribute layout, which its handler decodes.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.intention;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * 意图：意图名及属性（各意图的属性结构不同，由处理类再解析）
 *
 */
public class Intention {
    private String name;
    private List<JsonObject> attributes;

    public String getName() {
        return name;
    }

    /**
     * Handlers read the elements as JsonObject or as JsonElement, so the list is returned raw.
     */
    @SuppressWarnings("rawtypes")
    public List getAttributes() {
        return attributes;
    }
}
