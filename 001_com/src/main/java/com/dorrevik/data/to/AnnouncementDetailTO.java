/*
 * Holds one announcement or push message as it arrives in JSON, and lets it travel between Android
 * components as a Parcel. Gson fills the fields through the @SerializedName keys. writeToParcel
 * and the Parcel constructor copy the same sixteen fields in one fixed order, and CREATOR is what
 * the platform calls to rebuild an instance from that stream. The getters and setters read and
 * assign the fields directly with no checks, so an array passed in or returned is the same object
 * the instance holds.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AnnouncementDetailTO implements Parcelable {
    /**
     * Both int arrays may be null; Parcel writes a null array as a marker that createIntArray
     * turns back into null, so no empty-array default is applied anywhere.
     */
    @SerializedName("appIds")
    private int[] appIds;
    @SerializedName("businessCategory")
    private String businessCategory;
    @SerializedName("channelCategory")
    private int[] channelCategory;
    @SerializedName("contentHTML")
    private String contentHTML;
    @SerializedName("contentTXT")
    private String contentTXT;
    /**
     * createTime is a String while endTime, startTime and updateTime are longs, so changing the
     * type of one of these changes both what the JSON must carry and which Parcel write and read
     * calls are needed.
     */
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("isNotice")
    private String isNotice; // / 1:公告，0:推送消息
    @SerializedName("objId")
    private String objId;
    @SerializedName("senderMid")
    private String senderMid;
    @SerializedName("senderNickName")
    private String senderNickName;
    @SerializedName("sourceId")
    private String sourceId;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("title")
    private String title;
    @SerializedName("updateTime")
    private long updateTime;
    @SerializedName("url")
    private String url;

    /**
     * Gson builds instances through this no-argument constructor and then sets fields from the
     * JSON keys; a key missing from the JSON leaves its field at the Java default, null for
     * objects and 0 for the longs.
     */
    public AnnouncementDetailTO() {
    }

    public int[] getAppIds() {
        return appIds;
    }

    public void setAppIds(int[] appIds) {
        this.appIds = appIds;
    }

    public String getBusinessCategory() {
        return businessCategory;
    }

    public void setBusinessCategory(String businessCategory) {
        this.businessCategory = businessCategory;
    }

    public int[] getChannelCategory() {
        return channelCategory;
    }

    public void setChannelCategory(int[] channelCategory) {
        this.channelCategory = channelCategory;
    }

    public String getContentHTML() {
        return contentHTML;
    }

    public void setContentHTML(String contentHTML) {
        this.contentHTML = contentHTML;
    }

    public String getContentTXT() {
        return contentTXT;
    }

    public void setContentTXT(String contentTXT) {
        this.contentTXT = contentTXT;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getIsNotice() {
        return isNotice;
    }

    public void setIsNotice(String isNotice) {
        this.isNotice = isNotice;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getSenderMid() {
        return senderMid;
    }

    public void setSenderMid(String senderMid) {
        this.senderMid = senderMid;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the int arrays element by element and prints null for a missing
        // array, where plain concatenation would only show the array's type and identity hash.
        return "AnnouncementDetailTO{" +
                "appIds=" + Arrays.toString(appIds) +
                ", businessCategory='" + businessCategory + '\'' +
                ", channelCategory=" + Arrays.toString(channelCategory) +
                ", contentHTML='" + contentHTML + '\'' +
                ", contentTXT='" + contentTXT + '\'' +
                ", createTime='" + createTime + '\'' +
                ", endTime=" + endTime +
                ", isNotice='" + isNotice + '\'' +
                ", objId='" + objId + '\'' +
                ", senderMid='" + senderMid + '\'' +
                ", senderNickName='" + senderNickName + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", startTime=" + startTime +
                ", title='" + title + '\'' +
                ", updateTime=" + updateTime +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors, which fits the fields written below:
        // only int arrays, strings and longs.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the stream format: the Parcel constructor must read the
        // same types in the same order, so a new field goes at the same position in both places,
        // or every later field is read from the wrong offset.
        dest.writeIntArray(this.appIds);
        dest.writeString(this.businessCategory);
        dest.writeIntArray(this.channelCategory);
        dest.writeString(this.contentHTML);
        dest.writeString(this.contentTXT);
        dest.writeString(this.createTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.isNotice);
        dest.writeString(this.objId);
        dest.writeString(this.senderMid);
        dest.writeString(this.senderNickName);
        dest.writeString(this.sourceId);
        dest.writeLong(this.startTime);
        dest.writeString(this.title);
        dest.writeLong(this.updateTime);
        dest.writeString(this.url);
    }

    /**
     * Reads back what writeToParcel wrote, one call per field in matching order; createIntArray
     * pairs with writeIntArray, readString with writeString and readLong with writeLong.
     */
    protected AnnouncementDetailTO(Parcel in) {
        this.appIds = in.createIntArray();
        this.businessCategory = in.readString();
        this.channelCategory = in.createIntArray();
        this.contentHTML = in.readString();
        this.contentTXT = in.readString();
        this.createTime = in.readString();
        this.endTime = in.readLong();
        this.isNotice = in.readString();
        this.objId = in.readString();
        this.senderMid = in.readString();
        this.senderNickName = in.readString();
        this.sourceId = in.readString();
        this.startTime = in.readLong();
        this.title = in.readString();
        this.updateTime = in.readLong();
        this.url = in.readString();
    }

    /**
     * The platform finds this public static field by the name CREATOR to unparcel the class;
     * newArray builds typed arrays, so size 3 gives an array of three null slots.
     */
    public static final Parcelable.Creator<AnnouncementDetailTO> CREATOR = new Parcelable.Creator<AnnouncementDetailTO>() {
        public AnnouncementDetailTO createFromParcel(Parcel source) {
            return new AnnouncementDetailTO(source);
        }

        public AnnouncementDetailTO[] newArray(int size) {
            return new AnnouncementDetailTO[size];
        }
    };
}
