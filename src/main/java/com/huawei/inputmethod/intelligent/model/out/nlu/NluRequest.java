/*
 * Mutable NLU request filled through setters: the text, an int sender flag, a timestamp and one
 * ModulePolicy per analysis module. Each ModulePolicy is fixed once constructed.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu;

import java.util.List;

/**
 * NLU分析请求：文本、是否本人发送、时间戳及各模块（实体、意图）的分析策略
 *
 */
public class NluRequest {
    private String text;
    /**
     * Stored as an int rather than a boolean, and passed through without checks.
     */
    private int isSender;
    private long timestamp;
    /**
     * Null until setModulePolicies is called; the setter keeps the given list object itself, so
     * later changes to that list show here.
     */
    private List<ModulePolicy> modulePolicies;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIsSender() {
        return isSender;
    }

    public void setIsSender(int isSender) {
        this.isSender = isSender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<ModulePolicy> getModulePolicies() {
        return modulePolicies;
    }

    public void setModulePolicies(List<ModulePolicy> modulePolicies) {
        this.modulePolicies = modulePolicies;
    }

    /**
     * 模块策略：模块名（entity、intention）及逗号分隔的类型列表
     */
    public static class ModulePolicy {
        private String module;
        /**
         * All types for a module sit in one comma-separated string, for example "location,time"
         * for the entity module.
         */
        private String policy;

        public ModulePolicy(String module, String policy) {
            this.module = module;
            this.policy = policy;
        }

        public String getModule() {
            return module;
        }

        public String getPolicy() {
            return policy;
        }
    }
}
