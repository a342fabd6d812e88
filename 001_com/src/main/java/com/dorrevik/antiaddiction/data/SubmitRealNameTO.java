/*
 * Maps the result of submitting real-name details. It holds the identity the server assigns,
 * whether server verification is needed, tip text, and the tourist forbid countdown reused from
 * RemainForbidOnLineTimeResultTO.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

public class SubmitRealNameTO {

	@SerializedName("identityStatus")
	private int identityStatus;//用户身份  0未成年 1成年
	
	@SerializedName("verify")
	private int verify;//是否要需要服务端检验 1：是0：否
	
	@SerializedName("tip")
	private String tip;//提示文案
	
	/**
	 * Bound to the same JSON key as in OnlineTimeResultTO. When the server leaves it out, the
	 * getter returns null, so a caller must check before reading seconds.
	 */
	@SerializedName("remainForbidOnLineTimeResult")
	private RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO;//游客进入禁止游戏时间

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

	public RemainForbidOnLineTimeResultTO getRemainForbidOnLineTimeResultTO() {
		return remainForbidOnLineTimeResultTO;
	}

	public void setRemainForbidOnLineTimeResultTO(
			RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
		this.remainForbidOnLineTimeResultTO = remainForbidOnLineTimeResultTO;
	}
}
