/*
 * Bundles a string tag and three lists of longs into a Parcelable, which IRecordObserverCallback
 * passes to its observer. The sender flattens it with writeToParcel and the receiver rebuilds it
 * through CREATOR.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CallbackBean implements Parcelable {
    /**
     * The lists start out empty so that readList, which fills the list it is given, has a target
     * when the parcel constructor runs.
     */
    private List<Long> ids = new ArrayList<>();
    private List<Long> offsets = new ArrayList<>();
    private List<Long> lengths = new ArrayList<>();
    private String tag;

    public static final Creator<CallbackBean> CREATOR = new Creator<CallbackBean>() {
        @Override
        public CallbackBean createFromParcel(Parcel in) {
            return new CallbackBean(in);
        }

        @Override
        public CallbackBean[] newArray(int size) {
            return new CallbackBean[size];
        }
    };

    public CallbackBean() {
    }

    protected CallbackBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The order here must match writeToParcel exactly: tag, then ids, offsets and lengths. A list
     * read in the wrong slot would silently take another list's values.
     */
    private void readFromParcel(Parcel in) {
        tag = in.readString();
        in.readList(ids, Long.class.getClassLoader());
        in.readList(offsets, Long.class.getClassLoader());
        in.readList(lengths, Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeList(ids);
        dest.writeList(offsets);
        dest.writeList(lengths);
    }
}
