/*
 * Models the reply to a sign-in click: a count, picture and link strings, the gold and score
 * values, the name, picture and mall link of an item, a monthly count, an award id, and a map of
 * reward records keyed by integer. Gson fills the fields by their @SerializedName keys, and the
 * class and its two nested types are Parcelable. SignResult writes the base fields, then its own
 * scalars and strings, then the map as a count followed by key and value pairs, then the remaining
 * fields. The Parcel constructor reads exactly that sequence, and each SignAggRewardTO value nests
 * one SignAggConfigTO that parcels itself the same way.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口说明：SDK版 点击签到功能 返回包装类
 */
public class SignResult extends BaseTO {

    @SerializedName("sign_num")
    private int sign_num;

    @SerializedName("sign_pic")
    private String sign_pic;

    @SerializedName("sign_url")
    private String sign_url;//部件版加密H5地址

    @SerializedName("scheme_url")
    private String scheme_url;

    /**
     * Keys are Integer objects written with writeValue, and values go through writeParcelable, so
     * either side may be null and still survive parcelling.
     */
    @SerializedName("signAggRewardResultMap")
    private Map<Integer, SignAggRewardTO> signAggConfigTOMap;//新版首次进入签到过返回当天签到的奖品信息，

    @SerializedName("gold")//现版获取 奖品类型 为 1 = 金币时，表示获得的金币数
    private int gold;

    @SerializedName("score")
    private int score;

    @SerializedName("goldMallUrl")// 如果为实物商品时需要从该链接获取
    private String goldMallUrl;

    @SerializedName("thingName")// 实物名称
    private String thingName;

    @SerializedName("picUrl")// 实物图片
    private String picUrl;

    @SerializedName("times")   //当月已签到次数
    private int times;

    /**
     * Kept as a boxed Integer so that a value absent from the JSON stays null; writeValue later
     * records that null separately from any number.
     */
    @SerializedName("awardId")
    private Integer awardId;

