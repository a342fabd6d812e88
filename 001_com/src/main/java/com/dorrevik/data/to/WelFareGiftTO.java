/*
 * Holds one entry of the package list in WelFareGiftModelTO: id, title, content, a type, a detail
 * URL, a code string, four counts, a use_str text and a sale channel type. Gson fills the fields
 * from the annotated keys, and the Parcel layout is the BaseTO state, then each field in
 * writeToParcel order. Two nested interfaces hold int constants for other code to compare against;
 * nothing in this class reads them.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareGiftTO extends BaseTO implements Parcelable {

    public interface GiftType{
        int TYPE_UN_GET = 1;//未领取
        int TYPE_ORDER = 2;//预约
        int TYPE_ORDER_ALREADY = 3;//预约但未开号
        int TYPE_GET_ALREADY = 4;//已领取·
        int TYPE_TAO = 5;//已淘号·
        int TYPE_PRE_TAO = 6;//预淘号
    }

    /**
     * Values overlap with GiftType: 2 appears in both, and the two TYPE_TAO names are 5 and 3, so
     * a value only has meaning together with the set it came from.
     */
    public interface GiftOperationType{
        int TYPE_GRAB = 1;//抢号
        int TYPE_ORDER = 2;//预约
        int TYPE_TAO = 3;//淘号
        int TYPE_BIND =4; //绑定
    }


    @SerializedName("id")
    long id;
    @SerializedName("title")
    String title;
    @SerializedName("content")
    String content;
    @SerializedName("type")
    int type;
    @SerializedName("detail_url")
    String detail_url;
    @SerializedName("code")
    String code;
    @SerializedName("total_count")
    int total_count;
    @SerializedName("surplus_count")
    int surplus_count;
    @SerializedName("reserve_count")
    int reserve_count;
    @SerializedName("used_count")
    int used_count;
    @SerializedName("use_str")
    String use_str;

    /**
     * Unlike the other fields this one is private; Gson still fills it by reflection, and other
     * classes reach it only through the getter and setter.
     */
    @SerializedName("saleChannelType")
    private int saleChannelType;


    public int getSaleChannelType() {
        return saleChannelType;
    }
    public void setSaleChannelType(int channelId) {
        this.saleChannelType = channelId;

    }

    public WelFareGiftTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the field filled from the JSON key title; there is no separate name field.
     */
    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads and writes detail_url; the accessor name does not match the field or JSON key, so
     * searching for one name alone misses the other.
     */
    public String getRedirct_url() {
        return detail_url;
    }

    public void setRedirct_url(String redirct_url) {
        this.detail_url = redirct_url;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getSurplus_count() {
        return surplus_count;
    }

    public void setSurplus_count(int surplus_count) {
        this.surplus_count = surplus_count;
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

    public String getUse_str() {
        return use_str;
    }

    public void setUse_str(String use_str) {
        this.use_str = use_str;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeString(this.detail_url);
        dest.writeString(this.code);
        dest.writeInt(this.total_count);
        dest.writeInt(this.surplus_count);
        dest.writeInt(this.reserve_count);
        dest.writeInt(this.used_count);
        dest.writeString(this.use_str);
        // saleChannelType is the last write here and the last read in the constructor; new fields
        // should be appended after it on both sides.
        dest.writeInt(this.saleChannelType);
    }

    /**
     * Rebuilds the object in exactly the write order: super(in), then twelve reads, each matching
     * the type of its write, such as readLong for id and readInt for the four counts.
     */
    protected WelFareGiftTO(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.detail_url = in.readString();
        this.code = in.readString();
        this.total_count = in.readInt();
        this.surplus_count = in.readInt();
        this.reserve_count = in.readInt();
        this.used_count = in.readInt();
        this.use_str = in.readString();
        this.saleChannelType =in.readInt();
    }

    public static final Creator<WelFareGiftTO> CREATOR = new Creator<WelFareGiftTO>() {
        @Override
        public WelFareGiftTO createFromParcel(Parcel source) {
            return new WelFareGiftTO(source);
        }

        @Override
        public WelFareGiftTO[] newArray(int size) {
            return new WelFareGiftTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
