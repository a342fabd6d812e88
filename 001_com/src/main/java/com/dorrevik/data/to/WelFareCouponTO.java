/*
 * Holds one welfare coupon, which Gson fills from the coupon JSON and which travels as a
 * Parcelable. Amounts and the time are kept as the server's text, and the claim state as an int,
 * with no conversion in either direction. The parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One coupon of the welfare coupon section (volume_list). type 1 = money off above
 * limit_amount, 2 = single-use voucher, 3 = multi-use voucher; is_get 0 = not claimed yet.
 */
public class WelFareCouponTO implements Parcelable {

    @SerializedName("id")
    long id;
    @SerializedName("name")
    String name;
    @SerializedName("type")
    int type;
    /**
     * amount and limit_amount are strings, so whatever text the server sends, such as "5" or
     * "5.00", is kept as it is. A caller comparing against limit_amount must parse both itself.
     */
    @SerializedName("amount")
    String amount;
    @SerializedName("limit_amount")
    String limit_amount;
    /**
     * A plain int with no boolean accessor; callers compare it to 0 themselves.
     */
    @SerializedName("is_get")
    int is_get;
    @SerializedName("time_str")
    String time_str;
    @SerializedName("detail_url")
    String detail_url;

    public WelFareCouponTO() {
    }

    /**
     * The order is long, string, int, string, string, int, string, string, exactly as
     * writeToParcel writes them. The two ints, type and is_get, must stay at these positions, or
     * they swap with neighbouring values.
     */
    protected WelFareCouponTO(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.amount = in.readString();
        this.limit_amount = in.readString();
        this.is_get = in.readInt();
        this.time_str = in.readString();
        this.detail_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.amount);
        dest.writeString(this.limit_amount);
        dest.writeInt(this.is_get);
        dest.writeString(this.time_str);
        dest.writeString(this.detail_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild a coupon, or an array of them, from a parcel.
     */
    public static final Parcelable.Creator<WelFareCouponTO> CREATOR = new Parcelable.Creator<WelFareCouponTO>() {
        @Override
        public WelFareCouponTO createFromParcel(Parcel source) {
            return new WelFareCouponTO(source);
        }

        @Override
        public WelFareCouponTO[] newArray(int size) {
            return new WelFareCouponTO[size];
        }
    };

    /**
     * The id is a long and is parcelled with writeLong, so ids above the int range survive the
     * round trip.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLimit_amount() {
        return limit_amount;
    }

    public void setLimit_amount(String limit_amount) {
        this.limit_amount = limit_amount;
    }

    public int getIs_get() {
        return is_get;
    }

    public void setIs_get(int is_get) {
        this.is_get = is_get;
    }

    /**
     * Returns the server's time text untouched; nothing in this class parses or formats it.
     */
    public String getTime_str() {
        return time_str;
    }

    public void setTime_str(String time_str) {
        this.time_str = time_str;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }
}
