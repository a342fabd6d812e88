/*
 * Holds one welfare activity, which Gson fills from the activity JSON and which travels as a
 * Parcelable. The fields are package-private, so code in this package can read them without the
 * getters. The accessor names keep the server's underscore spelling.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One activity of the welfare activities section (activities_list). type 1 shows a name with
 * one or two pictures, type 2 a text line; tapping opens redirct_url.
 */
public class WelFareActionTO implements Parcelable {

    /**
     * No check is made on this value; a type other than 1 or 2 is kept and parcelled unchanged.
     */
    @SerializedName("type")
    int type;
    @SerializedName("name")
    String name;
    @SerializedName("img_url1")
    String img_url1;
    @SerializedName("img_url2")
    String img_url2;
    /** The server spells the key "redirct_url". */
    @SerializedName("redirct_url")
    String redirct_url;

    public WelFareActionTO() {
    }

    /**
     * Reads the int type and then four strings, the order writeToParcel writes them. Reordering
     * one side breaks every later field.
     */
    protected WelFareActionTO(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.img_url1 = in.readString();
        this.img_url2 = in.readString();
        this.redirct_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.img_url1);
        dest.writeString(this.img_url2);
        dest.writeString(this.redirct_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WelFareActionTO> CREATOR = new Parcelable.Creator<WelFareActionTO>() {
        @Override
        public WelFareActionTO createFromParcel(Parcel source) {
            return new WelFareActionTO(source);
        }

        @Override
        public WelFareActionTO[] newArray(int size) {
            return new WelFareActionTO[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url1() {
        return img_url1;
    }

    public void setImg_url1(String img_url1) {
        this.img_url1 = img_url1;
    }

    /**
     * When the JSON has no img_url2 key, Gson leaves this null rather than an empty string, so a
     * type 1 item with one picture may return null here.
     */
    public String getImg_url2() {
        return img_url2;
    }

    public void setImg_url2(String img_url2) {
        this.img_url2 = img_url2;
    }

    /**
     * The getter keeps the server's spelling of the key, so a search for the usual spelling will
     * not find it.
     */
    public String getRedirct_url() {
        return redirct_url;
    }

    public void setRedirct_url(String redirct_url) {
        this.redirct_url = redirct_url;
    }
}
