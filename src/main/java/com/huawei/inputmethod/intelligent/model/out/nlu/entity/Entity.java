/*
 * Collects the entity lists extracted from one text, one list per entity kind, with SerializedName
 * tags mapping singular JSON keys such as time and location onto plural field names. Times and
 * locations use BaseEntity subclasses that carry parsed detail, and verification codes use their
 * own type; apps, movies, flight numbers, train numbers, names and categories need only the base
 * text and offset, so they share BaseEntity. A list stays null when its key is absent, so callers
 * must null-check before iterating.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 实体
 *
 */
public class Entity {
    // 时间
    @SerializedName("time")
    private List<TimeEntity> times;
    // 地点
    @SerializedName("location")
    private List<LocationEntity> locations;
    // 应用
    @SerializedName("app")
    private List<BaseEntity> apps;
    // 电影
    @SerializedName("movie")
    private List<BaseEntity> movies;
    // 航班号
    @SerializedName("flightNo")
    private List<BaseEntity> flightNos;
    // 列车号
    @SerializedName("trainNo")
    private List<BaseEntity> trainNos;
    // 名称
    @SerializedName("name")
    private List<BaseEntity> names;
    // 验证码
    @SerializedName("verificationCode")
    private List<VerificationCodeEntity> verificationCodes;
    // 食品或者其它商品类别
    @SerializedName("cate")
    private List<BaseEntity> cates;

    /**
     * 获取应用
     *
     * @return the apps
     */
    public List<BaseEntity> getApps() {
        // Getters hand back the stored list itself, so changes made through it alter this object.
        return apps;
    }

    /**
     * 获得商品类别
     *
     * @return the cates
     */
    public List<BaseEntity> getCates() {
        return cates;
    }

    /**
     * 获取航班号
     *
     * @return the flightNos
     */
    public List<BaseEntity> getFlightNos() {
        return flightNos;
    }

    /**
     * 获取地点
     *
     * @return the locations
     */
    public List<LocationEntity> getLocations() {
        // Each LocationEntity here also carries coreLocation, type and isAbstract, which the plain
        // BaseEntity kinds lack.
        return locations;
    }

    /**
     * 获取电影
     *
     * @return the movies
     */
    public List<BaseEntity> getMovies() {
        return movies;
    }

    /**
     * 获得名称
     *
     * @return the names
     */
    public List<BaseEntity> getNames() {
        return names;
    }

    /**
     * 获取时间
     *
     * @return the times
     */
    public List<TimeEntity> getTimes() {
        return times;
    }

    /**
     * 获取列车号
     *
     * @return the trainNos
     */
    public List<BaseEntity> getTrainNos() {
        return trainNos;
    }

    /**
     * 获得验证码
     *
     * @return the verificationCodes
     */
    public List<VerificationCodeEntity> getVerificationCodes() {
        return verificationCodes;
    }

    /**
     * Setters keep the given list reference without copying, so later changes to that list show
     * through this object.
     */
    public void setApps(List<BaseEntity> apps) {
        this.apps = apps;
    }

    public void setCates(List<BaseEntity> cates) {
        this.cates = cates;
    }

    public void setFlightNos(List<BaseEntity> flightNos) {
        this.flightNos = flightNos;
    }

    public void setLocations(List<LocationEntity> locations) {
        this.locations = locations;
    }

    public void setMovies(List<BaseEntity> movies) {
        this.movies = movies;
    }

    public void setNames(List<BaseEntity> names) {
        this.names = names;
    }

    public void setTimes(List<TimeEntity> times) {
        this.times = times;
    }

    public void setTrainNos(List<BaseEntity> trainNos) {
        this.trainNos = trainNos;
    }

    public void setVerificationCodes(
            List<VerificationCodeEntity> verificationCodes) {
        this.verificationCodes = verificationCodes;
    }
}
