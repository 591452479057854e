// Stand-in for the iFlytek speech SDK's com.iflytek.business.speech.VerifierResult (speaker-verification result).
package com.iflytek.business.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels ret, then mXmlDoc, and CREATOR must read them back in that same order.
 */
public class VerifierResult implements Parcelable {
    public static final Creator<VerifierResult> CREATOR = new Creator<VerifierResult>() {
        @Override
        public VerifierResult createFromParcel(Parcel in) {
            return new VerifierResult(in.readInt(), in.readString());
        }

        @Override
        public VerifierResult[] newArray(int size) {
            return new VerifierResult[size];
        }
    };

    public int ret;
    public String mXmlDoc;

    public VerifierResult(int ret, String doc) {
        this.ret = ret;
        this.mXmlDoc = doc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ret);
        dest.writeString(mXmlDoc);
    }
}
