/*
 * Adds a NormalTime to the base text and offset, so callers read a standardized time alongside the
 * matched text.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.entity;

/**
 * 时间
 *
 */
public class TimeEntity extends BaseEntity {
    // 标准时间
    private NormalTime normalTime;

    /**
     * 获取标准时间
     *
     * @return the normalTime
     */
    public NormalTime getNormalTime() {
        return normalTime;
    }

    public void setNormalTime(NormalTime normalTime) {
        this.normalTime = normalTime;
    }
}
