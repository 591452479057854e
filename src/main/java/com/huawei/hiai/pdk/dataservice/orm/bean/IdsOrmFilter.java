/*
 * Holds one query condition, made of an operator type, a column, an operator and a typed value,
 * and carries it across process boundaries as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same five fields in the same order, because a Parcel stores no field
 * names. The value's Class is sent before the value so the reader can pick a class loader to
 * rebuild the value. IdsSelect keeps lists of these filters.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperatorType;

import java.io.Serializable;

public class IdsOrmFilter<T> implements Parcelable {
    private static final String logTag = IdsOrmFilter.class.getSimpleName();

    /**
     * operator type
     */
    private IdsOperatorType operatorType;

    /**
     * column name
     */
    private String column;

    /**
     * columnValue's operator, such as equal, not equal, larger,smaller,like and so on
     */
    private IdsOperator operator;

    /**
     * type of field value
     */
    private Class valueType;

    /**
     * field value
     */
    private T value;

    private IdsOrmFilter() {
    }

    @Override
    public String toString() {
        return "IdsOrmFilter{" + "idsOperatorType=" + operatorType + ", column='" + column + '\'' + ", operator="
                + operator + ", valueType=" + valueType + ", value=" + value + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.operatorType, flags);
        dest.writeString(this.column);
        dest.writeParcelable(this.operator, flags);
        // Written as a Serializable because Class implements Serializable; the reader depends on
        // it to choose the class loader for the value written next.
        dest.writeSerializable(this.valueType);
        dest.writeValue(this.value);
    }

    protected IdsOrmFilter(Parcel in) {
        this.operatorType = in.readParcelable(IdsOperatorType.class.getClassLoader());
        this.column = in.readString();
        this.operator = in.readParcelable(IdsOperator.class.getClassLoader());
        Serializable valueClass = in.readSerializable();
        // If the entry is null or not a Class, valueType falls back to IdsOrmFilter.class, so the
        // getClassLoader call below always has a non-null receiver.
        if (valueClass instanceof Class) {
            this.valueType = (Class) valueClass;
        } else {
            this.valueType = IdsOrmFilter.class;
        }

        Object o = in.readValue(this.valueType.getClassLoader());
        if (o != null) {
            this.value = (T) o;
        }
    }

    public static final Parcelable.Creator<IdsOrmFilter> CREATOR = new Parcelable.Creator<IdsOrmFilter>() {
        @Override
        public IdsOrmFilter createFromParcel(Parcel source) {
            return new IdsOrmFilter(source);
        }

        @Override
        public IdsOrmFilter[] newArray(int size) {
            return new IdsOrmFilter[size];
        }
    };
}
