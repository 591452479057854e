/*
 * Carries a translation request across Binder as a Parcelable: a list of source text beans, source
 * and target language strings, and a mode int. writeToParcel and the Parcel constructor must use
 * the same field order, list first and mode last, or every later field is read from the wrong
 * position.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ITranslationRequest implements Parcelable {
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readList.
     */
    private List<IOriTextBean> textBeans = new ArrayList<IOriTextBean>();

    private String sourceLang;
    private String targetLang;
    private int mode;

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeList(textBeans);
        out.writeString(sourceLang);
        out.writeString(targetLang);
        out.writeInt(mode);
    }

    public static final Creator<ITranslationRequest> CREATOR = new Creator<ITranslationRequest>() {

        @Override
        public ITranslationRequest createFromParcel(Parcel in) {
            return new ITranslationRequest(in);
        }

        @Override
        public ITranslationRequest[] newArray(int size) {

            return new ITranslationRequest[size];
        }
    };

    protected ITranslationRequest(Parcel in) {
        in.readList(textBeans, IOriTextBean.class.getClassLoader());
        sourceLang = in.readString();
        targetLang = in.readString();
        mode = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

}
