/*
 * Pairs a URL to be resolved with its keyword, bound to JSON keys url and keyword. It parcels url
 * then keyword, and the Parcel constructor reached through CREATOR reads them in that order, so
 * both sides must change together.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 诊断信息-需要解析url
 *
 */
public class NetCheckUrlTO implements Parcelable {
	@SerializedName("url")
	private String url; // 需要解析的url
	@SerializedName("keyword")
	private String keyword;// 需要解析是的url对应的关键字

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// url is written before keyword; swapping these lines would swap the values on the
		// receiving side.
		dest.writeString(url);
		dest.writeString(keyword);
	}
	
	/**
	 * 序列化实现
	 */
	public static final Creator<NetCheckUrlTO> CREATOR = new Creator<NetCheckUrlTO>() {
		public NetCheckUrlTO createFromParcel(Parcel source) {
			return new NetCheckUrlTO(source);
		}

		public NetCheckUrlTO[] newArray(int size) {
			return new NetCheckUrlTO[size];
		}
	};
	
	
	public NetCheckUrlTO() {
		super();
	}

	/**
	 * Reads url first, then keyword, as writeToParcel wrote them.
	 */
	protected NetCheckUrlTO(Parcel source) {
		this.url = source.readString();
		this.keyword = source.readString();
	}
}
