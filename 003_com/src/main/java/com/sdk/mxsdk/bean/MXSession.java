/*
 * Represents one entry in a session list: the last message, unread count, display name, ids and
 * sequence numbers, do-not-disturb and pinned flags, a draft and an extension string. It also
 * carries type, to and updateTime from MXBaseSession. The object is mapped to JSON through Gson
 * field names and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order and with the same types,
 * because a Parcel holds no field names. lastMsg goes to JSON only and is never written to the
 * Parcel.
 */
package com.sdk.mxsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;
import com.sdk.mxsdk.IProguard;
import com.sdk.mxsdk.bean.base.MXBaseSession;

public class MXSession extends MXBaseSession implements Parcelable, IProguard {

    /**
     * Not written to the Parcel, so a session rebuilt by CREATOR has a null lastMsg until
     * setLastMsg is called.
     */
    @Expose
    @SerializedName("lastMsg")
    private MXMessage lastMsg;
    @SerializedName("unreadCount")
    @Expose
    private int unreadCount;
    @SerializedName("showName")
    @Expose
    private String showName;
    @SerializedName("sessionId")
    @Expose
    private long sessionId;
    @SerializedName("notDisturb")
    @Expose
    private boolean notDisturb;
    @SerializedName("lastServerSeq")
    @Expose
    private long lastServerSeq;
    @SerializedName("lastMsgId")
    @Expose
    private long lastMsgId;
    @SerializedName("appExt")
    @Expose
    private String appExt;
    @SerializedName("draft")
    @Expose
    private String draft;
    @SerializedName("isTop")
    @Expose
    private boolean isTop;

    /**
     * Rebuilds a session by reading values back in the order writeToParcel wrote them: updateTime,
     * unreadCount, type, to, showName, sessionId, notDisturb, lastServerSeq, lastMsgId, isTop,
     * draft, appExt. A new field needs its read and its write at the same position in both lists.
     */
    public static final Creator<MXSession> CREATOR = new Creator<MXSession>() {
        @Override
        public MXSession createFromParcel(Parcel source) {
            // Uses the no-arg constructor and assigns fields directly, including the inherited
            // updateTime, type and to.
            MXSession session = new MXSession();
            session.updateTime    = source.readLong();
            session.unreadCount   = source.readInt();
            session.type          = source.readInt();
            session.to            = source.readString();
            session.showName      = source.readString();
            session.sessionId     = source.readLong();
            // Booleans travel as one byte: writeToParcel writes 1 for true and 0 for false, and
            // any non-zero byte reads back as true.
            session.notDisturb    = source.readByte() != 0;
            session.lastServerSeq = source.readLong();
            session.lastMsgId     = source.readLong();

            session.isTop         = source.readByte() != 0;
            session.draft         = source.readString();
            session.appExt        = source.readString();
            return session;
        }

        @Override
        public MXSession[] newArray(int size) {
            // Only allocates the array; its elements start as null.
            return new MXSession[size];
        }
    };

    public String getAppExt() {
        return appExt;
    }

    public String getDraft() {
        return draft;
    }

    public MXMessage getLastMsg() {
        return lastMsg;
    }

    public long getLastMsgId() {
        return lastMsgId;
    }

    public long getLastServerSeq() {
        return lastServerSeq;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getShowName() {
        return showName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isNotDisturb() {
        return notDisturb;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setAppExt(String appExt) {
        this.appExt = appExt;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setLastMsg(MXMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setLastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public void setLastServerSeq(long lastServerSeq) {
        this.lastServerSeq = lastServerSeq;
    }

    public void setNotDisturb(boolean notDisturb) {
        this.notDisturb = notDisturb;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Unlike the Parcel form, this includes lastMsg through getLastMsg.
     */
    @Override
    public String toString() {
        return "MXSession{" +
                "updateTime=" + updateTime +
                ", unreadCount=" + unreadCount +
                ", type=" + type +
                ", to='" + to + '\'' +
                ", showName='" + showName + '\'' +
                ", sessionId=" + sessionId +
                ", notDisturb=" + notDisturb +
                ", lastServerSeq=" + lastServerSeq +
                ", lastMsgId=" + lastMsgId +
                ", lastMsg=" + getLastMsg() +
                ", isTop=" + isTop +
                ", draft='" + draft + '\'' +
                ", appExt='" + appExt + '\'' +
                '}';
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout that createFromParcel reads, with updateTime first
        // and appExt last.
        dest.writeLong(updateTime);
        dest.writeInt(unreadCount);
        dest.writeInt(type);
        dest.writeString(to);
        dest.writeString(showName);
        dest.writeLong(sessionId);
        dest.writeByte((byte)(notDisturb ? 1 : 0));
        dest.writeLong(lastServerSeq);
        dest.writeLong(lastMsgId);

        dest.writeByte((byte)(isTop ? 1 : 0));
        dest.writeString(draft);
        dest.writeString(appExt);
    }
}
