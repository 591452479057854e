/*
 * Parcelable wrapper for a report's source details, held as a String-to-String map. It can be
 * created only from a Parcel through CREATOR, and it writes the map back out with writeMap.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * define the source info of the report data
 *
 */
public class DOriginInfo implements Parcelable {
    /**
     * report source info
     */
    private LinkedHashMap<String, String> extras;

    protected DOriginInfo(Parcel in) {
        // The map read from the parcel is copied into a LinkedHashMap, whose iteration order then
        // stays fixed.
        extras = new LinkedHashMap<>(in.readHashMap(Map.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(extras);
    }

    public static final Creator<DOriginInfo> CREATOR = new Creator<DOriginInfo>() {
        @Override
        public DOriginInfo createFromParcel(Parcel in) {
            return new DOriginInfo(in);
        }

        @Override
        public DOriginInfo[] newArray(int size) {
            return new DOriginInfo[size];
        }
    };

}
