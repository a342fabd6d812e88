/*
 * Carries one account binding from the server (its type, nickname and phone) and moves it through
 * a Parcel field by field. toBindInfo maps it onto the shared BindInfo object and translates the
 * server's type code into a platform number.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrevik.BindInfo;
import com.google.gson.annotations.SerializedName;

public class ThirdBindInfoTo implements Parcelable {

    @SerializedName("type")
    private int type;     // 类型:1手机、2微信、3QQ
    @SerializedName("nick_name")
    private String nick_name;    // 昵称：type为手机时不需要传
    @SerializedName("phone")
    private String phone;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public static final Parcelable.Creator<ThirdBindInfoTo> CREATOR = new Parcelable.Creator<ThirdBindInfoTo>() {
        public ThirdBindInfoTo createFromParcel(Parcel in) {
            return new ThirdBindInfoTo(in);
        }

        public ThirdBindInfoTo[] newArray(int size) {
            return new ThirdBindInfoTo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out as type, nickname, phone, and the Parcel constructor reads them back in this
     * same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.nick_name);
        dest.writeString(this.phone);
    }

    protected ThirdBindInfoTo(Parcel in) {
        this.type = in.readInt();
        this.nick_name = in.readString();
        this.phone = in.readString();
    }

    /**
     * 服务端的数据转换为公用的绑定详情对象
     */
    public static BindInfo toBindInfo(ThirdBindInfoTo thirdBindInfoTo) {
        if (thirdBindInfoTo == null) return null;
        BindInfo bindInfo = new BindInfo();
        // The nickname is set first as the default username, and only a phone binding replaces it.
        // For example, type 1 gives platform 0 with the phone as username, and type 3 gives
        // platform 2 with the nickname. Any other type, say 4, sets no platform and keeps the
        // nickname.
        bindInfo.setUsername(thirdBindInfoTo.getNick_name());
        // 服务端类型 1手机、2微信、3QQ 对应平台 0、1、2
        switch (thirdBindInfoTo.getType()) {
            case 1:
                bindInfo.setPlatform(0);
                bindInfo.setUsername(thirdBindInfoTo.getPhone());
                break;
            case 2:
                bindInfo.setPlatform(1);
                break;
            case 3:
                bindInfo.setPlatform(2);
                break;
        }
        return bindInfo;
    }

}
