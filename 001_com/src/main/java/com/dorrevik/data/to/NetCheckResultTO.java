/*
 * Holds one diagnosis outcome: a suggested URL, a result and detailed trace text, bound to JSON
 * keys url, result and traceInfo. It parcels the three strings in that order, and the Parcel
 * constructor reached through CREATOR reads them back the same way. NetCheckReportTO relies on
 * this CREATOR to rebuild its typed list.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 诊断信息-诊断结果信息
 */
public class NetCheckResultTO implements Parcelable {
	@SerializedName("url")
	private String url; // 建议处理url
	@SerializedName("result")
	private String result; // 诊断结果
	@SerializedName("traceInfo")
	private String traceInfo; // 详细的诊断结果

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order url, result, traceInfo must stay equal to the Parcel constructor's reads.
		dest.writeString(url);
		dest.writeString(result);
		dest.writeString(traceInfo);
	}
	
	/**
	 * 序列化实现
	 */
	public static final Creator<NetCheckResultTO> CREATOR = new Creator<NetCheckResultTO>() {
		public NetCheckResultTO createFromParcel(Parcel source) {
			return new NetCheckResultTO(source);
		}

		public NetCheckResultTO[] newArray(int size) {
			return new NetCheckResultTO[size];
		}
	};
	
	
	/**
	 * Lets callers build an instance and fill it through setters.
	 */
	public NetCheckResultTO() {
		super();
	}

	/**
	 * Reads the three strings in writeToParcel's order.
	 */
	protected NetCheckResultTO(Parcel source) {
		this.url = source.readString();
		this.result = source.readString();
		this.traceInfo = source.readString();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTraceInfo() {
		return traceInfo;
	}

	public void setTraceInfo(String traceInfo) {
		this.traceInfo = traceInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
