/*
 * Holds the server's answer before a charge: the identity code, whether server verification is
 * required, and tip text. Missing ints read as 0, and a missing tip reads as null.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

public class PreChargeTO {

	@SerializedName("identityStatus")
	private int identityStatus;//用户身份  0未成年 1成年 -1游客
	
	@SerializedName("verify")
	private int verify;//是否要需要服务端检验 1：是0：否
	
	@SerializedName("tip")
	private String tip;//提示文案

	public int getIdentityStatus() {
		return identityStatus;
	}

	public void setIdentityStatus(int identityStatus) {
		this.identityStatus = identityStatus;
	}

	public int getVerify() {
		return verify;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
