/*
 * Groups several IdsResponseData under a batch id and status for Parcel transport, writing status,
 * then id, then the list.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsResponseDataBatch implements Parcelable {
    public static final Creator<IdsResponseDataBatch> CREATOR = new Creator<IdsResponseDataBatch>() {

        public IdsResponseDataBatch createFromParcel(Parcel in) {
            return new IdsResponseDataBatch(in);
        }

        public IdsResponseDataBatch[] newArray(int size) {
            return new IdsResponseDataBatch[size];
        }
    };
    private static final String TAG = IdsRequestDataBatch.class.getSimpleName();
    private String batchId;
    private int batchStatus;
    /**
     * Initialized empty so a batch built with the no-argument constructor parcels an empty list,
     * not null.
     */
    private List<IdsResponseData> responses = new ArrayList();

    public IdsResponseDataBatch() {
    }

    protected IdsResponseDataBatch(Parcel parcel) {
        this.batchStatus = parcel.readInt();
        this.batchId = parcel.readString();
        // Unlike IdsResponseData's typed list, writeList tags each element with its class name, so
        // readArrayList needs this class loader to find IdsResponseData.
        this.responses = parcel.readArrayList(IdsResponseDataBatch.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.batchStatus);
        parcel.writeString(this.batchId);
        parcel.writeList(this.responses);
    }
}
