/*
 * Carries a list of IdsRequestData through a Parcel as a single Parcelable.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsRequestDataBatch implements Parcelable {
    public static final Creator<IdsRequestDataBatch> CREATOR = new Creator<IdsRequestDataBatch>() {

        public IdsRequestDataBatch createFromParcel(Parcel in) {
            return new IdsRequestDataBatch(in);
        }

        public IdsRequestDataBatch[] newArray(int size) {
            return new IdsRequestDataBatch[size];
        }
    };
    private static final String TAG = IdsRequestDataBatch.class.getSimpleName();
    /**
     * Starts empty so a freshly built batch writes an empty list rather than null.
     */
    private List<IdsRequestData> requests = new ArrayList();

    public IdsRequestDataBatch() {
    }

    protected IdsRequestDataBatch(Parcel parcel) {
        // writeList stores each element with its class name, so readArrayList needs this loader to
        // rebuild them; a null list comes back as null, an empty one as an empty ArrayList.
        this.requests = parcel.readArrayList(IdsRequestDataBatch.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.requests);
    }
}
