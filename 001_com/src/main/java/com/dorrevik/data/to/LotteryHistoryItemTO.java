/*
 * Holds one entry of the user's winning history, filled by Gson from the JSON keys named in each
 * @SerializedName. LotteryHistoryListTO keeps a list of these entries. The class is passed between
 * Android components as a Parcelable. writeToParcel and the protected Parcel constructor work as a
 * pair: CREATOR calls the constructor, which must read the fields in the same order and with the
 * same types as they were written.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 我的中奖记录详情
 */
public class LotteryHistoryItemTO implements Parcelable {
    @SerializedName("awardId")
    String awardId;
    @SerializedName("category")
    String category;
    @SerializedName("id")
    String id;
    @SerializedName("isShare")
    String isShare;
    @SerializedName("lotteryId")
    String lotteryId;
    @SerializedName("lotteryName")
    String lotteryName;
    @SerializedName("mid")
    String mid;
    @SerializedName("nickName")
    String nickName;
    @SerializedName("realData")
    String realData;
    @SerializedName("status")
    String status;
    @SerializedName("thingId")
    String thingId;
    @SerializedName("thingName")
    String thingName;
    @SerializedName("thingStatus")
    String thingStatus;
    @SerializedName("useCategory")
    String useCategory;
    /**
     * winTime is the only field that is not a String; a JSON key missing from the response leaves
     * it at 0, and leaves a missing string field null.
     */
    @SerializedName("winTime")
    long winTime;

    public String getAwardId() {
		return awardId;
	}

	public void setAwardId(String awardId) {
		this.awardId = awardId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getLotteryId() {
		return lotteryId;
	}

	public void setLotteryId(String lotteryId) {
		this.lotteryId = lotteryId;
	}

	public String getLotteryName() {
		return lotteryName;
	}

	public void setLotteryName(String lotteryName) {
		this.lotteryName = lotteryName;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealData() {
		return realData;
	}

	public void setRealData(String realData) {
		this.realData = realData;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getThingId() {
		return thingId;
	}

	public void setThingId(String thingId) {
		this.thingId = thingId;
	}

	public String getThingName() {
		return thingName;
	}

	public void setThingName(String thingName) {
		this.thingName = thingName;
	}

	public String getThingStatus() {
		return thingStatus;
	}

	public void setThingStatus(String thingStatus) {
		this.thingStatus = thingStatus;
	}

	public String getUseCategory() {
		return useCategory;
	}

	public void setUseCategory(String useCategory) {
		this.useCategory = useCategory;
	}

	public long getWinTime() {
		return winTime;
	}

	public void setWinTime(long winTime) {
		this.winTime = winTime;
	}

	/**
	 * No-argument constructor used by Gson and by callers building an entry by hand; every string
	 * starts null and winTime starts at 0.
	 */
	public LotteryHistoryItemTO() {
    }

    @Override
    public int describeContents() {
        // 0 means the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Writes fourteen strings in declaration order, then one long; writeString accepts null
    	// and readString returns it as null, so unset fields survive the round trip.
    	dest.writeString(awardId);
        dest.writeString(category);
        dest.writeString(id);
        dest.writeString(isShare);
        dest.writeString(lotteryId);
        dest.writeString(lotteryName);
        dest.writeString(mid);
        dest.writeString(nickName);
        dest.writeString(realData);
        dest.writeString(status);
        dest.writeString(thingId);
        dest.writeString(thingName);
        dest.writeString(thingStatus);
        dest.writeString(useCategory);
        dest.writeLong(winTime);
    }

    /**
     * Must read in exactly the order writeToParcel wrote. If category and id were swapped here,
     * each value would land in the other's field with no error, because both are strings.
     */
    protected LotteryHistoryItemTO(Parcel in) {
    	awardId = in.readString();
        category = in.readString();
        id = in.readString();
        isShare = in.readString();
        lotteryId = in.readString();
        lotteryName = in.readString();
        mid = in.readString();
        nickName = in.readString();
        realData = in.readString();
        status = in.readString();
        thingId = in.readString();
        thingName = in.readString();
        thingStatus = in.readString();
        useCategory = in.readString();
        // The long is read last because it was written last; reading it earlier would consume
        // string data instead.
        winTime = in.readLong();
    }

    /**
     * Passed to createTypedArrayList in LotteryHistoryListTO to rebuild each element of that list.
     */
    public static final Creator<LotteryHistoryItemTO> CREATOR = new Creator<LotteryHistoryItemTO>() {
        @Override
        public LotteryHistoryItemTO createFromParcel(Parcel in) {
            return new LotteryHistoryItemTO(in);
        }

        @Override
        public LotteryHistoryItemTO[] newArray(int size) {
            // Only allocates the array; its slots stay null until they are filled.
            return new LotteryHistoryItemTO[size];
        }
    };
}
