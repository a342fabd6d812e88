/*
 * Holds one message session as read from JSON: two member ids (bigMid and smMid) with their
 * nicknames, a delete value, a string id, the last session time and a send count. Gson sets the
 * private fields through their @SerializedName keys. The class travels between components as a
 * Parcelable, and SiteMessageDetailListTO nests it inside its own parcel. writeToParcel and the
 * Parcel constructor handle the eight fields in one fixed order, so a change to one must be
 * matched in the other.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SiteMessageSessionTO extends BaseTO {

    @SerializedName("bigMid")
    private long bigMid;

    @SerializedName("bigNickName")
    private String bigNickName;

    @SerializedName("delete")
    private int delete;

    /**
     * This id is a string, unlike the two long member ids, so it is parcelled with writeString.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("lastSessionTime")
    private long lastSessionTime;

    @SerializedName("sendCount")
    private int sendCount;

    @SerializedName("smMid")
    private long smMid;

    @SerializedName("smNickName")
    private String smNickName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: long, string, int, string, long, int, long, string; the Parcel constructor reads
        // these types in this exact order.
        dest.writeLong(this.bigMid);
        dest.writeString(this.bigNickName);
        dest.writeInt(this.delete);
        dest.writeString(this.id);
        dest.writeLong(this.lastSessionTime);
        dest.writeInt(this.sendCount);
        dest.writeLong(this.smMid);
        dest.writeString(this.smNickName);
    }

    public SiteMessageSessionTO() {
    }

    /**
     * Reads back what writeToParcel wrote; reading a long where a string was written would
     * misplace every later value.
     */
    protected SiteMessageSessionTO(Parcel in) {
        this.bigMid = in.readLong();
        this.bigNickName = in.readString();
        this.delete = in.readInt();
        this.id = in.readString();
        this.lastSessionTime = in.readLong();
        this.sendCount = in.readInt();
        this.smMid = in.readLong();
        this.smNickName = in.readString();
    }

    /**
     * readParcelable in SiteMessageDetailListTO finds this CREATOR to rebuild a session from its
     * parcel.
     */
    public static final Parcelable.Creator<SiteMessageSessionTO> CREATOR = new Parcelable.Creator<SiteMessageSessionTO>() {
        @Override
        public SiteMessageSessionTO createFromParcel(Parcel source) {
            return new SiteMessageSessionTO(source);
        }

        @Override
        public SiteMessageSessionTO[] newArray(int size) {
            return new SiteMessageSessionTO[size];
        }
    };

    public long getBigMid() {
        return bigMid;
    }

    public void setBigMid(long bigMid) {
        this.bigMid = bigMid;
    }

    public String getBigNickName() {
        return bigNickName;
    }

    public void setBigNickName(String bigNickName) {
        this.bigNickName = bigNickName;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLastSessionTime() {
        return lastSessionTime;
    }

    public void setLastSessionTime(long lastSessionTime) {
        this.lastSessionTime = lastSessionTime;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public long getSmMid() {
        return smMid;
    }

    public void setSmMid(long smMid) {
        this.smMid = smMid;
    }

    public String getSmNickName() {
        return smNickName;
    }

    public void setSmNickName(String smNickName) {
        this.smNickName = smNickName;
    }

    /**
     * The id and nickname strings are wrapped in quotes, so a null value prints as 'null'.
     */
    @Override
    public String toString() {
        return "SiteMessageSessionTO{" +
                "bigMid=" + bigMid +
                ", bigNickName='" + bigNickName + '\'' +
                ", delete=" + delete +
                ", id='" + id + '\'' +
                ", lastSessionTime=" + lastSessionTime +
                ", sendCount=" + sendCount +
                ", smMid=" + smMid +
                ", smNickName='" + smNickName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
	
}
