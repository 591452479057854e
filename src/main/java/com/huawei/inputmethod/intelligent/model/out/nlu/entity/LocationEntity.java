/*
 * Extends the base entity text and offset with a structured CoreLocation, a type label and an
 * abstract flag.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.entity;

/**
 * 地点
 *
 */
public class LocationEntity extends BaseEntity {
    /**
     * Value of isAbstract for an abstract place; 0 means concrete, and since an int field defaults
     * to 0, an unset entity reads as concrete.
     */
    public static final int ABSTRACT_LOCATION = 1;

    private CoreLocation coreLocation;
    private String type;
    // 0 实体  1 抽象地点
    private int isAbstract;

    /**
     * 获得核心地点信息
     *
     * @return the coreLocation
     */
    public CoreLocation getCoreLocation() {
        return coreLocation;
    }

    /**
     * 获得地址类型
     *
     * @return the isAbstract
     */
    public int getIsAbstract() {
        return isAbstract;
    }

    /**
     * 获得标识
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    public void setCoreLocation(CoreLocation coreLocation) {
        this.coreLocation = coreLocation;
    }

    public void setIsAbstract(int isAbstract) {
        this.isAbstract = isAbstract;
    }

    public void setType(String type) {
        this.type = type;
    }
}
