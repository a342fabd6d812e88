/*
 * Holds a user's real-name verification state and identity details as sent in JSON: three status
 * ints, age, an adult flag, birthday, an id-card hash string, the real name and a value under key
 * pi. It implements Parcelable directly, with no superclass data, so writeToParcel and the
 * protected Parcel constructor deal only with these nine fields, in one fixed order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RealInfoTo implements Parcelable {
    /**
     * Status values are kept as the raw ints from JSON; the class assigns them no meaning or
     * range.
     */
    @SerializedName("real_setting_status")
    private int real_setting_status;

    @SerializedName("real_result_status")
    private int real_result_status;

    @SerializedName("pay_real_setting_status")
    private int pay_real_setting_status;
    @SerializedName("age")
    private int age;
    @SerializedName("adult")
    private int adult;
    @SerializedName("birthday")
    private String birthday;
    /**
     * Maps from key idCard_md5 and holds the string received; nothing here computes a hash.
     */
    @SerializedName("idCard_md5")
    private String idCardMd5;
    @SerializedName("real_name")
    private String real_name;

    /**
     * Field govPi maps from JSON key pi.
     */
    @SerializedName("pi")
    private String govPi;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getGovPi() {
        return govPi;
    }

    public void setGovPi(String govPi) {
        this.govPi = govPi;
    }


    public int getReal_setting_status() {
        return real_setting_status;
    }

    public void setReal_setting_status(int real_setting_status) {
        this.real_setting_status = real_setting_status;
    }

    public int getReal_result_status() {
        return real_result_status;
    }

    public void setReal_result_status(int real_result_status) {
        this.real_result_status = real_result_status;
    }

    public int getPay_real_setting_status() {
        return pay_real_setting_status;
    }

    public void setPay_real_setting_status(int pay_real_setting_status) {
        this.pay_real_setting_status = pay_real_setting_status;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAdult() {
        return adult;
    }

    public void setAdult(int adult) {
        this.adult = adult;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * 0: no file descriptors in the parcelled form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five ints, then birthday, idCardMd5, real_name and govPi. The Parcel constructor reads them
     * back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.real_setting_status);
        dest.writeInt(this.real_result_status);
        dest.writeInt(this.pay_real_setting_status);
        dest.writeInt(this.age);
        dest.writeInt(this.adult);
        dest.writeString(this.birthday);
        dest.writeString(this.idCardMd5);
        dest.writeString(this.real_name);
        dest.writeString(this.govPi);
    }

    /**
     * Empty instance for Gson or setters.
     */
    public RealInfoTo() {
    }

    /**
     * No super call is needed, since the class extends only Object and writeToParcel writes
     * nothing before its own fields.
     */
    protected RealInfoTo(Parcel in) {
        this.real_setting_status = in.readInt();
        this.real_result_status = in.readInt();
        this.pay_real_setting_status = in.readInt();
        this.age = in.readInt();
        this.adult = in.readInt();
        this.birthday = in.readString();
        this.idCardMd5 = in.readString();
        this.real_name = in.readString();
        this.govPi = in.readString();
    }

    /**
     * Creates instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<RealInfoTo> CREATOR = new Parcelable.Creator<RealInfoTo>() {
        @Override
        public RealInfoTo createFromParcel(Parcel source) {
            return new RealInfoTo(source);
        }

        @Override
        public RealInfoTo[] newArray(int size) {
            return new RealInfoTo[size];
        }
    };

    public String getIdCardMd5() {
        return idCardMd5;
    }

    public void setIdCardMd5(String idCardMd5) {
        this.idCardMd5 = idCardMd5;
    }
}
