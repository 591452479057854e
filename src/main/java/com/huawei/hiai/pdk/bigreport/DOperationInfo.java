/*
 * Parcelable record of one internal service operation: a timestamp, a name, an id, a result code
 * and an error code. Both codes default to -1 on a locally built record. The parcel constructor
 * replaces all five fields, reading long, string, string, int, int in the order writeToParcel
 * emits them.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * define service operation report data
 *
 */
public class DOperationInfo implements Parcelable {
    /**
     * operation timestamp
     */
    private long timestamp;
    /**
     * operation name
     */
    private String operationName;
    /**
     * operation id
     */
    private String operationId;

    /**
     * execution result success/failure
     */
    private int resultCode = -1;

    /**
     * failure reason
     */
    private int errorCode = -1;

    public DOperationInfo() {
    }

    protected DOperationInfo(Parcel source) {
        timestamp = source.readLong();
        operationName = source.readString();
        operationId = source.readString();
        resultCode = source.readInt();
        errorCode = source.readInt();
    }

    public static final Parcelable.Creator<DOperationInfo> CREATOR = new Parcelable.Creator<DOperationInfo>() {
        @Override
        public DOperationInfo createFromParcel(Parcel source) {
            return new DOperationInfo(source);
        }

        @Override
        public DOperationInfo[] newArray(int size) {
            return new DOperationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order matched with the parcel constructor; swapping the two strings or the two
        // ints would not fail, it would silently exchange their values.
        dest.writeLong(timestamp);
        dest.writeString(operationName);
        dest.writeString(operationId);
        dest.writeInt(resultCode);
        dest.writeInt(errorCode);
    }
}
