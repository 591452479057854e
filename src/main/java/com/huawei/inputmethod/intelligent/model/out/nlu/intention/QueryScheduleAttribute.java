/*
 * Attributes of a schedule-query intention: the queried time as a TimeEntity, and the int
 * near-future flag that chooses between the two query kinds.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.intention;

import com.huawei.inputmethod.intelligent.model.out.nlu.entity.TimeEntity;

/**
 * 查询日程参数
 *
 */
public class QueryScheduleAttribute {
    private TimeEntity time;
    // 1 近期（长句）  0 指定时间（短句）
    private int isNearFuture;

    /**
     * 获得时间
     *
     * @return the time
     */
    public TimeEntity getTime() {
        return time;
    }

    public int getIsNearFuture() {
        return isNearFuture;
    }
}
