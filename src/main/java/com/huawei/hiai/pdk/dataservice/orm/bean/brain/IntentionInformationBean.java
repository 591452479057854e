/*
 * A flat record of one intention event, covering app, original text, session, intent, scenes,
 * several status codes, a ground string and a feedback value, passed between processes as a
 * Parcelable. writeToParcel and the Parcel constructor walk the same fourteen fields in the same
 * order, so an added or moved field must change both together; a mismatch shifts every later read.
 * Strings may be null, since writeString and readString carry null.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

public class IntentionInformationBean implements Parcelable {
    private long id;

    /**
     * time
     */
    private long tm;

    /**
     * apk
     */
    private String app;

    /**
     * orig_text
     */
    private String origText;

    private String session;

    private String intent;

    private boolean viaGreen;

    private String scenes;

    /**
     * session_status
     */
    private int sessionStatus;

    /**
     * predicted_session_status
     */
    private int predictedSessionStatus;

    private int feedbackStatus;

    /**
     * user_config
     */
    private String ground;

    private long feedbackValue;

    /**
     * opt
     */
    private String extendedField;

    @Override
    public String toString() {
        return "IntentionInformationBean{"
                + "id=" + id
                + ", tm=" + tm
                + ", app='" + app + '\''
                + ", origText='" + origText + '\''
                + ", session='" + session + '\''
                + ", intent='" + intent + '\''
                + ", viaGreen=" + viaGreen
                + ", scenes='" + scenes + '\''
                + ", sessionStatus=" + sessionStatus
                + ", predictedSessionStatus=" + predictedSessionStatus
                + ", feedbackStatus=" + feedbackStatus
                + ", ground='" + ground + '\''
                + ", feedbackValue=" + feedbackValue
                + ", extendedField='" + extendedField + '\''
                + '}';
    }

    public IntentionInformationBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.tm);
        dest.writeString(this.app);
        dest.writeString(this.origText);
        dest.writeString(this.session);
        dest.writeString(this.intent);
        // Stored as a single byte, 1 for true and 0 for false; the reader treats any nonzero byte
        // as true, so a written 1 reads back as true.
        dest.writeByte(this.viaGreen ? (byte) 1 : (byte) 0);
        dest.writeString(this.scenes);
        // Three ints follow in the order sessionStatus, predictedSessionStatus, feedbackStatus;
        // since they share one width, swapping two here would still parse but would mix up their
        // values.
        dest.writeInt(this.sessionStatus);
        dest.writeInt(this.predictedSessionStatus);
        dest.writeInt(this.feedbackStatus);
        dest.writeString(this.ground);
        // feedbackValue is a long while the status fields just before it are ints, so the reader
        // must use readLong at this point to stay aligned.
        dest.writeLong(this.feedbackValue);
        dest.writeString(this.extendedField);
    }

    protected IntentionInformationBean(Parcel in) {
        this.id = in.readLong();
        this.tm = in.readLong();
        this.app = in.readString();
        this.origText = in.readString();
        this.session = in.readString();
        this.intent = in.readString();
        this.viaGreen = in.readByte() != 0;
        this.scenes = in.readString();
        this.sessionStatus = in.readInt();
        this.predictedSessionStatus = in.readInt();
        this.feedbackStatus = in.readInt();
        this.ground = in.readString();
        this.feedbackValue = in.readLong();
        this.extendedField = in.readString();
    }

    /**
     * Parcel uses CREATOR, through createFromParcel, to rebuild this bean, and through newArray to
     * size typed arrays of it.
     */
    public static final Parcelable.Creator<IntentionInformationBean> CREATOR = new Parcelable.Creator<IntentionInformationBean>() {
        @Override
        public IntentionInformationBean createFromParcel(Parcel source) {
            return new IntentionInformationBean(source);
        }

        @Override
        public IntentionInformationBean[] newArray(int size) {
            return new IntentionInformationBean[size];
        }
    };
}
