/*
 * Carries a model's numeric id and name across Binder as a Parcelable: the receiving side rebuilds
 * it through CREATOR and the sending side flattens it with writeToParcel.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Parcel;
import android.os.Parcelable;

public class AiModelBean implements Parcelable {
    private Long modelId;
    private String modelName;

    public static final Creator<AiModelBean> CREATOR = new Creator<AiModelBean>() {
        @Override
        public AiModelBean createFromParcel(Parcel in) {
            return new AiModelBean(in);
        }

        @Override
        public AiModelBean[] newArray(int size) {
            return new AiModelBean[size];
        }
    };

    protected AiModelBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id first and then name. Changing
     * one order without the other misreads every later value in the parcel.
     */
    private void readFromParcel(Parcel in) {
        modelId = in.readLong();
        modelName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(modelId);
        dest.writeString(modelName);
    }
}
