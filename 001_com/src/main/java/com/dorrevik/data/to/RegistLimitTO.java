/*
 * Holds the registration limits that Gson parses from the init reply and that are passed as a
 * Parcel between components. All five values are ints, and the Parcel constructor reads them back
 * in the same order writeToParcel writes them. allow_chinese stays a raw int inside the object,
 * and only its accessors turn it into a boolean.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Registration limits from the init reply (reg_limit): user-name and password lengths and
 * whether a user name may hold Chinese characters.
 */
public class RegistLimitTO implements Parcelable {

    /**
     * Each of the four length bounds stays 0 when the reply omits its key.
     */
    @SerializedName("username_min")
    private int usernameMin;
    @SerializedName("username_max")
    private int usernameMax;
    @SerializedName("password_min")
    private int passwordMin;
    @SerializedName("password_max")
    private int passwordMax;
    /**
     * Held as the raw int from the JSON; the accessors map it to and from a boolean, while the
     * parcel keeps the int as it is.
     */
    @SerializedName("allow_chinese")
    private int allowChinese;

    public RegistLimitTO() {
    }

    protected RegistLimitTO(Parcel in) {
        this.usernameMin = in.readInt();
        this.usernameMax = in.readInt();
        this.passwordMin = in.readInt();
        this.passwordMax = in.readInt();
        this.allowChinese = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.usernameMin);
        dest.writeInt(this.usernameMax);
        dest.writeInt(this.passwordMin);
        dest.writeInt(this.passwordMax);
        dest.writeInt(this.allowChinese);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RegistLimitTO> CREATOR = new Parcelable.Creator<RegistLimitTO>() {
        @Override
        public RegistLimitTO createFromParcel(Parcel source) {
            return new RegistLimitTO(source);
        }

        @Override
        public RegistLimitTO[] newArray(int size) {
            return new RegistLimitTO[size];
        }
    };

    public int getUsernameMin() {
        return usernameMin;
    }

    public void setUsernameMin(int usernameMin) {
        this.usernameMin = usernameMin;
    }

    public int getUsernameMax() {
        return usernameMax;
    }

    public void setUsernameMax(int usernameMax) {
        this.usernameMax = usernameMax;
    }

    public int getPasswordMin() {
        return passwordMin;
    }

    public void setPasswordMin(int passwordMin) {
        this.passwordMin = passwordMin;
    }

    public int getPasswordMax() {
        return passwordMax;
    }

    public void setPasswordMax(int passwordMax) {
        this.passwordMax = passwordMax;
    }

    /**
     * Only the value 1 counts: 0, a missing key, or any other number such as 2 returns false.
     */
    public boolean getAllowChinese() {
        return allowChinese == 1;
    }

    /**
     * Stores true as 1 and false as 0, so a value set here reads back unchanged from
     * getAllowChinese.
     */
    public void setAllowChinese(boolean allowChinese) {
        this.allowChinese = allowChinese ? 1 : 0;
    }
}
