/*
 * Represents one message or announcement, filled by Gson from JSON and passed around as a
 * Parcelable; InitInfoTO carries a list of these. Three fields, read, readTime and nextShowTime,
 * have no @SerializedName but still travel through the parcel. getContentHtml prefers the HTML
 * body and falls back to plain text. writeToParcel and the Parcel constructor share one field
 * order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("serial")
public class MessageTO implements Parcelable {
	/**
	 * The JSON key objId supplies the id.
	 */
	@SerializedName("objId")
	private String id;

	@SerializedName("senderNickName")
	private String senderNickname;

	@SerializedName("title")
	private String title;

	@SerializedName("url")
	private String url;

	@SerializedName("contentHTML")
	private String contentHtml;

	@SerializedName("contentTXT")
	private String contentText;

	/**
	 * Filled from createTime, not from a key named publishTime.
	 */
	@SerializedName("createTime")
	private long publishTime;

	@SerializedName("businessCategory")
	private int businessCategory;

	private int read;

	// 开始时间
	@SerializedName("startTime")
	private long startTime;

	// 结束时间
	@SerializedName("endTime")
	private long endTime;

	// 推送消息类型 -------------------------start-------------------------------

	//媒体文件大小
	@SerializedName("mediaFileSize")
	private long fileSize;
	//媒体时长
	@SerializedName("mediaDuration")
	private long duration;
	//媒体类型
	@SerializedName("mediaType")
	private int mediaType;
	//媒体地址
	@SerializedName("mediaUrl")
	private String mediaUrl;
	//是否强制展示
	@SerializedName("isForceShow")
	private int isForceShow;
	//展示频率类型
	@SerializedName("frequencyType")
	private int frequencyType;
	//展示频率
	@SerializedName("frequencyHours")
	private int frequencyHours;
	//最后阅读时间
	private long readTime;

	//下次展示时间
	private long nextShowTime;

	// 推送消息类型 -------------------------end-------------------------------

	public MessageTO() {
	}

	public boolean isReaded(){
		return read == 1;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public void setSenderNickname(String senderNickname) {
		this.senderNickname = senderNickname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Falls back to contentText when contentHtml is null or empty. For example, with contentHtml
	 * "" and contentText "hello" it returns "hello". The fallback is worked out on each call and
	 * never stored.
	 */
	public String getContentHtml() {
		return TextUtils.isEmpty(contentHtml) ? contentText : contentHtml;
	}

	public void setContentHtml(String contentHtml) {
		this.contentHtml = contentHtml;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public int getBusinessCategory() {
		return businessCategory;
	}

	public void setBusinessCategory(int businessCategory) {
		this.businessCategory = businessCategory;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getIsForceShow() {
		return isForceShow;
	}

	public void setIsForceShow(int isForceShow) {
		this.isForceShow = isForceShow;
	}

	public int getFrequencyType() {
		return frequencyType;
	}

	public void setFrequencyType(int frequencyType) {
		this.frequencyType = frequencyType;
	}

	public int getFrequencyHours() {
		return frequencyHours;
	}

	public void setFrequencyHours(int frequencyHours) {
		this.frequencyHours = frequencyHours;
	}

	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public long getNextShowTime() {
		return nextShowTime;
	}

	public void setNextShowTime(long nextShowTime) {
		this.nextShowTime = nextShowTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Every field is written, including the media, display-frequency and unannotated ones. The
	 * order must stay identical to the Parcel constructor or values shift into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.senderNickname);
		dest.writeString(this.title);
		dest.writeString(this.url);
		// The raw contentHtml is written, not the result of getContentHtml, so an empty HTML body
		// stays empty after unparcelling.
		dest.writeString(this.contentHtml);
		dest.writeString(this.contentText);
		dest.writeLong(this.publishTime);
		dest.writeInt(this.businessCategory);
		dest.writeInt(this.read);
		dest.writeLong(this.startTime);
		dest.writeLong(this.endTime);
		dest.writeLong(this.fileSize);
		dest.writeLong(this.duration);
		dest.writeInt(this.mediaType);
		dest.writeString(this.mediaUrl);
		dest.writeInt(this.isForceShow);
		dest.writeInt(this.frequencyType);
		dest.writeInt(this.frequencyHours);
		dest.writeLong(this.readTime);
		dest.writeLong(this.nextShowTime);
	}

	/**
	 * Reads in the same sequence that writeToParcel wrote. There is no superclass part, because
	 * MessageTO implements Parcelable directly.
	 */
	protected MessageTO(Parcel in) {
		this.id = in.readString();
		this.senderNickname = in.readString();
		this.title = in.readString();
		this.url = in.readString();
		this.contentHtml = in.readString();
		this.contentText = in.readString();
		this.publishTime = in.readLong();
		this.businessCategory = in.readInt();
		this.read = in.readInt();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.fileSize = in.readLong();
		this.duration = in.readLong();
		this.mediaType = in.readInt();
		this.mediaUrl = in.readString();
		this.isForceShow = in.readInt();
		this.frequencyType = in.readInt();
		this.frequencyHours = in.readInt();
		this.readTime = in.readLong();
		this.nextShowTime = in.readLong();
	}

	/**
	 * InitInfoTO uses this CREATOR to rebuild its announcement list.
	 */
	public static final Creator<MessageTO> CREATOR = new Creator<MessageTO>() {
		@Override
		public MessageTO createFromParcel(Parcel source) {
			return new MessageTO(source);
		}

		@Override
		public MessageTO[] newArray(int size) {
			return new MessageTO[size];
		}
	};


	/**
	 * Prints only the identity, text and read-status fields. The time window, media and frequency
	 * values are left out, and a null field prints as null.
	 */
	@Override
	public String toString() {
		return "MessageTO{" +
				"id='" + id + '\'' +
				", senderNickname='" + senderNickname + '\'' +
				", title='" + title + '\'' +
				", url='" + url + '\'' +
				", contentHtml='" + contentHtml + '\'' +
				", contentText='" + contentText + '\'' +
				", publishTime=" + publishTime +
				", businessCategory=" + businessCategory +
				", read=" + read +
				'}';
	}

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

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
}
