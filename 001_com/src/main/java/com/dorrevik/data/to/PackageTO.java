/*
 * Holds counters and code strings for a prize-wheel package decoded by Gson, and parcels them
 * after the superclass data. writeToParcel calls super.writeToParcel and then writes code, the two
 * counts and the four remaining strings. The protected constructor calls super(in) and reads them
 * in the same sequence. Field and accessor names keep the JSON's underscore style, as in
 * getReserve_count.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 *  大转盘
 */
public class PackageTO extends BaseTO {

    /**
     * These fields are package-private, so classes in com.dorrevik.data.to can read and set them
     * without the accessors.
     */
    @SerializedName("code")
    String code;
    /**
     * reserve_count and used_count are plain ints with no relation enforced between them; the
     * setters accept any value, negatives included.
     */
    @SerializedName("reserve_count")
    int reserve_count;
    @SerializedName("used_count")
    int used_count;
    @SerializedName("code1")
    String code1;
    @SerializedName("code2")
    String code2;
    @SerializedName("code3")
    String code3;
    @SerializedName("use_str")
    String use_str;

    /**
     * Empty instance for setter-based filling.
     */
    public PackageTO(){

    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getReserve_count() {
        return reserve_count;
    }

    public void setReserve_count(int reserve_count) {
        this.reserve_count = reserve_count;
    }

    public int getUsed_count() {
        return used_count;
    }

    public void setUsed_count(int used_count) {
        this.used_count = used_count;
    }

    public String getCode1() {
        return code1;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getCode3() {
        return code3;
    }

    public void setCode3(String code3) {
        this.code3 = code3;
    }

    public String getUse_str() {
        return use_str;
    }

    public void setUse_str(String use_str) {
        this.use_str = use_str;
    }

    /**
     * 序列化实现
     */
    public static final Parcelable.Creator<PackageTO> CREATOR = new Parcelable.Creator<PackageTO>() {
        // Delegates to the protected constructor, which holds the read order.
        public PackageTO createFromParcel(Parcel source) {
            return new PackageTO(source);
        }

        public PackageTO[] newArray(int size) {
            return new PackageTO[size];
        }
    };

    /**
     * 0: no file descriptors in the parcelled form.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data first, because the Parcel constructor calls super(in) before reading
        // code.
        super.writeToParcel(dest, flags);
        dest.writeString(this.code);
        // The two counts sit between code and code1; the reads use readInt at the same two
        // positions.
        dest.writeInt(this.reserve_count);
        dest.writeInt(this.used_count);
        dest.writeString(this.code1);
        dest.writeString(this.code2);
        dest.writeString(this.code3);
        dest.writeString(this.use_str);
    }


    /**
     * Reads one string, two ints, then four strings, mirroring writeToParcel.
     */
    protected PackageTO(Parcel in) {
        super(in);
        this.code = in.readString();
        this.reserve_count = in.readInt();
        this.used_count = in.readInt();
        this.code1 = in.readString();
        this.code2 = in.readString();
        this.code3 = in.readString();
        this.use_str = in.readString();
    }

}
