/*
 * Describes a query on a bean class: where-clause filters, sort-order filters and group-by
 * filters, all as IdsOrmFilter lists, plus an offset and a limit. It travels inside IdsOrmRequest
 * as a Parcelable. Its fields are set only by the Parcel constructor, which fills each list into a
 * new ArrayList, and its read order must match writeToParcel exactly.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class IdsSelect<BeanClass> implements Parcelable {
    private static final String logTag = IdsSelect.class.getSimpleName();

    /**
     * a class of generic BeanClass
     */
    private final Class<BeanClass> dataClass;

    /**
     * a list of data selection, used for variables in the where of the SQl statement
     */
    private final List<IdsOrmFilter> idsOrmFilterList;

    /**
     * sorting order filters
     */
    private final List<IdsOrmFilter> sortingOrderFilterList;

    /**
     * group_by_filter_list
     */
    private final List<IdsOrmFilter> groupByFilterList;

    private int offset;

    private int limit;

    @Override
    public String toString() {
        return "IdsSelect{" + "mDataClass=" + dataClass + ", mIdsOrmFilterList=" + idsOrmFilterList
                + ", mSortingOrderFilterList=" + sortingOrderFilterList + ", mGroupByFilterList=" + groupByFilterList
                + ", mOffset=" + offset + ", mLimit=" + limit + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.dataClass);
        dest.writeList(this.idsOrmFilterList);
        dest.writeList(this.sortingOrderFilterList);
        dest.writeList(this.groupByFilterList);
        // limit is written before offset, and the constructor reads them in that same order;
        // swapping either side would exchange the two values silently.
        dest.writeInt(this.limit);
        dest.writeInt(this.offset);
    }

    private IdsSelect(Parcel in) {
        Serializable classSelect = in.readSerializable();
        // A null or non-Class entry leaves dataClass null; no fallback is needed here because no
        // class loader is taken from dataClass.
        if (classSelect instanceof Class) {
            dataClass = (Class<BeanClass>) classSelect;
        } else {
            dataClass = null;
        }

        this.idsOrmFilterList = new ArrayList<>();
        // readList adds into the list it is given, so each list is created empty just before it is
        // filled; IdsOrmFilter's loader lets each entry be rebuilt through its CREATOR.
        in.readList(idsOrmFilterList, IdsOrmFilter.class.getClassLoader());

        this.sortingOrderFilterList = new ArrayList<>();
        in.readList(sortingOrderFilterList, IdsOrmFilter.class.getClassLoader());

        this.groupByFilterList = new ArrayList<>();
        in.readList(groupByFilterList, IdsOrmFilter.class.getClassLoader());

        this.limit = in.readInt();
        this.offset = in.readInt();
    }

    public static final Parcelable.Creator<IdsSelect> CREATOR = new Parcelable.Creator<IdsSelect>() {
        @Override
        public IdsSelect createFromParcel(Parcel source) {
            return new IdsSelect(source);
        }

        @Override
        public IdsSelect[] newArray(int size) {
            return new IdsSelect[size];
        }
    };
}
