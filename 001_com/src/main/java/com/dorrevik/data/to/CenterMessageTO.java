/*
 * Describes one message-center entry: sender, latest message text, time, link and unread count,
 * plus media fields for a chat message such as size, duration, type, a JSON-encoded media
 * descriptor and an object id. Gson fills it from the keys below, and writeToParcel with the
 * Parcel constructor carries all fifteen fields in one fixed order. Several Java names differ from
 * their JSON keys, for example fileSize from mediaFileSize, so renaming a field leaves the JSON
 * mapping unchanged only while its @SerializedName stays.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description:中心消息
 */
public class CenterMessageTO implements Parcelable {

    /**
     * 'name': name, 服务器提供
     */
    @SerializedName("name") private String name;
    /**
     * 'icon': icon 服务器提供
     */
    @SerializedName("icon") private String icon;
    /**
     * 消息Id 服务器提供
     */
    @SerializedName("id") private long id;
    /**
     * 最新消息时间戳 服务器提供
     */
    @SerializedName("latest_msg_time") private long latest_msg_time;
    /**
     * 最新消息内容 服务器提供
     */
    @SerializedName("latest_msg_content") private String latest_msg_content;

    /**
     * 最新消息内容页面地址
     */
    @SerializedName("latest_msg_url") private String latestMsgUrl;
    /**
     * 最新消息数目 服务器提供
     */
    @SerializedName("new_msg_num") private String new_msg_num;
    /**
     * 发送者mid 服务器提供
     */
    @SerializedName("sender_mid") private long sender_mid;
    /**
     * sessionId
     */
    @SerializedName("session_id") private String session_id;

    /**
     * 聊天语音的大小
     */
    @SerializedName("mediaFileSize") private long fileSize;

    /**
     * 聊天语音的时间长度
     */
    @SerializedName("mediaDuration") private long duration;

    /**
     * 聊天消息内容类型
     */
    @SerializedName("mediaType") private int mediaType;

    /**
     * Json格式，里面包括：文件的存储名字（file_name）,图片宽度（width）和高度（height）
     */
    @SerializedName("mediaUrl") private String mediaUrl;
    /**
     * 图片Id
     */
    @SerializedName("objId") private String mediaObjId;

    /**
     * 信息标题 服务器提供
     */
    @SerializedName("title") private String title;

    /**
     * Gson constructor; keys missing from the JSON leave the strings null and the numbers 0.
     */
    public CenterMessageTO() {
    }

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


    public long getLatest_msg_time() {
        return latest_msg_time;
    }

    public void setLatest_msg_time(long latest_msg_time) {
        this.latest_msg_time = latest_msg_time;
    }

    public String getLatest_msg_content() {
        return latest_msg_content;
    }

    public void setLatest_msg_content(String latest_msg_content) {
        this.latest_msg_content = latest_msg_content;
    }

    public String getLatestMsgUrl() {
        return latestMsgUrl;
    }

    public void setLatestMsgUrl(String latestMsgUrl) {
        this.latestMsgUrl = latestMsgUrl;
    }

    /**
     * Overload for a primitive long: a call passing a long value picks this one, while a call
     * passing a Long object picks the boxed overload below.
     */
    public void setSender_mid(long sender_mid) {
        this.sender_mid = sender_mid;
    }

    /**
     * new_msg_num is a String though it holds a count, so any numeric use needs parsing by the
     * caller.
     */
    public String getNew_msg_num() {
        return new_msg_num;
    }

    public void setNew_msg_num(String new_msg_num) {
        this.new_msg_num = new_msg_num;
    }

    /**
     * Returns the primitive field autoboxed into a Long, so the result is never null.
     */
    public Long getSender_mid() {
        return sender_mid;
    }

    /**
     * The boxed argument is unboxed into the primitive field, so both setter overloads end in the
     * same long value.
     */
    public void setSender_mid(Long sender_mid) {
        this.sender_mid = sender_mid;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    @Override public String toString() {
        // The text covers the server fields and title; fileSize, duration, mediaType, mediaUrl and
        // mediaObjId are not printed.
        return "CenterMessageTO{" +
                       "id=" + id +
                       ", name='" + name + '\'' +
                       ", icon='" + icon + '\'' +
                       ", latest_msg_time=" + latest_msg_time +
                       ", latest_msg_content='" + latest_msg_content + '\'' +
                       ", latestMsgUrl='" + latestMsgUrl + '\'' +
                       ", new_msg_num='" + new_msg_num + '\'' +
                       ", sender_mid=" + sender_mid +
                       ", session_id='" + session_id + '\'' +
                       ", title='" + title + '\'' +
                       '}';
    }

    /**
     * Zero: the fields written below are only longs, strings and one int, with no file
     * descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor exactly. The four media fields follow
     * session_id, then mediaObjId, and title comes last.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        // writeLong, writeString and writeInt each take a slot of their own type, so reading a
        // different type at any position misreads that field and every field after it.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeLong(this.latest_msg_time);
        dest.writeString(this.latest_msg_content);
        dest.writeString(this.latestMsgUrl);
        dest.writeString(this.new_msg_num);
        // sender_mid goes out as a primitive long and is read back with readLong, whichever setter
        // overload filled it.
        dest.writeLong(this.sender_mid);
        dest.writeString(this.session_id);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.duration);
        dest.writeInt(this.mediaType);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.mediaObjId);
        dest.writeString(this.title);
    }

    /**
     * id is read first even though name is declared first in the class, because the stream follows
     * the write order and not the order of the field declarations.
     */
    protected CenterMessageTO(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.latest_msg_time = in.readLong();
        this.latest_msg_content = in.readString();
        this.latestMsgUrl = in.readString();
        this.new_msg_num = in.readString();
        this.sender_mid = in.readLong();
        this.session_id = in.readString();
        this.fileSize = in.readLong();
        this.duration = in.readLong();
        this.mediaType = in.readInt();
        this.mediaUrl = in.readString();
        this.mediaObjId = in.readString();
        this.title = in.readString();
    }

    /**
     * Looked up by the platform under the name CREATOR; this is also what writeList and readList
     * in the list wrapper use for each element.
     */
    public static final Creator<CenterMessageTO> CREATOR = new Creator<CenterMessageTO>() {
        public CenterMessageTO createFromParcel(Parcel source) {
            return new CenterMessageTO(source);
        }

        public CenterMessageTO[] newArray(int size) {
            return new CenterMessageTO[size];
        }
    };

    /**
     * fileSize and duration come from the mediaFileSize and mediaDuration keys and are returned
     * exactly as the server sent them.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Returns the JSON text described on the field without parsing it, so callers decode
     * file_name, width and height themselves.
     */
    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Backed by the objId key; the Java name mediaObjId exists only on this side of the mapping.
     */
    public String getMediaObjId() {
        return mediaObjId;
    }

    public void setMediaObjId(String mediaObjId) {
        this.mediaObjId = mediaObjId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
