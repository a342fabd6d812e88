/*
 * Holds a member's VIP state together with its links, counters, mission data and lottery data,
 * filled from JSON by Gson through the keys in each SerializedName. Android can pass it between
 * components as a Parcelable. writeToParcel lets BaseTO write its part first and then writes all
 * twenty-four fields of this class. The Parcel constructor calls super(in) and reads them back in
 * exactly that order. Several values that look numeric, such as balance, lottery_count and
 * lottery_price, are kept as strings, and the class neither parses nor formats them.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VipInfoTO extends BaseTO{
    @SerializedName(value="mid")
    private String mid;
    @SerializedName(value="vipLevel")
    private int vipLevel;
    @SerializedName(value="vipStatus")
    private String vipStatus;
    /**
     * vipPoint and nextLevelPoint are stored exactly as they arrive. Nothing here computes
     * progress or compares the two.
     */
    @SerializedName(value="vipPoint")
    private int vipPoint;
    @SerializedName(value="nextLevelPoint")
    private int nextLevelPoint;
    @SerializedName(value="vipType")
    private String vipType;
    @SerializedName(value="gift")
    private String gift;

    @SerializedName(value="gift_url")
    private String gift_url;
    /**
     * Balance is kept as text, so any formatting in the JSON is preserved. Arithmetic on it needs
     * parsing by the caller.
     */
    @SerializedName(value="balance")
    private String balance;
    @SerializedName(value="charge_url")
    private String charge_url;
    @SerializedName(value="lottery_style")
    private int lottery_style;
    /**
     * This field is a long, written with writeLong and read with readLong. Reading it with readInt
     * would misalign every field read after it.
     */
    @SerializedName(value="lottery_id")
    private long lottery_id;
    @SerializedName(value="lottery_url")
    private String lottery_url;
    /**
     * Even though it is named a count, it is a String and travels as one. A caller needs to parse
     * it before comparing it with a number.
     */
    @SerializedName(value="lottery_count")
    private String lottery_count;

    @SerializedName(value="lottery_des")
    private String lottery_des;

    /**红包*/
    @SerializedName("voucher")
    private int voucher;
    /**任务大厅折扣*/
    @SerializedName(value="walletDiscount")
    private double walletDiscount;
    /**任务的未完成数*/
    @SerializedName(value = "totalUnComplateMiss")
    private int totalUnComplateMiss;
    @SerializedName(value = "randomMissionTitle")
    private String randomMissionTitle;
    @SerializedName(value = "randomMissionUrl")
    private String randomMissionUrl;

    /**
     * drawId comes from the JSON key draw_id. It is separate from lottery_id and is parceled
     * separately, in the later group after randomMissionUrl.
     */
    @SerializedName(value = "draw_id")
    private long drawId;

    @SerializedName(value = "lottery_price")
    private String lottery_price;

    @SerializedName(value = "vip_index_url")
    private String vip_index_url;

    /**
     * signStatus is declared last and is also written and read last. New fields stay in step if
     * they are added after it in both writeToParcel and the constructor.
     */
    @SerializedName(value = "sign_status")
    private int signStatus;

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getVipPoint() {
        return vipPoint;
    }

    public void setVipPoint(int vipPoint) {
        this.vipPoint = vipPoint;
    }

    public int getNextLevelPoint() {
        return nextLevelPoint;
    }

    public void setNextLevelPoint(int nextLevelPoint) {
        this.nextLevelPoint = nextLevelPoint;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getGift_url() {
        return gift_url;
    }

    public void setGift_url(String gift_url) {
        this.gift_url = gift_url;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCharge_url() {
        return charge_url;
    }

    public void setCharge_url(String charge_url) {
        this.charge_url = charge_url;
    }

    public int getLottery_style() {
        return lottery_style;
    }

    public void setLottery_style(int lottery_style) {
        this.lottery_style = lottery_style;
    }

    public long getLottery_id() {
        return lottery_id;
    }

    public void setLottery_id(long lottery_id) {
        this.lottery_id = lottery_id;
    }

    public String getLottery_url() {
        return lottery_url;
    }

    public void setLottery_url(String lottery_url) {
        this.lottery_url = lottery_url;
    }

    public String getLottery_count() {
        return lottery_count;
    }

    public void setLottery_count(String lottery_count) {
        this.lottery_count = lottery_count;
    }

    public long getDrawId() {
        return drawId;
    }

    public void setDrawId(long drawId) {
        this.drawId = drawId;
    }

    public String getLottery_des() {
        return lottery_des;
    }

    public void setLottery_des(String lottery_des) {
        this.lottery_des = lottery_des;
    }

	
	public int getVoucher(){
		return voucher;
	}
	public void setVoucher(int voucher){
		this.voucher = voucher;
	}

    public double getWalletDiscount() {
        return walletDiscount;
    }

    public void setWalletDiscount(double walletDiscount) {
        this.walletDiscount = walletDiscount;
    }

    public int getTotalUnComplateMiss() {
        return totalUnComplateMiss;
    }

    public void setTotalUnComplateMiss(int totalUnComplateMiss) {
        this.totalUnComplateMiss = totalUnComplateMiss;
    }

    public String getRandomMissionTitle() {
        return randomMissionTitle;
    }

    public void setRandomMissionTitle(String randomMissionTitle) {
        this.randomMissionTitle = randomMissionTitle;
    }

    public String getRandomMissionUrl() {
        return randomMissionUrl;
    }

    public void setRandomMissionUrl(String randomMissionUrl) {
        this.randomMissionUrl = randomMissionUrl;
    }

    public String getLottery_price() {
        return lottery_price;
    }

    public void setLottery_price(String lottery_price) {
        this.lottery_price = lottery_price;
    }

    public String getVip_index_url() {
        return vip_index_url;
    }

    public void setVip_index_url(String vip_index_url) {
        this.vip_index_url = vip_index_url;
    }

    public VipInfoTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first, to match the super(in) call at the top of the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        // This first group runs from mid to lottery_des in declaration order and mixes strings,
        // ints and one long. Each read in the constructor must use the same type at the same
        // position.
        dest.writeString(this.mid);
        dest.writeInt(this.vipLevel);
        dest.writeString(this.vipStatus);
        dest.writeInt(this.vipPoint);
        dest.writeInt(this.nextLevelPoint);
        dest.writeString(this.vipType);
        dest.writeString(this.gift);
        dest.writeString(this.gift_url);
        dest.writeString(this.balance);
        dest.writeString(this.charge_url);
        dest.writeInt(this.lottery_style);
        dest.writeLong(this.lottery_id);
        dest.writeString(this.lottery_url);
        dest.writeString(this.lottery_count);
        dest.writeString(this.lottery_des);

        // The second group continues right after lottery_des, and the constructor reads it at the
        // same point. A field added to only one of the two methods shifts every value after it.
        // For example, voucher would then receive walletDiscount's bytes.
        dest.writeInt(this.voucher);
        dest.writeDouble(this.walletDiscount);
        dest.writeInt(this.totalUnComplateMiss);
        dest.writeString(this.randomMissionTitle);
        dest.writeString(this.randomMissionUrl);
        dest.writeLong(this.drawId);
        dest.writeString(this.lottery_price);
        dest.writeString(this.vip_index_url);
        dest.writeInt(this.signStatus);

    }

    /**
     * The reads mirror writeToParcel one for one: fifteen values in the first group and nine in
     * the second, after BaseTO's part.
     */
    protected VipInfoTO(Parcel in) {
        super(in);
        this.mid = in.readString();
        this.vipLevel = in.readInt();
        this.vipStatus = in.readString();
        this.vipPoint = in.readInt();
        this.nextLevelPoint = in.readInt();
        this.vipType = in.readString();
        this.gift = in.readString();
        this.gift_url = in.readString();
        this.balance = in.readString();
        this.charge_url = in.readString();
        this.lottery_style = in.readInt();
        this.lottery_id = in.readLong();
        this.lottery_url = in.readString();
        this.lottery_count = in.readString();
        this.lottery_des = in.readString();

        this.voucher = in.readInt();
        this.walletDiscount = in.readDouble();
        this.totalUnComplateMiss = in.readInt();
        this.randomMissionTitle = in.readString();
        this.randomMissionUrl = in.readString();
        this.drawId = in.readLong();
        this.lottery_price =in.readString();
        this.vip_index_url =in.readString();
        // This is the last read, matching the last write. Nothing in this class follows it.
        this.signStatus = in.readInt();
    }

    /**
     * createFromParcel calls the protected Parcel constructor. newArray only allocates an empty
     * typed array of the requested size.
     */
    public static final Parcelable.Creator<VipInfoTO> CREATOR = new Parcelable.Creator<VipInfoTO>() {
        public VipInfoTO createFromParcel(Parcel source) {
            return new VipInfoTO(source);
        }

        public VipInfoTO[] newArray(int size) {
            return new VipInfoTO[size];
        }
    };
}
