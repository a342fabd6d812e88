/*
 * Represents one site message entry from JSON: its text, creation time, delete and read values,
 * notice flag, sender and receiver numeric ids, a source id, a send tag and a nested
 * SiteMessageSessionTO. Gson fills the private fields by key. For parcelling, writeToParcel emits
 * them in declaration order and the Parcel constructor reads them back in that same order, with
 * the session carried as a nested Parcelable. The getters and setters expose each field without
 * checks.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SiteMessageDetailListTO extends BaseTO {

    @SerializedName("content")
    private String content;

    @SerializedName("createTime")
    private long createTime;

    @SerializedName("delete")
    private int delete;

    @SerializedName("isNotice")
    private boolean isNotice;

    @SerializedName("objId")
    private String objId;

    @SerializedName("readStatus")
    private int readStatus;

    @SerializedName("receiverMid")
    private long receiverMid;

    @SerializedName("senderMid")
    private long senderMid;

    /**
     * A nested object that may be null, since writeParcelable and readParcelable both carry a null
     * reference through.
     */
    @SerializedName("session")
    private SiteMessageSessionTO session;
    
    @SerializedName("sourceId")
    private int sourceId;

    @SerializedName("sendTag")
    private int sendTag;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields declared here, starting with content; the constructor below must read
        // the same types in the same order.
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeInt(this.delete);
        // The flag is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(isNotice ? (byte) 1 : (byte) 0);
        dest.writeString(this.objId);
        dest.writeInt(this.readStatus);
        dest.writeLong(this.receiverMid);
        dest.writeLong(this.senderMid);
        // The session's class name is written ahead of its fields, and readParcelable uses it to
        // find the session's CREATOR.
        dest.writeParcelable(this.session, flags);
        dest.writeInt(sourceId);
        dest.writeInt(sendTag);
    }

    public SiteMessageDetailListTO() {
    }

    /**
     * Mirrors writeToParcel field by field; adding a field on one side but not the other shifts
     * every later read.
     */
    protected SiteMessageDetailListTO(Parcel in) {
        this.content = in.readString();
        this.createTime = in.readLong();
        this.delete = in.readInt();
        this.isNotice = in.readByte() != 0;
        this.objId = in.readString();
        this.readStatus = in.readInt();
        this.receiverMid = in.readLong();
        this.senderMid = in.readLong();
        // The session class's loader is passed so its class can be resolved when the parcel is
        // read in another component.
        this.session = in.readParcelable(SiteMessageSessionTO.class.getClassLoader());
        this.sourceId = in.readInt();
        this.sendTag = in.readInt();
    }

    public static final Parcelable.Creator<SiteMessageDetailListTO> CREATOR = new Parcelable.Creator<SiteMessageDetailListTO>() {
        @Override
        public SiteMessageDetailListTO createFromParcel(Parcel source) {
            return new SiteMessageDetailListTO(source);
        }

        @Override
        public SiteMessageDetailListTO[] newArray(int size) {
            return new SiteMessageDetailListTO[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public boolean isNotice() {
        return isNotice;
    }

    public void setNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public long getReceiverMid() {
        return receiverMid;
    }

    public void setReceiverMid(long receiverMid) {
        this.receiverMid = receiverMid;
    }

    public long getSenderMid() {
        return senderMid;
    }

    public void setSenderMid(long senderMid) {
        this.senderMid = senderMid;
    }

    public SiteMessageSessionTO getSession() {
        return session;
    }

    public void setSession(SiteMessageSessionTO session) {
        this.session = session;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    /**
     * Prints the nested session through SiteMessageSessionTO.toString, so a null session shows as
     * null.
     */
    @Override
    public String toString() {
        return "SiteMessageDetailListTO{" +
                "content='" + content + '\'' +
                ", createTime=" + createTime +
                ", delete=" + delete +
                ", isNotice=" + isNotice +
                ", objId='" + objId + '\'' +
                ", readStatus=" + readStatus +
                ", receiverMid=" + receiverMid +
                ", senderMid=" + senderMid +
                ", session=" + session +
                ", sourceId=" + sourceId +
                ", sendTag=" + sendTag +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
	
}
