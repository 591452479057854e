/*
 * Attributes of a food-search intention, holding only the place the user named, as a
 * LocationEntity.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.intention;

import com.huawei.inputmethod.intelligent.model.out.nlu.entity.LocationEntity;

/**
 * 查询美食参数
 *
 */
public class QueryDelicacyAttribute {
    /**
     * Null when the query names no place.
     */
    private LocationEntity location;

    /**
     * 获得地点
     *
     * @return the location
     */
    public LocationEntity getLocation() {
        return location;
    }
}
