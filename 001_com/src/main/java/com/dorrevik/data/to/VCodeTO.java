/*
 * Holds the image, selectionCode and success strings from a JSON response, bound by
 * @SerializedName. It parcels them after BaseTO's part in that order, which the protected Parcel
 * constructor reads back identically.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VCodeTO extends BaseTO {

    @SerializedName("image")
    private String image;
    @SerializedName("selectionCode")
    private String selectionCode;
    /**
     * Kept as a String rather than a boolean, so no parsing happens here.
     */
    @SerializedName("success")
    private String success;

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param image The image
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * @return The selectionCode
     */
    public String getSelectionCode() {
        return selectionCode;
    }

    /**
     * @param selectionCode The selectionCode
     */
    public void setSelectionCode(String selectionCode) {
        this.selectionCode = selectionCode;
    }

    /**
     * @return The success
     */
    public String getSuccess() {
        return success;
    }

    /**
     * @param success The success
     */
    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Runs before the three writes because the constructor calls super(in) before its three
        // reads.
        super.writeToParcel(dest, flags);

        dest.writeString(image);
        dest.writeString(selectionCode);
        dest.writeString(success);
    }


    public VCodeTO() {
    }


    /**
     * Protected so subclasses can chain to it; reordering these reads relative to writeToParcel
     * would swap the values between fields.
     */
    protected VCodeTO(Parcel in) {
        super(in);

        this.image = in.readString();
        this.selectionCode = in.readString();
        this.success = in.readString();
    }

    public static final Parcelable.Creator<VCodeTO> CREATOR = new Parcelable.Creator<VCodeTO>() {

        public VCodeTO createFromParcel(Parcel source) {
            return new VCodeTO(source);
        }

        public VCodeTO[] newArray(int size) {
            return new VCodeTO[size];
        }
    };

    /**
     * Returns 0, so no special contents such as file descriptors are declared.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
