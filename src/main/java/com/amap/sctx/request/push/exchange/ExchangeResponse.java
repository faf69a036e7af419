/*
 * Result of an exchange call; it is Parcelable so it can pass through an Android Parcel.
 */
package com.amap.sctx.request.push.exchange;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交换数据请求的结果：错误码与描述
 */
public class ExchangeResponse implements Parcelable {
    public int code;
    public String message;
    public String detail;

    public ExchangeResponse() {
    }

    /**
     * Reads code, message and detail in the same order writeToParcel writes them; changing one
     * order without the other mixes up the fields.
     */
    protected ExchangeResponse(Parcel in) {
        code = in.readInt();
        message = in.readString();
        detail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to unparcel the type; it calls the Parcel constructor.
     */
    public static final Creator<ExchangeResponse> CREATOR = new Creator<ExchangeResponse>() {
        @Override
        public ExchangeResponse createFromParcel(Parcel in) {
            return new ExchangeResponse(in);
        }

        @Override
        public ExchangeResponse[] newArray(int size) {
            return new ExchangeResponse[size];
        }
    };
}
