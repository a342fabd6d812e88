/*
 * Holds one message-category entry read from JSON through Gson's @SerializedName keys, and moves
 * it between Android components as a Parcel. writeToParcel lets the superclass write its own data
 * first, then writes ten fields in a fixed order. The protected Parcel constructor, reached
 * through CREATOR, calls super(in) and then reads the same fields in that same order. A field
 * added on one side must be added on the other at the same position, or every later read picks up
 * the wrong bytes.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MsgTypeTo extends BaseTO {

    /**
     * id : 消息id
     * name : 消息名称
     * icon : 消息图标地址
     * latest_msg_time : 消息时间
     * latest_msg_content : 最新一条消息内容
     * new_msg_num : 新消息数量
     * sender_mid : 发送者mid
     * session_id : 聊天窗口的sessionId
     */

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    /**
     * The Java field is spelled lastestMsgTime but binds to JSON key latest_msg_time, so renaming
     * the field does not change the wire name; the time is kept as the raw string received.
     */
    @SerializedName("latest_msg_time")
    private String lastestMsgTime;
    @SerializedName("latest_msg_content")
    private String latestMsgContent;
    @SerializedName("new_msg_num")
    private int newMsgNum;
    @SerializedName("sender_mid")
    private int senderMid;
    @SerializedName("session_id")
    private String sessionId;

    /**
     * The two remind_animation values are parcelled last, after sessionId.
     */
    @SerializedName("remind_animation_url")
    private String remindAnimationUrl;

    @SerializedName("remind_animation_size")
    private int remindAnimationSize;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLastestMsgTime() {
        return lastestMsgTime;
    }

    public void setLastestMsgTime(String lastestMsgTime) {
        this.lastestMsgTime = lastestMsgTime;
    }

    public String getLatestMsgContent() {
        return latestMsgContent;
    }

    public void setLatestMsgContent(String latestMsgContent) {
        this.latestMsgContent = latestMsgContent;
    }

    public int getNewMsgNum() {
        return newMsgNum;
    }

    public void setNewMsgNum(int newMsgNum) {
        this.newMsgNum = newMsgNum;
    }

    public int getSenderMid() {
        return senderMid;
    }

    public void setSenderMid(int senderMid) {
        this.senderMid = senderMid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRemindAnimationUrl() {
        return remindAnimationUrl;
    }

    public void setRemindAnimationUrl(String remindAnimationUrl) {
        this.remindAnimationUrl = remindAnimationUrl;
    }

    public int getRemindAnimationSize() {
        return remindAnimationSize;
    }

    public void setRemindAnimationSize(int remindAnimationSize) {
        this.remindAnimationSize = remindAnimationSize;
    }


    /**
     * Creates an empty instance to be filled through setters; the Parcel constructor is the other
     * way to build one.
     */
    public MsgTypeTo() {
    }

    @Override
    public String toString() {
        // Lists id through sessionId for logging; the two remind-animation fields are not part of
        // this text.
        return "MsgTypeTo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", lastestMsgTime='" + lastestMsgTime + '\'' +
                ", latestMsgContent='" + latestMsgContent + '\'' +
                ", newMsgNum=" + newMsgNum +
                ", senderMid=" + senderMid +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }


    /**
     * 序列化实现
     */
    public static final Parcelable.Creator<MsgTypeTo> CREATOR = new Parcelable.Creator<MsgTypeTo>() {
        // Called by the framework when unparcelling; it delegates to the protected constructor so
        // the read order lives in one place.
        public MsgTypeTo createFromParcel(Parcel source) {
            return new MsgTypeTo(source);
        }

        // Only allocates the typed array; every slot starts as null.
        public MsgTypeTo[] newArray(int size) {
            return new MsgTypeTo[size];
        }
    };

    /**
     * 0 means the parcelled form carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data must be written first because the Parcel constructor calls super(in)
        // before it reads any field of this class.
        super.writeToParcel(dest, flags);
        // id goes out as a long, while newMsgNum, senderMid and remindAnimationSize go out as
        // ints; reading one with the other width would shift every value after it.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.lastestMsgTime);
        dest.writeString(this.latestMsgContent);
        dest.writeInt(this.newMsgNum);
        dest.writeInt(this.senderMid);
        dest.writeString(this.sessionId);
        dest.writeString(this.remindAnimationUrl);
        dest.writeInt(this.remindAnimationSize);
    }


    /**
     * Read sequence is one long, four strings, two ints, two strings and one int, matching
     * writeToParcel exactly.
     */
    protected MsgTypeTo(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.lastestMsgTime = in.readString();
        this.latestMsgContent = in.readString();
        this.newMsgNum = in.readInt();
        this.senderMid = in.readInt();
        this.sessionId = in.readString();
        this.remindAnimationUrl = in.readString();
        this.remindAnimationSize = in.readInt();
    }

}
