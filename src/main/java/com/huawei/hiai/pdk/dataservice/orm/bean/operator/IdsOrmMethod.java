package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * orm bean operator method.
 *
 */
public enum IdsOrmMethod implements Parcelable {
    ERROR("ERROR"),
    INSERT("INSERT"),
    UPDATE("UPDATE"),
    DELETE("DELETE"),
    QUERY_COUNT("QUERY_COUNT"),
    QUERY_LIST("QUERY_LIST");

    /**
     * The unparceller matches the stored string by name, so an unrecognised or null string becomes
     * ERROR.
     */
    public static final Parcelable.Creator<IdsOrmMethod> CREATOR = new Parcelable.Creator<IdsOrmMethod>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * Parcelable.writeToParcel().
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public IdsOrmMethod createFromParcel(Parcel source) {
            return fromValue(source.readString());
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public IdsOrmMethod[] newArray(int size) {
            return new IdsOrmMethod[size];
        }
    };
    private final String value;

    IdsOrmMethod(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case sensitive, so "insert" does not match INSERT. A null argument
     * never matches, because equals is called on the constant's value, so it yields ERROR.
     */
    public static IdsOrmMethod fromValue(String anotherName) {
        for (IdsOrmMethod method : IdsOrmMethod.values()) {
            if (method.getValue().equals(anotherName)) {
                return method;
            }
        }
        return IdsOrmMethod.ERROR;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The value string goes on the wire, so renaming a value breaks parcels exchanged with a
        // peer that uses the old name.
        dest.writeString(this.value);
    }
}
