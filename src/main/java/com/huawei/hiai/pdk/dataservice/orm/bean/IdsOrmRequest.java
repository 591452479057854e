/*
 * Wraps one ORM call for transfer over a Parcel: a format version, the bean class, an optional
 * bean value, an optional IdsSelect of filters, and an extra string. writeToParcel and
 * readFromParcel must keep the same order: version, class, value, select, extra string. The class
 * is written before the value so that reading can use that class's loader to rebuild the value.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class IdsOrmRequest<T extends Parcelable> implements Parcelable {
    /**
     * Written first and read back as it is; nothing in this class compares it against an expected
     * number.
     */
    private int version = 1;

    /**
     * object class
     */
    private Class classType;

    /**
     * object value
     */
    private T value;

    /**
     * conditions of filter
     */
    private IdsSelect<T> idsSelect;

    /**
     * opt
     */
    private String extendedField = null;

    public IdsOrmRequest() {
    }

    private void readFromParcel(Parcel in) {
        this.version = in.readInt();
        Serializable classObject = in.readSerializable();
        if (classObject instanceof Class) {
            classType = (Class) classObject;
        } else {
            // Falls back to IdsOrmRequest.class when the entry is null or not a Class, so the
            // classType.getClassLoader call below never runs on null.
            classType = IdsOrmRequest.class;
        }
        Object valueObject = in.readValue(classType.getClassLoader());
        if (valueObject != null) {
            this.value = (T) valueObject;
        }

        Object selectObject = in.readValue(IdsSelect.class.getClassLoader());
        // Any other result, including null, leaves idsSelect null rather than failing.
        if (selectObject instanceof IdsSelect) {
            idsSelect = (IdsSelect) selectObject;
        }
        this.extendedField = in.readString();
    }

    @Override
    public String toString() {
        return "IdsOrmRequest{" + "version=" + version + ", classType=" + classType + ", value=" + value
                + ", idsSelect=" + idsSelect + ", extendedField='" + extendedField + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeSerializable(this.classType);
        dest.writeValue(this.value);
        dest.writeValue(this.idsSelect);
        dest.writeString(this.extendedField);
    }

    protected IdsOrmRequest(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<IdsOrmRequest> CREATOR = new Parcelable.Creator<IdsOrmRequest>() {
        @Override
        public IdsOrmRequest createFromParcel(Parcel source) {
            return new IdsOrmRequest(source);
        }

        @Override
        public IdsOrmRequest[] newArray(int size) {
            return new IdsOrmRequest[size];
        }
    };
}
