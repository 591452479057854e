package com.huawei.inputmethod.intelligent.model.out.location;

/*
 * 用来缓存上次定位的位置信息
 */
/**
 * class ImeLocation
 *
 */
public class ImeLocation {
    /**
     * ImeLocation
     *
     * @param latitude latitude
     * @param longitude longitude
     * @param time time
     */
    public ImeLocation(double latitude, double longitude, long time) {
        // Locality starts null and is filled later by setLocality only when a geocoder result has
        // a non-empty locality, so a location without a place name is still a valid object.
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    /**
     * getLocality
     *
     * @return locality
     */
    public String getLocality() {
        return locality;
    }

    /**
     * getLatitude
     *
     * @return latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * getLongitude
     *
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * getTime
     *
     * @return time
     */
    public long getTime() {
        // This is the fix time reported by the platform location, in epoch milliseconds;
        // ImeLocationManager compares it against System.currentTimeMillis() to judge age.
        return time;
    }

    /**
     * setLocality
     *
     * @param locality locality
     */
    public void setLocality(String locality) {
        this.locality = locality;
    }

    private double latitude;
    private double longitude;
    private String locality;
    private long time;
}
