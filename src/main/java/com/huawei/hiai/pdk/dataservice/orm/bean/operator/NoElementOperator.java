package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Connectors that join conditions. Each symbol starts with a space so it can be appended straight
 * after the previous clause.
 */
public enum NoElementOperator implements IdsOperator {
    /**
     * Code -1 marks ERROR, so valid codes stay at 0 and above.
     */
    ERROR(-1, " ERROR"),
    AND(0, " AND"),
    OR(1, " OR");

    public static final Parcelable.Creator<NoElementOperator> CREATOR = new Parcelable.Creator<NoElementOperator>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * Parcelable.writeToParcel().
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public NoElementOperator createFromParcel(Parcel source) {
            // fromCode only ever returns a NoElementOperator, so the instanceof check just narrows
            // the declared interface type. An unknown int already maps to ERROR.
            IdsOperator code = NoElementOperator.fromCode(source.readInt());
            if (code instanceof NoElementOperator) {
                return (NoElementOperator) code;
            } else {
                return NoElementOperator.ERROR;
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
        public NoElementOperator[] newArray(int size) {
            return new NoElementOperator[size];
        }
    };
    private final int code;
    private final String symbol;

    NoElementOperator(int code, String symbol) {
        this.code = code;
        this.symbol = symbol;
    }

    /**
     * Linear search on the code field, not the ordinal, so codes need not follow declaration
     * order. They must be unique, or the first match wins. An unknown code gives ERROR.
     */
    public static IdsOperator fromCode(int code) {
        for (IdsOperator operator : NoElementOperator.values()) {
            if (operator.getCode() == code) {
                return operator;
            }
        }
        return NoElementOperator.ERROR;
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
        // Only the code is written, and the symbol is restored from the matching constant when the
        // parcel is read.
        dest.writeInt(this.getCode());
    }
}
