/*
 * Describes one message entry (title, text, link, creation date value, object id, media details
 * and read status), filled by Gson and moved through Android Parcels. Unlike the other transfer
 * objects it implements Parcelable directly, so nothing comes before its eleven fields in the
 * stream. writeToParcel sets the order: int, three Strings, long, String, int, two longs, String,
 * int. The Parcel constructor used by CREATOR and the public readFromParcel both read that exact
 * sequence.
 */
package com.dorrevik.data.to.msgv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 消息子集
 */
public class MsgContentTO implements Parcelable {

    @SerializedName("msgTypeId")
    private int msgTypeId;
    @SerializedName("msgTitle")
    private String msgTitle;
    @SerializedName("msgContent")
    private String msgContent;
    @SerializedName("msgUrl")
    private String msgUrl;
    @SerializedName("msgCreatedDate")
    private long msgCreatedDate;
    @SerializedName("objId")
    private String objId;
    @SerializedName("mediaType")
    private int mediaType;
    @SerializedName("mediaDuration")
    private long mediaDuration;
    @SerializedName("mediaFileSize")
    private long mediaFileSize;
    @SerializedName("mediaUrl")
    private String mediaUrl;
    /**
     * The JSON key is isRead but the Java name is readStatus, so searching for one name will not
     * find the other. The value is an int, not a boolean.
     */
    @SerializedName("isRead")
    private int readStatus;



    public int getMsgTypeId() {
        return msgTypeId;
    }

    public void setMsgTypeId(int msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public long getMsgCreatedDate() {
        return msgCreatedDate;
    }

    public void setMsgCreatedDate(long msgCreatedDate) {
        this.msgCreatedDate = msgCreatedDate;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public long getMediaFileSize() {
        return mediaFileSize;
    }

    public void setMediaFileSize(long mediaFileSize) {
        this.mediaFileSize = mediaFileSize;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Lets Gson and callers create an empty instance. Java does not add a default constructor here
     * because the class declares a Parcel constructor.
     */
    public MsgContentTO() {
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Numbers are written at a fixed width and strings with a length prefix, so the readers must
     * call the matching method at every position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.msgTypeId);
        dest.writeString(this.msgTitle);
        dest.writeString(this.msgContent);
        dest.writeString(this.msgUrl);
        dest.writeLong(this.msgCreatedDate);
        dest.writeString(this.objId);
        dest.writeInt(this.mediaType);
        dest.writeLong(this.mediaDuration);
        dest.writeLong(this.mediaFileSize);
        dest.writeString(this.mediaUrl);
        dest.writeInt(this.readStatus);
    }


    /**
     * Refills an existing instance using the same sequence as the constructor below. Any change to
     * the field order must be made here, in the constructor and in writeToParcel together.
     * Otherwise a list of entries read for MsgContentListTO would be misread from the first
     * mismatch onward.
     */
    public void readFromParcel(Parcel source) {
        this.msgTypeId = source.readInt();
        this.msgTitle = source.readString();
        this.msgContent = source.readString();
        this.msgUrl = source.readString();
        this.msgCreatedDate = source.readLong();
        this.objId = source.readString();
        this.mediaType = source.readInt();
        this.mediaDuration = source.readLong();
        this.mediaFileSize = source.readLong();
        this.mediaUrl = source.readString();
        this.readStatus = source.readInt();

    }

    /**
     * CREATOR calls this for each entry, including the entries that createTypedArrayList rebuilds
     * for MsgContentListTO.
     */
    protected MsgContentTO(Parcel in) {
        this.msgTypeId = in.readInt();
        this.msgTitle = in.readString();
        this.msgContent = in.readString();
        this.msgUrl = in.readString();
        this.msgCreatedDate = in.readLong();
        this.objId = in.readString();
        this.mediaType = in.readInt();
        this.mediaDuration = in.readLong();
        this.mediaFileSize = in.readLong();
        this.mediaUrl = in.readString();
        this.readStatus = in.readInt();
    }

    /**
     * The plain name Creator refers to Parcelable.Creator, which is in scope because the class
     * implements Parcelable.
     */
    public static final Creator<MsgContentTO> CREATOR = new Creator<MsgContentTO>() {
        @Override
        public MsgContentTO createFromParcel(Parcel source) {
            return new MsgContentTO(source);
        }

        @Override
        public MsgContentTO[] newArray(int size) {
            return new MsgContentTO[size];
        }
    };
}
