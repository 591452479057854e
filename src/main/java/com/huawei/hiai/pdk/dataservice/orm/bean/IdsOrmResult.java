/*
 * Holds the outcome of an ORM call: a result code, an int, a long and a list of Parcelable beans,
 * exposed here only through toString.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcelable;

import java.util.ArrayList;

public class IdsOrmResult {
    private static final String logTag = IdsOrmRequest.class.getSimpleName();
    private int resultCode;
    private  int resultInt;
    private long resultLong;
    private ArrayList<? extends Parcelable> resultList;

    @Override
    public String toString() {
        return "OrmResult{" +
                "resultCode=" + resultCode +
                ", resultInt=" + resultInt +
                ", resultLong=" + resultLong +
                ", resultList=" + resultList +
                '}';
    }
}
