/*
 * Carries the device info, mid and udid of a network-diagnosis environment record, and parcels the
 * three strings in the order sinfo, mid, udid, which the Parcel constructor reads back in that
 * same order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 诊断信息-环境信息
 */
public class NetCheckEnvInfoTO implements Parcelable {
	private String sinfo; // 被测设备信息(系统版本/版本名称等)
	private String mid; // 用户的mid
	private String udid; // 用户的udid

	public String getSinfo() {
		return sinfo;
	}

	public void setSinfo(String sinfo) {
		this.sinfo = sinfo;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor; a null string is written as null and reads back
		// as null.
		dest.writeString(sinfo);
		dest.writeString(mid);
		dest.writeString(udid);
	}
	
	/**
	 * 序列化实现
	 */
	public static final Creator<NetCheckEnvInfoTO> CREATOR = new Creator<NetCheckEnvInfoTO>() {
		public NetCheckEnvInfoTO createFromParcel(Parcel source) {
			return new NetCheckEnvInfoTO(source);
		}

		public NetCheckEnvInfoTO[] newArray(int size) {
			return new NetCheckEnvInfoTO[size];
		}
	};
	

	public NetCheckEnvInfoTO() {
		super();
	}

	/**
	 * Reads sinfo, mid, udid in writeToParcel's order.
	 */
	protected NetCheckEnvInfoTO(Parcel source) {
		this.sinfo = source.readString();
		this.mid = source.readString();
		this.udid = source.readString();
	}
}
