package com.huawei.hiai.pdk.aimodel.oucmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model query result.
 *
 */
public class ModelQueryResult implements Parcelable {
    /**
     * result after query model
     */
    private int resultCode;

    /**
     * model name
     */
    private String modelName;

    /**
     * model path
     */
    private String modelPath;

    /**
     * model name list
     */
    private List<String> modelNames;

    /**
     * Starts with an empty name list; the other fields stay null or zero until set.
     */
    public ModelQueryResult() {
        modelNames = new ArrayList<>();
    }

    /**
     * Read order must match writeToParcel exactly: name, result code, path, name list.
     */
    protected ModelQueryResult(Parcel in) {
        modelName = in.readString();
        resultCode = in.readInt();
        modelPath = in.readString();
        modelNames = in.createStringArrayList();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or
     *              otherwise supplied by the client
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the Parcel constructor, or fields are
        // read shifted.
        dest.writeString(modelName);
        dest.writeInt(resultCode);
        dest.writeString(modelPath);
        dest.writeStringList(modelNames);
    }

    public static final Creator<ModelQueryResult> CREATOR = new Creator<ModelQueryResult>() {
        @Override
        public ModelQueryResult createFromParcel(Parcel in) {
            return new ModelQueryResult(in);
        }

        @Override
        public ModelQueryResult[] newArray(int size) {
            return new ModelQueryResult[size];
        }
    };
}
