/*
 * Carries one interface-call record across Binder: the called interface's name, a timestamp, the
 * caller's package and name, and a nested DCallAppInfo. The parcel constructor must read the
 * fields in the same order writeToParcel writes them. CREATOR is the entry point receivers such as
 * IReportCore.Stub use to rebuild it.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * define interface report data
 *
 */
public class DInterfaceInfo implements Parcelable {

    /**
     * the observing interface name
     */
    private String interfaceName;
    /**
     * called timestamp
     */
    private long timestamp;
    /**
     * domain for the caller
     */
    private String packageName;
    /**
     * caller name
     */
    private String callerName;

    /**
     * caller application related information
     */
    private DCallAppInfo callAppInfo;

    public DInterfaceInfo() {
        // Starts with an empty DCallAppInfo, so a locally built record never holds null there.
        callAppInfo = new DCallAppInfo();
    }

    protected DInterfaceInfo(Parcel source) {
        interfaceName = source.readString();
        timestamp = source.readLong();
        packageName = source.readString();
        callerName = source.readString();
        // DCallAppInfo's class loader lets readParcelable find that type's CREATOR.
        callAppInfo = source.readParcelable(DCallAppInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(interfaceName);
        dest.writeLong(timestamp);
        dest.writeString(packageName);
        dest.writeString(callerName);
        dest.writeParcelable(callAppInfo, flags);
    }

    public static final Parcelable.Creator<DInterfaceInfo> CREATOR = new Parcelable.Creator<DInterfaceInfo>() {
        @Override
        public DInterfaceInfo createFromParcel(Parcel source) {
            return new DInterfaceInfo(source);
        }

        @Override
        public DInterfaceInfo[] newArray(int size) {
            return new DInterfaceInfo[size];
        }
    };
}
