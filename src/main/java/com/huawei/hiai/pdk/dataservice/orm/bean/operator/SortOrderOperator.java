package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sort directions, with symbols that have a leading space for appending after a column name.
 */
public enum SortOrderOperator implements IdsOperator {
    ERROR(-1, " ERROR"),
    ASC(0, " ASC"),
    DESC(1, " DESC");

    public static final Parcelable.Creator<SortOrderOperator> CREATOR = new Parcelable.Creator<SortOrderOperator>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * Parcelable.writeToParcel().
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public SortOrderOperator createFromParcel(Parcel source) {
            // The cast is always valid because fromCode searches only this enum. An unknown code
            // falls back to ERROR.
            IdsOperator code = SortOrderOperator.fromCode(source.readInt());
            if (code instanceof SortOrderOperator) {
                return (SortOrderOperator) code;
            } else {
                return SortOrderOperator.ERROR;
            }
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public SortOrderOperator[] newArray(int size) {
            return new SortOrderOperator[size];
        }
    };
    private final int code;
    private final String symbol;

    SortOrderOperator(int code, String symbol) {
        this.code = code;
        this.symbol = symbol;
    }

    /**
     * Matches on the code field, so -1 yields ERROR as well as any code that is not listed.
     */
    public static IdsOperator fromCode(int code) {
        for (IdsOperator operator : SortOrderOperator.values()) {
            if (operator.getCode() == code) {
                return operator;
            }
        }
        return SortOrderOperator.ERROR;
    }

    @Override
    public int getCode() {
        return code;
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
        // Writes the code, not the ordinal. Reading it back goes through fromCode, so the codes
        // must stay unique.
        dest.writeInt(this.getCode());
    }
}
