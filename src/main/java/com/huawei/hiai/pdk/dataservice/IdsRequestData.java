/*
 * Pairs one IdsMainData with IdsControls for Parcel transport, writing main data first and
 * controls second and reading them back in that order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

public class IdsRequestData implements Parcelable {
    public static final Creator<IdsRequestData> CREATOR = new Creator<IdsRequestData>() {

        public IdsRequestData createFromParcel(Parcel in) {
            return new IdsRequestData(in);
        }

        public IdsRequestData[] newArray(int size) {
            return new IdsRequestData[size];
        }
    };
    private IdsControls controls;
    private IdsMainData mainData;

    public IdsRequestData() {
    }

    protected IdsRequestData(Parcel parcel) {
        // The class loader lets readParcelable resolve both classes by the names writeParcelable
        // stored; either field may come back null if it was null when written.
        this.mainData = (IdsMainData) parcel.readParcelable(IdsRequestData.class.getClassLoader());
        this.controls = (IdsControls) parcel.readParcelable(IdsRequestData.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mainData, flags);
        dest.writeParcelable(this.controls, flags);
    }
}
