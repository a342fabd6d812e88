/*
 * Holds one item of the product list in WelFareCoinModelTO: an id, an image, a detail URL and
 * three int fields, filled by Gson from the annotated JSON keys. It is written to a Parcel after
 * its BaseTO state and read back in the same order by the protected constructor, which CREATOR
 * calls, including when the parent rebuilds its list.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareCoinTO extends BaseTO implements Parcelable{

    @SerializedName("id")
    long id;
    @SerializedName("img")
    String img;
    @SerializedName("need_gift")
    int need_gift;
    @SerializedName("type")
    int type;
    @SerializedName("detail_url")
    String detail_url;
    @SerializedName("price_type")
    int price_type;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // id is 64-bit, so it uses writeLong here and readLong in the constructor; switching
        // either side to an int would shift every field after it.
        dest.writeLong(this.id);
        dest.writeString(this.img);
        dest.writeInt(this.need_gift);
        dest.writeInt(this.type);
        dest.writeString(this.detail_url);
        dest.writeInt(this.price_type);
    }

    public WelFareCoinTO() {
    }

    /**
     * Reads must mirror writeToParcel exactly: BaseTO first, then id, img, need_gift, type,
     * detail_url and price_type.
     */
    protected WelFareCoinTO(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.img = in.readString();
        this.need_gift = in.readInt();
        this.type = in.readInt();
        this.detail_url = in.readString();
        this.price_type = in.readInt();
    }

    /**
     * WelFareCoinModelTO passes this to createTypedArrayList, so its name and type must stay as
     * they are.
     */
    public static final Creator<WelFareCoinTO> CREATOR = new Creator<WelFareCoinTO>() {
        @Override
        public WelFareCoinTO createFromParcel(Parcel source) {
            return new WelFareCoinTO(source);
        }

        @Override
        public WelFareCoinTO[] newArray(int size) {
            return new WelFareCoinTO[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getNeed_gift() {
        return need_gift;
    }

    public void setNeed_gift(int need_gift) {
        this.need_gift = need_gift;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
