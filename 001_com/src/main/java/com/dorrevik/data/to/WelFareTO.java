/*
 * Top-level transfer object that Gson fills from a JSON object of numbers, strings and one nested
 * WelFareModel, and that can be written to and restored from an Android Parcel. The base-class
 * part goes first, then all fourteen fields in a fixed order. The protected constructor that
 * CREATOR calls reads them back in that same order. The nested model travels through
 * writeParcelable and readParcelable, so its own writeToParcel and CREATOR handle its eight
 * sub-objects.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareTO extends BaseTO {
    @SerializedName("charge_discount")
    float charge_discount;
    /**
     * Here gift is a plain long, while WelFareModel has an object field under the same JSON key.
     * The two must not be mixed up when reading nested JSON.
     */
    @SerializedName("gift")
    long gift;
    @SerializedName("gift_url")
    String gift_url;
    @SerializedName("balance")
    long balance;
    @SerializedName("charge_url")
    String charge_url;
    @SerializedName("sign_status")
    int sign_status;

    /**
     * Stays null when the JSON omits it, and a null value survives a parcel round trip as null.
     */
    @SerializedName("model")
    WelFareModel model;

    /**
     * The lottery fields are independent values. A missing numeric key leaves 0 and a missing
     * string key leaves null after Gson parsing.
     */
    @SerializedName("lottery_url")
    String lottery_url;
    @SerializedName("lottery_count")
    int lottery_count;
    @SerializedName("lottery_id")
    long lottery_id;
    @SerializedName("lottery_style")
    int lottery_style;
    @SerializedName("lottery_des")
    String lottery_des;
    @SerializedName("draw_id")
    long draw_id;
    @SerializedName("lottery_price")
    int lottery_price;

    public float getCharge_discount() {
        return charge_discount;
    }

    public void setCharge_discount(float charge_discount) {
        this.charge_discount = charge_discount;
    }

    public long getGift() {
        return gift;
    }

    public void setGift(long gift) {
        this.gift = gift;
    }

    public String getGift_url() {
        return gift_url;
    }

    public void setGift_url(String gift_url) {
        this.gift_url = gift_url;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getCharge_url() {
        return charge_url;
    }

    public void setCharge_url(String charge_url) {
        this.charge_url = charge_url;
    }

    public int getSign_status() {
        return sign_status;
    }

    public void setSign_status(int sign_status) {
        this.sign_status = sign_status;
    }

    public WelFareModel getModel() {
        return model;
    }

    public void setModel(WelFareModel model) {
        this.model = model;
    }

    public String getLottery_url() {
        return lottery_url;
    }

    public void setLottery_url(String lottery_url) {
        this.lottery_url = lottery_url;
    }

    public int getLottery_count() {
        return lottery_count;
    }

    public void setLottery_count(int lottery_count) {
        this.lottery_count = lottery_count;
    }

    public long getLottery_id() {
        return lottery_id;
    }

    public void setLottery_id(long lottery_id) {
        this.lottery_id = lottery_id;
    }

    public int getLottery_style() {
        return lottery_style;
    }

    public void setLottery_style(int lottery_style) {
        this.lottery_style = lottery_style;
    }

    public String getLottery_des() {
        return lottery_des;
    }

    public void setLottery_des(String lottery_des) {
        this.lottery_des = lottery_des;
    }

    public long getDraw_id() {
        return draw_id;
    }

    public void setDraw_id(long draw_id) {
        this.draw_id = draw_id;
    }

    public int getLottery_price() {
        return lottery_price;
    }

    public void setLottery_price(int lottery_price) {
        this.lottery_price = lottery_price;
    }

    public static final Parcelable.Creator<WelFareTO> CREATOR = new Parcelable.Creator<WelFareTO>() {
        @Override
        public WelFareTO createFromParcel(Parcel source) {
            return new WelFareTO(source);
        }

        @Override
        public WelFareTO[] newArray(int size) {
            return new WelFareTO[size];
        }
    };

    public WelFareTO() {
    }

    /**
     * Each read must match the type of the write at the same position. For example, reading gift
     * with readInt instead of readLong would consume only 4 of its 8 bytes and misalign every
     * field after it.
     */
    protected WelFareTO(Parcel source) {
        super(source);
        this.charge_discount = source.readFloat();
        this.gift = source.readLong();
        this.gift_url = source.readString();
        this.balance = source.readLong();
        this.charge_url = source.readString();
        this.sign_status = source.readInt();
        // Passes WelFareModel's class loader so its CREATOR can be found when the nested object is
        // unmarshalled.
        this.model = source.readParcelable(WelFareModel.class.getClassLoader());
        this.lottery_url = source.readString();
        this.lottery_count = source.readInt();
        this.lottery_id = source.readLong();
        this.lottery_style = source.readInt();
        this.lottery_des = source.readString();
        this.draw_id = source.readLong();
        this.lottery_price = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the base part first is what allows the Parcel constructor to call super(source)
        // before its own reads.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.charge_discount);
        dest.writeLong(this.gift);
        dest.writeString(this.gift_url);
        dest.writeLong(this.balance);
        dest.writeString(this.charge_url);
        dest.writeInt(this.sign_status);
        dest.writeParcelable(this.model, flags);
        dest.writeString(this.lottery_url);
        dest.writeInt(this.lottery_count);
        dest.writeLong(this.lottery_id);
        dest.writeInt(this.lottery_style);
        dest.writeString(this.lottery_des);
        dest.writeLong(this.draw_id);
        dest.writeInt(this.lottery_price);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
