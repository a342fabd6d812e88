/*
 * Holds the two status codes the server returns after a charge. Both are unvalidated ints, so
 * missing keys read as 0, meaning underage with real-name checking off.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

public class PostChargeTO {

	@SerializedName("identityStatus")
	private int identityStatus;//用户身份  0未成年 1成年 -1游客

	@SerializedName("realNameStatus")
	private int realNameStatus;//实名制状态  0不开启实名制 1开启实名制

	public int getIdentityStatus() {
		return identityStatus;
	}

	public void setIdentityStatus(int identityStatus) {
		this.identityStatus = identityStatus;
	}

	public int getRealNameStatus() {
		return realNameStatus;
	}

	public void setRealNameStatus(int realNameStatus) {
		this.realNameStatus = realNameStatus;
	}
}
