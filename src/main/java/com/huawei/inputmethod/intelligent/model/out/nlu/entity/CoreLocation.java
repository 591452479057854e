/*
 * Splits one place description into administrative levels, from province down to village and road,
 * each a CoreLocationInfo with a standard name and optional extended detail, plus a plain value
 * string for the whole. Under Gson each field maps to the JSON key of the same name, except the
 * key default, which cannot be a Java identifier and is therefore mapped onto other. Any level may
 * stay null when its key is absent, so callers must check each level before reading it; the class
 * does no validation or conversion.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 核心地点内容实体
 *
 */
public class CoreLocation {

    /**
     * All levels share the CoreLocationInfo type, so callers read a name and extended detail the
     * same way whatever the level.
     */
    private CoreLocationInfo location;
    /**
     * The keyword default cannot name a Java field, so this annotation binds that JSON key here;
     * getOther and setOther read and write it.
     */
    @SerializedName("default")
    private CoreLocationInfo other;
    private CoreLocationInfo city;
    private CoreLocationInfo county;
    private CoreLocationInfo district;
    private CoreLocationInfo subDistrict;
    private CoreLocationInfo region;
    private CoreLocationInfo village;
    private CoreLocationInfo subVillage;
    private CoreLocationInfo province;
    private CoreLocationInfo town;
    private CoreLocationInfo road;
    /**
     * A single string for the whole location, apart from the per-level value strings inside each
     * CoreLocationInfo.
     */
    private String value;

    /**
     * 获得城市
     *
     * @return the city
     */
    public CoreLocationInfo getCity() {
        return city;
    }

    /**
     * 获得区县
     *
     * @return the county
     */
    public CoreLocationInfo getCounty() {
        return county;
    }

    /**
     * 获得区域板块
     *
     * @return the district
     */
    public CoreLocationInfo getDistrict() {
        return district;
    }

    /**
     * 获得location字段对象
     *
     * @return the location
     */
    public CoreLocationInfo getLocation() {
        return location;
    }

    /**
     * 获得default字段对象
     *
     * @return the other
     */
    public CoreLocationInfo getOther() {
        return other;
    }

    /**
     * 获得省份
     *
     * @return the province
     */
    public CoreLocationInfo getProvince() {
        return province;
    }

    /**
     * 获得州
     *
     * @return the region
     */
    public CoreLocationInfo getRegion() {
        return region;
    }

    /**
     * 获得路
     *
     * @return the road
     */
    public CoreLocationInfo getRoad() {
        return road;
    }

    /**
     * 获得乡，镇
     *
     * @return the subDistrict
     */
    public CoreLocationInfo getSubDistrict() {
        return subDistrict;
    }

    /**
     * 获得子区域
     *
     * @return the subVillage
     */
    public CoreLocationInfo getSubVillage() {
        return subVillage;
    }

    /**
     * 获得城镇
     *
     * @return the town
     */
    public CoreLocationInfo getTown() {
        return town;
    }

    /**
     * 获得value字段值
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * 获得村
     *
     * @return the village
     */
    public CoreLocationInfo getVillage() {
        return village;
    }

    /**
     * Setters replace the stored reference with no null check, so passing null clears that level.
     */
    public void setCity(CoreLocationInfo city) {
        this.city = city;
    }

    public void setCounty(CoreLocationInfo county) {
        this.county = county;
    }

    public void setDistrict(CoreLocationInfo district) {
        this.district = district;
    }

    public void setLocation(CoreLocationInfo location) {
        this.location = location;
    }

    public void setOther(CoreLocationInfo other) {
        this.other = other;
    }

    public void setProvince(CoreLocationInfo province) {
        this.province = province;
    }

    public void setRegion(CoreLocationInfo region) {
        this.region = region;
    }

    public void setRoad(CoreLocationInfo road) {
        this.road = road;
    }

    public void setSubDistrict(CoreLocationInfo subDistrict) {
        this.subDistrict = subDistrict;
    }

    public void setSubVillage(CoreLocationInfo subVillage) {
        this.subVillage = subVillage;
    }

    public void setTown(CoreLocationInfo town) {
        this.town = town;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVillage(CoreLocationInfo village) {
        this.village = village;
    }

    /**
     * 核心地点信息实体
     *
     */
    public static class CoreLocationInfo {
        /**
         * Standard name of this level; like extend, it stays null when the source omits it.
         */
        private String value;
        private CoreLocationExtendInfo extend;

        /**
         * 获得一般地址
         *
         * @return the extend
         */
        public CoreLocationExtendInfo getExtend() {
            // May be null even when value is set, since the two are filled independently.
            return extend;
        }

        /**
         * 获得标准区域名称
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }

        public void setExtend(CoreLocationExtendInfo extend) {
            this.extend = extend;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * 扩展的高清地址信息实体
     *
     */
    public static class CoreLocationExtendInfo {
        /**
         * Both strings are passed through unchanged with no format check, and either may be null.
         */
        private String other;
        private String roadNo;

        /**
         * 获得一般地址
         *
         * @return the other
         */
        public String getOther() {
            return other;
        }

        /**
         * 获得路号
         *
         * @return the roadNo
         */
        public String getRoadNo() {
            return roadNo;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public void setRoadNo(String roadNo) {
            this.roadNo = roadNo;
        }
    }
}
