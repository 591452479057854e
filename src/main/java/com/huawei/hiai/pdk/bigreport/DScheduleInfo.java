/*
 * Parcelable record of one scheduling event: a timestamp, a schedule name, a schedule id and a
 * priority. The parcel constructor and writeToParcel must agree on the order long, string, string,
 * int. CREATOR rebuilds instances for IReportCore.Stub when a schedule report arrives.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * define schedule report data
 *
 */
public class DScheduleInfo implements Parcelable {
    /**
     * called timestamp
     */
    private long timestamp;
    /**
     * dispatch event name
     */
    private String scheduleName;
    /**
     * schedule id
     */
    private String scheduleId;
    /**
     * priority
     */
    private int priority;

    public DScheduleInfo() {
    }

    /**
     * Reads carry no field tags, so a parcel without these four values in this order misreads
     * every field after the first mismatch.
     */
    protected DScheduleInfo(Parcel source) {
        timestamp = source.readLong();
        scheduleName = source.readString();
        scheduleId = source.readString();
        priority = source.readInt();
    }

    public static final Parcelable.Creator<DScheduleInfo> CREATOR = new Parcelable.Creator<DScheduleInfo>() {
        @Override
        public DScheduleInfo createFromParcel(Parcel source) {
            return new DScheduleInfo(source);
        }

        @Override
        public DScheduleInfo[] newArray(int size) {
            return new DScheduleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(scheduleName);
        dest.writeString(scheduleId);
        dest.writeInt(priority);
    }
}
