/*
 * Holds one prize as Gson parses it and as it travels in a Parcel between components. Its fields
 * have package access, so other classes in this package can read them without the getters.
 * writeToParcel and the Parcel constructor agree on the order id, name, image, category, and both
 * have to stay in step.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The prize a draw landed on (LotteryRewardInfoTO.merchandise). category tells how it is
 * delivered, e.g. "REAL" goods or "Mobile_Data_Traffic" need the winner's contact data.
 */
public class LotteryMerchandiseTO implements Parcelable {

    @SerializedName("id")
    long id;
    @SerializedName("name")
    String name;
    @SerializedName("image")
    String image;
    /**
     * A plain string, null when the reply omits the key.
     */
    @SerializedName("category")
    String category;

    public LotteryMerchandiseTO() {
    }

    /**
     * Reads the long id first and then the three strings, matching writeToParcel; any other order
     * would misread every value.
     */
    protected LotteryMerchandiseTO(Parcel in) {
        id = in.readLong();
        name = in.readString();
        image = in.readString();
        category = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds single instances and typed arrays for the Parcel framework.
     */
    public static final Creator<LotteryMerchandiseTO> CREATOR = new Creator<LotteryMerchandiseTO>() {
        @Override
        public LotteryMerchandiseTO createFromParcel(Parcel in) {
            return new LotteryMerchandiseTO(in);
        }

        @Override
        public LotteryMerchandiseTO[] newArray(int size) {
            return new LotteryMerchandiseTO[size];
        }
    };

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
