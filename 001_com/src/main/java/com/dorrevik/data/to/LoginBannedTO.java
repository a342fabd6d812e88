/*
 * Holds forbid details for a login: a type string, a long code, a long deadline, a description and
 * two buttons, each with a label and a URL. It is filled either from JSON keys such as forbid_type
 * and allow_date, or by copying the matching values out of a UserTO with the second constructor.
 * It moves between components as a Parcelable, with all eight fields in one fixed order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoginBannedTO implements Parcelable {

    @SerializedName("forbid_type")
    private String type;
    /**
     * The forbid_code value is read as a long, and this class does not interpret it.
     */
    @SerializedName("forbid_code")
    private long code;
    /**
     * The allow_date key lands in deadline, so the field name differs from the JSON key; it is
     * kept as a raw long with no unit set here.
     */
    @SerializedName("allow_date")
    private long deadline;
    @SerializedName("msg_desc")
    private String desc;
    /**
     * The button1 keys fill buttonText and buttonUrl, and the button2 keys fill buttonText2 and
     * buttonUrl2.
     */
    @SerializedName("button1_name")
    private String buttonText;
    @SerializedName("button1_url")
    private String buttonUrl;
    @SerializedName("button2_name")
    private String buttonText2;
    @SerializedName("button2_url")
    private String buttonUrl2;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public String getButtonText2() {
        return buttonText2;
    }

    public void setButtonText2(String buttonText2) {
        this.buttonText2 = buttonText2;
    }

    public String getButtonUrl2() {
        return buttonUrl2;
    }

    public void setButtonUrl2(String buttonUrl2) {
        this.buttonUrl2 = buttonUrl2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is type, code, deadline, desc, then the two label and URL pairs, and the
        // Parcel constructor reads in that order. code and deadline are the only longs, so they
        // must stay second and third on both sides.
        dest.writeString(this.type);
        dest.writeLong(this.code);
        dest.writeLong(this.deadline);
        dest.writeString(this.desc);
        dest.writeString(this.buttonText);
        dest.writeString(this.buttonUrl);
        dest.writeString(this.buttonText2);
        dest.writeString(this.buttonUrl2);
    }

    /**
     * Leaves the strings null and both longs at 0.
     */
    public LoginBannedTO() {
    }

    /*
    * 从UserTO中获取被封禁信息
    * */
    public LoginBannedTO(UserTO userTO) {
        // Each value is copied once from the matching UserTO getter, so later changes to that
        // UserTO are not seen here; a null userTO throws NullPointerException on this first call.
        this.type = userTO.getForbidType();
        this.code = userTO.getForbidCode();
        this.desc = userTO.getMsgDesc();
        this.deadline = userTO.getForbidDeadline();
        this.buttonText = userTO.getForbidButtonText();
        this.buttonUrl = userTO.getForbidButtonUrl();
        this.buttonText2 = userTO.getForbidButtonText2();
        this.buttonUrl2 = userTO.getForbidButtonUrl2();
    }

    /**
     * Reads back what writeToParcel wrote, field by field in the same order.
     */
    protected LoginBannedTO(Parcel in) {
        this.type = in.readString();
        this.code = in.readLong();
        this.deadline = in.readLong();
        this.desc = in.readString();
        this.buttonText = in.readString();
        this.buttonUrl = in.readString();
        this.buttonText2 = in.readString();
        this.buttonUrl2 = in.readString();
    }

    public static final Creator<LoginBannedTO> CREATOR = new Creator<LoginBannedTO>() {
        @Override
        public LoginBannedTO createFromParcel(Parcel source) {
            return new LoginBannedTO(source);
        }

        @Override
        public LoginBannedTO[] newArray(int size) {
            return new LoginBannedTO[size];
        }
    };
}
