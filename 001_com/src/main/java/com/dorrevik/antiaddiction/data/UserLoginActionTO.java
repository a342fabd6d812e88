/*
 * Holds the reply to a login action report: whether further action reports are allowed, and a
 * logout id. The logout id is kept as a long and stays 0 when its key is absent.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

public class UserLoginActionTO {

	@SerializedName("enableUserActionReport")
	private int enableUserActionReport;//服务端是否允许SDK上报用活动行为日志

	@SerializedName("logoutId")
	private long logoutId;//登出ID

	public int getEnableUserActionReport() {
		return enableUserActionReport;
	}

	public void setEnableUserActionReport(int enableUserActionReport) {
		this.enableUserActionReport = enableUserActionReport;
	}

	public long getLogoutId() {
		return logoutId;
	}

	public void setLogoutId(long logoutId) {
		this.logoutId = logoutId;
	}
}
