// Stand-in for the iFlytek speech SDK's com.iflytek.business.speech.RecognizerResult: the recognised text as the
// JSON document {"ws":[{"cw":[{"w":word}]},...]}.
package com.iflytek.business.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels only the mXmlDoc string: writeToParcel writes it and CREATOR reads it back.
 */
public class RecognizerResult implements Parcelable {
    public static final Creator<RecognizerResult> CREATOR = new Creator<RecognizerResult>() {
        @Override
        public RecognizerResult createFromParcel(Parcel in) {
            return new RecognizerResult(in.readString());
        }

        @Override
        public RecognizerResult[] newArray(int size) {
            return new RecognizerResult[size];
        }
    };

    public String mXmlDoc;

    public RecognizerResult(String doc) {
        mXmlDoc = doc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mXmlDoc);
    }
}
