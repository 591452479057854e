package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Comparison operators whose symbols end in a "?" placeholder, so each one expects exactly one
 * bound argument.
 */
public enum TwoElementOperator implements IdsOperator {
    ERROR(-1, "ERROR"),
    EQUAL(0, "=?"),
    NOT_EQUAL(1, "<>?"),
    GREATER_OR_EQUAL(2, ">=?"),
    SMALLER_OR_EQUAL(3, "<=?"),
    GREATER_THAN(4, ">?"),
    SMALLER_THAN(5, "<?");

    public static final Parcelable.Creator<TwoElementOperator> CREATOR = new Parcelable.Creator<TwoElementOperator>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * Parcelable.writeToParcel().
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public TwoElementOperator createFromParcel(Parcel source) {
            // Narrows the interface result back to this enum. Unknown codes arrive as ERROR
            // instead of null.
            IdsOperator code = TwoElementOperator.fromCode(source.readInt());
            if (code instanceof TwoElementOperator) {
                return (TwoElementOperator) code;
            } else {
                return TwoElementOperator.ERROR;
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
        public TwoElementOperator[] newArray(int size) {
            return new TwoElementOperator[size];
        }
    };
    private final int code;
    private final String symbol;

    TwoElementOperator(int code, String symbol) {
        this.code = code;
        this.symbol = symbol;
    }

    /**
     * Search by code field, with the first match winning. A code such as 6 or -2 gives ERROR.
     */
    public static IdsOperator fromCode(int code) {
        for (IdsOperator operator : TwoElementOperator.values()) {
            if (operator.getCode() == code) {
                return operator;
            }
        }
        return TwoElementOperator.ERROR;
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
        // Only the int code crosses the Parcel, and the symbol comes from the constant on the
        // reading side.
        dest.writeInt(this.getCode());
    }
}
