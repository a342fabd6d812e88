/*
 * Carries a set of URL, image and count fields plus a list of WelFareCoinTO items, filled by Gson
 * from the keys in the @SerializedName annotations and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, starting with the WelFareModelTO state through super, or every later read lands on the
 * wrong bytes.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelFareCoinModelTO extends WelFareModelTO implements Parcelable{

    @SerializedName("redirct_url")
    String redirct_url;
    @SerializedName("gift_num")
    int gift_num;
    @SerializedName("adv_img")
    String adv_img;
    @SerializedName("adv_url")
    String adv_url;
    @SerializedName("vip_adv_img")
    String vip_adv_img;
    @SerializedName("vip_adv_url")
    String vip_adv_url;

    /**
     * Each element is written through its own writeToParcel and rebuilt with
     * WelFareCoinTO.CREATOR, so that class must keep its own write and read order in step.
     */
    @SerializedName("product_list")
    List<WelFareCoinTO> product_list;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, and the constructor calls super(in) first to match.
        super.writeToParcel(dest, flags);
        dest.writeString(this.redirct_url);
        dest.writeInt(this.gift_num);
        dest.writeString(this.adv_img);
        dest.writeString(this.adv_url);
        dest.writeString(this.vip_adv_img);
        dest.writeString(this.vip_adv_url);
        // A null list is written as a length marker only, and createTypedArrayList then returns
        // null rather than an empty list, so readers must still check for null.
        dest.writeTypedList(this.product_list);
    }

    public WelFareCoinModelTO() {
    }

    protected WelFareCoinModelTO(Parcel in) {
        super(in);
        this.redirct_url = in.readString();
        this.gift_num = in.readInt();
        this.adv_img = in.readString();
        this.adv_url = in.readString();
        this.vip_adv_img = in.readString();
        this.vip_adv_url = in.readString();
        this.product_list = in.createTypedArrayList(WelFareCoinTO.CREATOR);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling; renaming it
     * breaks that. newArray returns an array of nulls of the requested size.
     */
    public static final Creator<WelFareCoinModelTO> CREATOR = new Creator<WelFareCoinModelTO>() {
        @Override
        public WelFareCoinModelTO createFromParcel(Parcel source) {
            return new WelFareCoinModelTO(source);
        }

        @Override
        public WelFareCoinModelTO[] newArray(int size) {
            return new WelFareCoinModelTO[size];
        }
    };

    public String getRedirct_url() {
        return redirct_url;
    }

    public void setRedirct_url(String redirct_url) {
        this.redirct_url = redirct_url;
    }

    public int getGift_num() {
        return gift_num;
    }

    public void setGift_num(int gift_num) {
        this.gift_num = gift_num;
    }

    public String getAdv_img() {
        return adv_img;
    }

    public void setAdv_img(String adv_img) {
        this.adv_img = adv_img;
    }

    public String getAdv_url() {
        return adv_url;
    }

    public void setAdv_url(String adv_url) {
        this.adv_url = adv_url;
    }

    public String getVip_adv_img() {
        return vip_adv_img;
    }

    public void setVip_adv_img(String vip_adv_img) {
        this.vip_adv_img = vip_adv_img;
    }

    public String getVip_adv_url() {
        return vip_adv_url;
    }

    public void setVip_adv_url(String vip_adv_url) {
        this.vip_adv_url = vip_adv_url;
    }

    public List<WelFareCoinTO> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(List<WelFareCoinTO> product_list) {
        this.product_list = product_list;
    }

    /**
     * Zero says the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
