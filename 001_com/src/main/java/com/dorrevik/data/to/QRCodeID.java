/*
 * Carries the scan-code id from JSON key scan_code_id. It parcels the id after the superclass
 * data, and the private Parcel constructor reads it back with super(in) followed by readString.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QRCodeID extends BaseTO implements Parcelable {

    @SerializedName("scan_code_id")
    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first to match super(in) in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.codeId);
    }

    /**
     * Private, and the only constructor declared, so outside code can get an instance from a
     * parcel only through CREATOR.
     */
    private QRCodeID(Parcel in) {
        super(in);
        this.codeId = in.readString();
    }

    public static final Creator<QRCodeID> CREATOR = new Creator<QRCodeID>() {
        @Override
        public QRCodeID createFromParcel(Parcel source) {
            return new QRCodeID(source);
        }

        @Override
        public QRCodeID[] newArray(int size) {
            return new QRCodeID[size];
        }
    };
}