    public int getTimes() {
        return times;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public Map<Integer, SignAggRewardTO> getSignAggConfigTOMap() {
        return signAggConfigTOMap;
    }

    public int getGold() {
        return gold;
    }

    public int getScore() {
        return score;
    }

    public String getGoldMallUrl() {
        return goldMallUrl;
    }

    public String getThingName() {
        return thingName;
    }

    public Integer getAwardId() {
        return awardId;
    }

    public int getSign_num() {
        return sign_num;
    }

    public void setSign_num(int sign_num) {
        this.sign_num = sign_num;
    }

    public String getSign_pic() {
        return sign_pic;
    }

    public void setSign_pic(String sign_pic) {
        this.sign_pic = sign_pic;
    }

    public String getSign_url() {
        return sign_url;
    }

    public void setSign_url(String sign_url) {
        this.sign_url = sign_url;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public void setScheme_url(String scheme_url) {
        this.scheme_url = scheme_url;
    }

    public SignResult() {
    }

    /**
     * Prints the map through its own toString, which in turn prints each SignAggRewardTO and its
     * nested SignAggConfigTO.
     */
    @Override
    public String toString() {
        return "SignResult{" +
                "sign_num=" + sign_num +
                ", sign_pic='" + sign_pic + '\'' +
                ", sign_url='" + sign_url + '\'' +
                ", scheme_url='" + scheme_url + '\'' +
                ", signAggConfigTOMap=" + signAggConfigTOMap +
                ", gold=" + gold +
                ", score=" + score +
                ", goldMallUrl='" + goldMallUrl + '\'' +
                ", thingName='" + thingName + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", times=" + times +
                ", awardId=" + awardId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here defines the parcel layout; the Parcel constructor below must
        // read each item in this same sequence and with the same type, or every later field is
        // misread.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.sign_num);
        dest.writeString(this.sign_pic);
        dest.writeString(this.sign_url);
        dest.writeString(this.scheme_url);
        // A null map is written as size 0, so after a round trip the reader gets an empty map, not
        // null.
        if (this.signAggConfigTOMap == null) {
            dest.writeInt(0);
        } else {
            // Example: a map with two entries writes 2, then key1, reward1, key2, reward2; the
            // count tells the reader how many pairs follow.
            dest.writeInt(this.signAggConfigTOMap.size());
            for (Map.Entry<Integer, SignAggRewardTO> entry : this.signAggConfigTOMap.entrySet()) {
                // writeValue tags the Integer with its type, so readValue can rebuild it, null
                // included.
                dest.writeValue(entry.getKey());
                // writeParcelable stores the value's class name ahead of its fields, which
                // readParcelable needs in order to find the Creator.
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        dest.writeInt(this.gold);
        dest.writeInt(this.score);
        dest.writeString(this.goldMallUrl);
        dest.writeString(this.thingName);
        dest.writeString(this.picUrl);
        dest.writeInt(this.times);
        // The boxed value goes through writeValue so that a null awardId comes back as null rather
        // than 0.
        dest.writeValue(this.awardId);
    }

    protected SignResult(Parcel in) {
        // Must come first because writeToParcel writes the base fields before this class's own.
        super(in);
        this.sign_num = in.readInt();
        this.sign_pic = in.readString();
        this.sign_url = in.readString();
        this.scheme_url = in.readString();
        // This count was written ahead of the pairs; 0 covers both an empty map and a null one.
        int signAggConfigTOMapSize = in.readInt();
        // A map is created on every call, sized to the count read, so an object built from a
        // parcel always has a non-null map.
        this.signAggConfigTOMap = new HashMap<Integer, SignAggRewardTO>(signAggConfigTOMapSize);
        for (int i = 0; i < signAggConfigTOMapSize; i++) {
            // Each key is read before its value, matching the write loop; the cast holds because
            // writeValue stored an Integer or null.
            Integer key = (Integer) in.readValue(Integer.class.getClassLoader());
            SignAggRewardTO value = in.readParcelable(SignAggRewardTO.class.getClassLoader());
            this.signAggConfigTOMap.put(key, value);
        }
        this.gold = in.readInt();
        this.score = in.readInt();
        this.goldMallUrl = in.readString();
        this.thingName = in.readString();
        this.picUrl = in.readString();
        this.times = in.readInt();
        this.awardId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SignResult> CREATOR = new Parcelable.Creator<SignResult>() {
        @Override
        public SignResult createFromParcel(Parcel source) {
            return new SignResult(source);
        }

        @Override
        public SignResult[] newArray(int size) {
            return new SignResult[size];
        }
    };

    /**
     * One reward record in the sign-in reward map, with public fields that Gson sets directly. It
     * has no parent class to parcel, so its writes and reads start at mid and end with the nested
     * config object.
     */
    public static class SignAggRewardTO implements Parcelable {

        @SerializedName("mid")
        public String mid;
        @SerializedName("id")
        public int id;//id
        @SerializedName("rewardId")
        public int rewardId;//奖励id
        @SerializedName("rewardStatus")
        public int rewardStatus;//奖励状态 状态 0:待领取，1：已领取，2过期
        @SerializedName("aggConfigTO")
        public SignAggConfigTO aggConfigTO;

        public SignAggRewardTO() {
        }

        @Override
        public String toString() {
            return "SignAggRewardTO{" +
                    "mid='" + mid + '\'' +
                    ", id=" + id +
                    ", rewardId=" + rewardId +
                    ", rewardStatus=" + rewardStatus +
                    ", aggConfigTO=" + aggConfigTO +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mid);
            dest.writeInt(this.id);
            dest.writeInt(this.rewardId);
            dest.writeInt(this.rewardStatus);
            // The nested config is written with its class name, so a null aggConfigTO reads back
            // as null.
            dest.writeParcelable(this.aggConfigTO, flags);
        }

        /**
         * Reads the fields in the order writeToParcel writes them; SignAggConfigTO's class loader
         * is passed so the nested object's class can be resolved.
         */
        protected SignAggRewardTO(Parcel in) {
            this.mid = in.readString();
            this.id = in.readInt();
            this.rewardId = in.readInt();
            this.rewardStatus = in.readInt();
            this.aggConfigTO = in.readParcelable(SignAggConfigTO.class.getClassLoader());
        }

        public static final Parcelable.Creator<SignAggRewardTO> CREATOR = new Parcelable.Creator<SignAggRewardTO>() {
            @Override
            public SignAggRewardTO createFromParcel(Parcel source) {
                return new SignAggRewardTO(source);
            }

            @Override
            public SignAggRewardTO[] newArray(int size) {
                return new SignAggRewardTO[size];
            }
        };
    }

    /**
     * Describes a reward's name, image and aggDay value, parcelled as an int, two strings and a
     * nullable Integer, in that order.
     */
    public static class SignAggConfigTO implements Parcelable {
        @SerializedName("id")
        public int id;//id
        @SerializedName("rewardName")
        public String rewardName;//奖励名称
        @SerializedName("rewardImg")
        public String rewardImg;//奖励图片地址
        @SerializedName("aggDay")
        public Integer aggDay;//累积签到xx天后的奖励
        public SignAggConfigTO() {
        }

        @Override
        public String toString() {
            return "SignAggConfigTO{" +
                    "id=" + id +
                    ", rewardName='" + rewardName + '\'' +
                    ", rewardImg='" + rewardImg + '\'' +
                    ", aggDay=" + aggDay +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.rewardName);
            dest.writeString(this.rewardImg);
            // writeValue keeps a null aggDay distinct from 0, which a plain writeInt could not do.
            dest.writeValue(this.aggDay);
        }

        protected SignAggConfigTO(Parcel in) {
            this.id = in.readInt();
            this.rewardName = in.readString();
            this.rewardImg = in.readString();
            // The cast is valid because writeValue stored either an Integer or null in this
            // position.
            this.aggDay = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<SignAggConfigTO> CREATOR = new Parcelable.Creator<SignAggConfigTO>() {
            @Override
            public SignAggConfigTO createFromParcel(Parcel source) {
                return new SignAggConfigTO(source);
            }

            @Override
            public SignAggConfigTO[] newArray(int size) {
                return new SignAggConfigTO[size];
            }
        };

    }
}
