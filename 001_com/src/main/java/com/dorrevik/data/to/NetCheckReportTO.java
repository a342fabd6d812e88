/*
 * Groups one diagnosis report: a business URL, a list of NetCheckResultTO entries and one
 * NetCheckEnvInfoTO. When parcelled, the list is written through each element's own writeToParcel
 * and rebuilt with NetCheckResultTO.CREATOR. The environment record is written with its class
 * name, so readParcelable can rebuild it. The three writes and three reads must stay in the same
 * order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 诊断信息响应结果
 */
public class NetCheckReportTO implements Parcelable {
	@SerializedName("business_url")
	private String businessUrl; // 业务url
	/**
	 * JSON key netCheckResults differs in case from the field netcheckResults; the annotation
	 * keeps the key.
	 */
	@SerializedName("netCheckResults")
	private List<NetCheckResultTO> netcheckResults; // 诊断结果
	@SerializedName("envInfo")
	private NetCheckEnvInfoTO envInfo; // 环境信息

	public String getBusinessUrl() {
		return businessUrl;
	}

	public void setBusinessUrl(String businessUrl) {
		this.businessUrl = businessUrl;
	}

	public List<NetCheckResultTO> getNetcheckResults() {
		return netcheckResults;
	}

	public void setNetcheckResults(List<NetCheckResultTO> netcheckResults) {
		this.netcheckResults = netcheckResults;
	}

	public NetCheckEnvInfoTO getEnvInfo() {
		return envInfo;
	}

	public void setEnvInfo(NetCheckEnvInfoTO envInfo) {
		this.envInfo = envInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(businessUrl);
		// writeTypedList writes the size and then each element without class names, which is why
		// the read side must name NetCheckResultTO.CREATOR; a null list reads back as null.
		dest.writeTypedList(netcheckResults);
		// writeParcelable records the class name before the content, so a null envInfo can be
		// written and comes back as null.
		dest.writeParcelable(envInfo, flags);
	}

    /**
      * 序列化实现
      */
     public static final Creator<NetCheckReportTO> CREATOR = new Creator<NetCheckReportTO>() {
         public NetCheckReportTO createFromParcel(Parcel source) {
            return new NetCheckReportTO(source);
         }

         public NetCheckReportTO[] newArray(int size) {
            return new NetCheckReportTO[size];
        }
     };
 
     public NetCheckReportTO() {
		super();
	}

    protected NetCheckReportTO(Parcel source) {
		this.businessUrl = source.readString();
		// Always yields an ArrayList, whatever List type was set before parcelling.
		this.netcheckResults = source.createTypedArrayList(NetCheckResultTO.CREATOR);
		// This class loader resolves the class name that writeParcelable stored.
		this.envInfo = source.readParcelable(NetCheckEnvInfoTO.class.getClassLoader());
	}
}
