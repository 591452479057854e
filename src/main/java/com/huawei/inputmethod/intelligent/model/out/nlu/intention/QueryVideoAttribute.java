/*
 * Holds the parameters of a video-query intent: a list of related people, bound from the JSON key
 * relPeople, and one time entity.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.intention;

import com.google.gson.annotations.SerializedName;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.TimeEntity;

import java.util.List;

/**
 * 查询视频属性
 *
 */
public class QueryVideoAttribute {
    @SerializedName("relPeople")
    private List<RelPeople> relPeoples;
    /**
     * A single TimeEntity rather than a list as in Entity, so only one time is held here; null
     * when absent.
     */
    private TimeEntity time;

    /**
     * 获取相关人员
     *
     * @return the relPeoples
     */
    public List<RelPeople> getRelPeoples() {
        return relPeoples;
    }

    /**
     * 获取时间
     *
     * @return the time
     */
    public TimeEntity getTime() {
        return time;
    }

    public void setRelPeoples(List<RelPeople> relPeoples) {
        this.relPeoples = relPeoples;
    }

    public void setTime(TimeEntity time) {
        this.time = time;
    }
}
