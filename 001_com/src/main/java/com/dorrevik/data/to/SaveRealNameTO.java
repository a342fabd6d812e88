/*
 * Holds age, adult flag, birthday, an id-card hash string and the value under JSON key pi, on top
 * of the fields of BaseTO. It parcels through the superclass first, so its Parcel constructor must
 * call super(in) before reading its own five fields.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户详情对象
 */
public class SaveRealNameTO extends BaseTO{


    /**
     * Uses the same JSON keys as RealInfoTo's matching fields, but shares no code with it.
     */
    @SerializedName("age")
    private int age;
    @SerializedName("adult")
    private int adult;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("idCard_md5")
    private String idCardMd5;

    /**
     * Field govPi maps from JSON key pi.
     */
    @SerializedName("pi")
    private String govPi;

    public String getGovPi() {
        return govPi;
    }

    public void setGovPi(String govPi) {
        this.govPi = govPi;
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

    public String getIdCardMd5() {
        return idCardMd5;
    }

    public void setIdCardMd5(String idCardMd5) {
        this.idCardMd5 = idCardMd5;
    }

    /**
     * 序列化实现
     */
    public static final Parcelable.Creator<SaveRealNameTO> CREATOR = new Parcelable.Creator<SaveRealNameTO>() {
        // Delegates to the protected constructor, which holds the read order.
        public SaveRealNameTO createFromParcel(Parcel source) {
            return new SaveRealNameTO(source);
        }

        public SaveRealNameTO[] newArray(int size) {
            return new SaveRealNameTO[size];
        }
    };
    
    /**
     * 0: no file descriptors in the parcelled form.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * BaseTO's fields go first, then age, adult, birthday, idCardMd5, govPi. The Parcel constructor reads
     * this exact sequence.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.age);
        dest.writeInt(this.adult);
        dest.writeString(this.birthday);
        dest.writeString(this.idCardMd5);
        dest.writeString(this.govPi);
    }

    /**
     * Empty instance for Gson or setters.
     */
    public SaveRealNameTO() {
    }

    /**
     * Without super(in) first, age would be read from BaseTO's bytes and every later field would
     * shift.
     */
    protected SaveRealNameTO(Parcel in) {
        super(in);
        this.age = in.readInt();
        this.adult = in.readInt();
        this.birthday = in.readString();
        this.idCardMd5 = in.readString();
        this.govPi = in.readString();
    }
}
