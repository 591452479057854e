/*
 * Bundles one data-service record for Parcel transport: a tag, a String map of extras, a
 * DatabusKeys block of seven strings, an IdsDataValues block and an EntitiesCommonKeys block of
 * eight strings. Each class writes its fields in a fixed order, and its Parcel constructor reads
 * them back in that same order, so the two lists must be edited together. IdsDataValues also
 * carries an optional file descriptor and a callback binder. The receiver uses that binder to tell
 * the sender when its MemoryFile can be closed.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;

public class IdsMainData implements Parcelable {
    /**
     * CREATOR is what readParcelable uses to rebuild instances on the receiving side, for example
     * inside IdsRequestData.
     */
    public static final Creator<IdsMainData> CREATOR = new Creator<IdsMainData>() {

        public IdsMainData createFromParcel(Parcel in) {
            return new IdsMainData(in);
        }

        public IdsMainData[] newArray(int size) {
            return new IdsMainData[size];
        }
    };
    private DatabusKeys databusKeys;
    private IdsDataValues dataValues;
    private EntitiesCommonKeys commonKeys;
    private Map<String, String> extras;
    private String tag;

    public IdsMainData() {
    }

    protected IdsMainData(Parcel parcel) {
        this.tag = parcel.readString();
        // readHashMap and readParcelable get this class's loader so the nested Parcelable classes
        // can be found by name; a null extras map written by writeMap comes back as null.
        this.extras = parcel.readHashMap(IdsMainData.class.getClassLoader());
        // Any of the three nested blocks may be null: writeParcelable records a null and
        // readParcelable returns null for it.
        this.databusKeys = (DatabusKeys) parcel.readParcelable(IdsMainData.class.getClassLoader());
        this.dataValues = (IdsDataValues) parcel.readParcelable(IdsMainData.class.getClassLoader());
        this.commonKeys = (EntitiesCommonKeys) parcel.readParcelable(IdsMainData.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must mirror the Parcel constructor exactly: tag, extras, then the three
        // nested blocks.
        dest.writeString(this.tag);
        dest.writeMap(this.extras);
        dest.writeParcelable(this.databusKeys, flags);
        dest.writeParcelable(this.dataValues, flags);
        dest.writeParcelable(this.commonKeys, flags);
    }

    public static class DatabusKeys implements Parcelable {
        public static final Creator<DatabusKeys> CREATOR = new Creator<DatabusKeys>() {

            public DatabusKeys createFromParcel(Parcel parcel) {
                return new DatabusKeys(parcel);
            }

            public DatabusKeys[] newArray(int i) {
                return new DatabusKeys[i];
            }
        };
        private String appId;
        private String channel;
        private String clientId;
        private String group;
        private String offsetKey;
        private String partition;
        private String topic;

        /**
         * Seven strings in the order appId, channel, topic, group, partition, offsetKey, clientId;
         * writeToParcel uses the same order, and any null field round-trips as null.
         */
        protected DatabusKeys(Parcel parcel) {
            this.appId = parcel.readString();
            this.channel = parcel.readString();
            this.topic = parcel.readString();
            this.group = parcel.readString();
            this.partition = parcel.readString();
            this.offsetKey = parcel.readString();
            this.clientId = parcel.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.appId);
            parcel.writeString(this.channel);
            parcel.writeString(this.topic);
            parcel.writeString(this.group);
            parcel.writeString(this.partition);
            parcel.writeString(this.offsetKey);
            parcel.writeString(this.clientId);
        }

        public static class Builder {
        }
    }

    public static class IdsDataValues implements Parcelable {
        private static final String TAG = "IdsDataValues";
        public static final Creator<IdsDataValues> CREATOR = new Creator<IdsDataValues>() {

            public IdsDataValues createFromParcel(Parcel parcel) {
                return new IdsDataValues(parcel);
            }

            public IdsDataValues[] newArray(int i) {
                return new IdsDataValues[i];
            }
        };
        private int code;
        private String description;
        /**
         * fd is the only part of the memory file that crosses processes; memoryFile itself is not
         * parceled and stays null on the receiver.
         */
        private ParcelFileDescriptor fd;
        private int length;
        private MemoryFile memoryFile;
        // Signalled by the receiving side so that the shared memory file can be released.
        private IDataServiceMemoryFileCallback memoryFileCallback = new IDataServiceMemoryFileCallback.Stub() {

            @Override
            public void onResult() {
                HiAILog.info(IdsDataValues.TAG, "IDataServiceMemoryFileCallback onResult");
                // The null check covers instances whose memoryFile was never set, such as those
                // rebuilt from a Parcel.
                if (IdsDataValues.this.memoryFile != null) {
                    HiAILog.info(IdsDataValues.TAG, "onResult memory close");
                    IdsDataValues.this.memoryFile.close();
                }
            }
        };
        private int offset;
        private String sessionKey;
        private long timestamp;

        /**
         * Field initializers run before this body, so a fresh local Stub is created first and then
         * replaced by the callback read from the Parcel, which in another process is a Proxy back
         * to the sender.
         */
        protected IdsDataValues(Parcel parcel) {
            this.sessionKey = parcel.readString();
            this.code = parcel.readInt();
            this.timestamp = parcel.readLong();
            this.description = parcel.readString();
            this.offset = parcel.readInt();
            this.length = parcel.readInt();
            // A presence flag of 1 means a descriptor follows; with 0, fd stays null. The writer
            // must emit the same flag for the stream to stay aligned.
            if (parcel.readInt() == 1) {
                this.fd = parcel.readFileDescriptor();
            }
            this.memoryFileCallback = IDataServiceMemoryFileCallback.Stub.asInterface(parcel.readStrongBinder());
        }

        public IdsDataValues() {
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.sessionKey);
            parcel.writeInt(this.code);
            parcel.writeLong(this.timestamp);
            parcel.writeString(this.description);
            parcel.writeInt(this.offset);
            parcel.writeInt(this.length);
            // Read into a local once so the null check and the write use the same reference.
            ParcelFileDescriptor parcelFileDescriptor = this.fd;
            if (parcelFileDescriptor != null) {
                parcel.writeInt(1);
                parcel.writeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            } else {
                parcel.writeInt(0);
            }
            IDataServiceMemoryFileCallback iDataServiceMemoryFileCallback = this.memoryFileCallback;
            // Writing the Stub's binder lets the receiver reach back to this object; a null
            // callback is written as a null binder and read back as null.
            parcel.writeStrongBinder(iDataServiceMemoryFileCallback != null ? iDataServiceMemoryFileCallback.asBinder() : null);
        }
    }

    public static class EntitiesCommonKeys implements Parcelable {
        public static final Creator<EntitiesCommonKeys> CREATOR = new Creator<EntitiesCommonKeys>() {

            public EntitiesCommonKeys createFromParcel(Parcel parcel) {
                return new EntitiesCommonKeys(parcel);
            }

            public EntitiesCommonKeys[] newArray(int i) {
                return new EntitiesCommonKeys[i];
            }
        };
        private static final String TAG = EntitiesCommonKeys.class.getSimpleName();
        private String entityId;
        private String entityLocale;
        private String entityName;
        private String entityRegion;
        private String entitySource;
        private String entityTag;
        private String entityType;
        private String entityVersion;

        /**
         * Eight strings in the order id, type, name, version, locale, region, source, tag,
         * matching writeToParcel; reordering either side shifts every later field.
         */
        protected EntitiesCommonKeys(Parcel parcel) {
            this.entityId = parcel.readString();
            this.entityType = parcel.readString();
            this.entityName = parcel.readString();
            this.entityVersion = parcel.readString();
            this.entityLocale = parcel.readString();
            this.entityRegion = parcel.readString();
            this.entitySource = parcel.readString();
            this.entityTag = parcel.readString();
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.entityId);
            parcel.writeString(this.entityType);
            parcel.writeString(this.entityName);
            parcel.writeString(this.entityVersion);
            parcel.writeString(this.entityLocale);
            parcel.writeString(this.entityRegion);
            parcel.writeString(this.entitySource);
            parcel.writeString(this.entityTag);
        }

        public static class Builder {
        }
    }
}
