package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * orm bean operator type.
 *
 */
public enum IdsOperatorType implements Parcelable {
    ERROR(0),
    NO_ELEMENT_OPERATOR(1),
    ONE_ELEMENT_OPERATOR(2),
    TWO_ELEMENT_OPERATOR(3),
    SORT_ORDER_OPERATOR(4);

    /**
     * The unparceller maps the stored int back through fromCode, so an unknown code arrives as
     * ERROR instead of throwing.
     */
    public static final Parcelable.Creator<IdsOperatorType> CREATOR = new Parcelable.Creator<IdsOperatorType>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * Parcelable.writeToParcel().
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public IdsOperatorType createFromParcel(Parcel source) {
            return fromCode(source.readInt());
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public IdsOperatorType[] newArray(int size) {
            return new IdsOperatorType[size];
        }
    };
    /**
     * Log tag for fromCode when a code cannot be mapped.
     */
    private final static String LOG_TAG = IdsOperatorType.class.getSimpleName();
    private final int code;

    IdsOperatorType(int code) {
        this.code = code;
    }

    /**
     * Returns the constant at position code in declaration order, not by matching the code field.
     * This works only while each constant's code equals its ordinal, so new constants must be
     * appended with the next number. Example: 3 gives TWO_ELEMENT_OPERATOR, and 5 or -1 gives
     * ERROR.
     */
    public static IdsOperatorType fromCode(int code) {
        IdsOperatorType[] operatorType = IdsOperatorType.values();
        if (code < 0 || code >= operatorType.length) {
            HiAILog.e(LOG_TAG, "unknown type of operator!");
            return ERROR;
        }
        return operatorType[code];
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
        // Writes the code field, which fromCode reads back as an ordinal. Both must stay equal for
        // the round trip to hold.
        dest.writeInt(this.code);
    }
}
