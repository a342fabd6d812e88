/*
 * Extends BaseTO with verification data: an int verify type, a nested GtVerifyTO and four valid*
 * fields. Only verifyType and gtVerify go through the Parcel, after BaseTO's own part. Gson alone
 * fills the valid* fields, so an instance rebuilt from a Parcel has them at 0 or null.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VerifyBaseTo extends BaseTO {
    @SerializedName("verify_type")
    private int verifyType;
    @SerializedName("gt_verify")
    private GtVerifyTO gtVerify;

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public GtVerifyTO getGtVerify() {
        return gtVerify;
    }

    public void setGtVerify(GtVerifyTO gtVerify) {
        this.gtVerify = gtVerify;
    }

    public VerifyBaseTo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseTO writes its part first, and the Parcel constructor calls super(in) first as well.
        // Both sides must get past the parent's data before they reach verifyType.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.verifyType);
        // writeParcelable stores the object's class name ahead of its contents. A null gtVerify is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.gtVerify, flags);
    }

    protected VerifyBaseTo(Parcel in) {
        super(in);
        this.verifyType = in.readInt();
        // The class name stored by writeParcelable is resolved with GtVerifyTO's class loader, so
        // the nested object can be recreated.
        this.gtVerify = in.readParcelable(GtVerifyTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<VerifyBaseTo> CREATOR = new Parcelable.Creator<VerifyBaseTo>() {
        @Override
        public VerifyBaseTo createFromParcel(Parcel source) {
            return new VerifyBaseTo(source);
        }

        @Override
        public VerifyBaseTo[] newArray(int size) {
            return new VerifyBaseTo[size];
        }
    };


    /**
     * These four are ordinary instance fields, even though they are declared below CREATOR. Gson
     * maps them from the keys valid_type, content, action_id and extend. They are not part of the
     * parceled form.
     */
    @SerializedName("valid_type")
    private int validType;
    @SerializedName("content")
    private String validContent;

    @SerializedName("action_id")
    private String validActionId;
    @SerializedName("extend")
    private String validExtend;

    public int getValidType() {
        return validType;
    }

    public void setValidType(int validType) {
        this.validType = validType;
    }

    public String getValidContent() {
        return validContent;
    }

    public void setValidContent(String validContent) {
        this.validContent = validContent;
    }

    public String getValidActionId() {
        return validActionId;
    }

    public void setValidActionId(String validActionId) {
        this.validActionId = validActionId;
    }


    public String getValidExtend() {
        return validExtend;
    }

    public void setValidExtend(String validExtend) {
        this.validExtend = validExtend;
    }
}
