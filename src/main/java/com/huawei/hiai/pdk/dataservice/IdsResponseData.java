/*
 * Reports one response for Parcel transport: an id, a status code and message, and a list of
 * IdsDataValues, written and read in that fixed order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsResponseData implements Parcelable {
    public static final Creator<IdsResponseData> CREATOR = new Creator<IdsResponseData>() {

        public IdsResponseData createFromParcel(Parcel in) {
            return new IdsResponseData(in);
        }

        public IdsResponseData[] newArray(int size) {
            return new IdsResponseData[size];
        }
    };
    private static final String TAG = IdsResponseData.class.getSimpleName();
    private String responseId;
    private int statusCode;
    private String statusMessage;
    private List<IdsMainData.IdsDataValues> values = new ArrayList();

    public IdsResponseData() {
    }

    protected IdsResponseData(Parcel parcel) {
        this.responseId = parcel.readString();
        this.statusCode = parcel.readInt();
        this.statusMessage = parcel.readString();
        // createTypedArrayList uses the IdsDataValues CREATOR directly, matching writeTypedList,
        // which stores no class names; that CREATOR rebuilds each element's descriptor and
        // memory-file callback binder.
        this.values = parcel.createTypedArrayList(IdsMainData.IdsDataValues.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.responseId);
        parcel.writeInt(this.statusCode);
        parcel.writeString(this.statusMessage);
        // A null list is written as a -1 count and read back as null.
        parcel.writeTypedList(this.values);
    }
}
