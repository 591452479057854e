/*
 * A flat record of one text entry with its intent, scenes, confidence, frequency, score and group
 * id, moved between processes as a Parcelable. All ten fields are written in one fixed order and
 * read back by the Parcel constructor in that same order. Adding or moving a field means changing
 * both sides together, or every later field is read at the wrong place. Null String fields survive
 * the trip, since writeString and readString carry null.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

public class EasyAccessBean implements Parcelable {
    private long id;

    /**
     * time
     */
    private long tm;

    /**
     * orig_text
     */
    private String origText;

    private String intent;

    private String scenes;

    private int confidence;

    private long freq;

    private double score;

    /**
     * group_id
     */
    private long groupId;

    /**
     * opt
     */
    private String extendedField;

    @Override
    public String toString() {
        return "EasyAccessBean{"
                + "id=" + id
                + ", tm=" + tm
                + ", origText='" + origText + '\''
                + ", intent='" + intent + '\''
                + ", scenes='" + scenes + '\''
                + ", confidence=" + confidence
                + ", freq=" + freq
                + ", score=" + score
                + ", groupId=" + groupId
                + ", extendedField='" + extendedField + '\''
                + '}';
    }

    public EasyAccessBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, tm, origText, intent, scenes, confidence, freq, score, groupId,
        // extendedField; the int confidence and the double score sit among longs, so each read
        // must use the matching width.
        dest.writeLong(this.id);
        dest.writeLong(this.tm);
        dest.writeString(this.origText);
        dest.writeString(this.intent);
        dest.writeString(this.scenes);
        dest.writeInt(this.confidence);
        dest.writeLong(this.freq);
        dest.writeDouble(this.score);
        dest.writeLong(this.groupId);
        dest.writeString(this.extendedField);
    }

    protected EasyAccessBean(Parcel in) {
        this.id = in.readLong();
        this.tm = in.readLong();
        this.origText = in.readString();
        this.intent = in.readString();
        this.scenes = in.readString();
        this.confidence = in.readInt();
        this.freq = in.readLong();
        this.score = in.readDouble();
        this.groupId = in.readLong();
        this.extendedField = in.readString();
    }

    /**
     * Parcel readers such as readValue and readList look up CREATOR to rebuild this bean from a
     * Parcel.
     */
    public static final Parcelable.Creator<EasyAccessBean> CREATOR = new Parcelable.Creator<EasyAccessBean>() {
        @Override
        public EasyAccessBean createFromParcel(Parcel source) {
            return new EasyAccessBean(source);
        }

        @Override
        public EasyAccessBean[] newArray(int size) {
            return new EasyAccessBean[size];
        }
    };
}
