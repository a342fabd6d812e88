/*
 * Extends LotteryAwardTO with category, mid, nickName and useCategory, and is the element type of
 * LotteryInfoBaseTO's record list. Parcelling is layered: the parent writes its fields first and
 * this class appends its four after them. The protected constructor reads them back in the same
 * layered order, and CREATOR builds each list element through it.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryRecordTO extends LotteryAwardTO implements Parcelable {
    @SerializedName("category")
    long category;
    @SerializedName("mid")
    long mid;
    @SerializedName("nickName")
    String nickName;
    @SerializedName("useCateogry")
    String useCategory;

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUseCategory() {
        return useCategory;
    }

    public void setUseCategory(String useCategory) {
        this.useCategory = useCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must run first so that super(in) on the reading side finds the parent's fields at the
        // start of the data.
        super.writeToParcel(dest, flags);
        dest.writeLong(category);
        dest.writeLong(mid);
        dest.writeString(nickName);
        // Appended order is long, long, string, string.
        dest.writeString(useCategory);
    }

    public LotteryRecordTO() {
    }

    protected LotteryRecordTO(Parcel in) {
        // Consumes the parent's portion before this class reads its own; moving it below would put
        // the parent's bytes into category and mid.
        super(in);
        category = in.readLong();
        mid = in.readLong();
        nickName = in.readString();
        useCategory = in.readString();
    }

    /**
     * Passed to createTypedArrayList in LotteryInfoBaseTO, so every record there is rebuilt as
     * this class.
     */
    public static final Creator<LotteryRecordTO> CREATOR = new Creator<LotteryRecordTO>() {
        @Override
        public LotteryRecordTO createFromParcel(Parcel in) {
            return new LotteryRecordTO(in);
        }

        @Override
        public LotteryRecordTO[] newArray(int size) {
            return new LotteryRecordTO[size];
        }
    };
}
