/*
 * Holds the parameters of a weather-query intent: one time and one location entity, reusing the
 * shared entity types so offsets and parsed detail stay available. Either may be null when absent.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.intention;

import com.huawei.inputmethod.intelligent.model.out.nlu.entity.LocationEntity;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.TimeEntity;

/**
 * 查询天气参数
 *
 */
public class QueryWeatherAttribute {
    private TimeEntity time;
    private LocationEntity location;

    /**
     * 获得地点
     *
     * @return the location
     */
    public LocationEntity getLocation() {
        return location;
    }

    /**
     * 获得时间
     *
     * @return the time
     */
    public TimeEntity getTime() {
        return time;
    }

    public void setLocation(LocationEntity location) {
        this.location = location;
    }

    public void setTime(TimeEntity time) {
        this.time = time;
    }
}
