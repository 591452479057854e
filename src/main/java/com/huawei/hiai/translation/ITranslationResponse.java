/*
 * Parcelable result of a translation: the originating request, the translated text beans, a status
 * code, a request id, source and destination languages, and the elapsed cost time. The Parcel
 * constructor reads the fields back in exactly the order writeToParcel writes them, starting with
 * the nested request.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ITranslationResponse implements Parcelable {
    private List<IDesTextBean> desTextBeans = new ArrayList<>();

    /**
     * A response built with the no-argument constructor keeps 200, while a copy read from a parcel
     * takes whatever status was written.
     */
    private int statusCode = 200;

    private String requestId;

    private String srcLang;

    private String destLang;

    private long costTime = 0;

    private ITranslationRequest request;

    public ITranslationResponse() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable stores the class name before the request's fields, or a null marker when
        // request is null, so readParcelable can rebuild the request or return null.
        out.writeParcelable(request, flags);
        out.writeList(desTextBeans);
        out.writeInt(statusCode);
        out.writeString(requestId);
        out.writeString(srcLang);
        out.writeString(destLang);
        out.writeLong(costTime);
    }

    public static final Creator<ITranslationResponse> CREATOR = new Creator<ITranslationResponse>() {

        @Override
        public ITranslationResponse createFromParcel(Parcel in) {
            return new ITranslationResponse(in);
        }

        @Override
        public ITranslationResponse[] newArray(int size) {

            return new ITranslationResponse[size];
        }
    };

    protected ITranslationResponse(Parcel in) {
        request = in.readParcelable(ITranslationRequest.class.getClassLoader());
        in.readList(desTextBeans, IDesTextBean.class.getClassLoader());
        statusCode = in.readInt();
        requestId = in.readString();
        srcLang = in.readString();
        destLang = in.readString();
        costTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
