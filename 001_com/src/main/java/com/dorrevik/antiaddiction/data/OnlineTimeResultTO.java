/*
 * Maps the server's online-time result. It gives the user's identity, the remaining online time
 * for an underage user, a tourist's forbidden-period countdown, whether to log in again, the
 * report interval and whether action reports are on. The nested countdown is parsed into
 * RemainForbidOnLineTimeResultTO. Every other field is a scalar left at its Java default when its
 * key is missing.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

public class OnlineTimeResultTO {

	/**
	 * {"tip":"","identityStatus":"0","remainOnLineTimeMinutes":100,\
	 * "remainForbidOnLineTimeResult":{"seconds":100,"tip":""},
	 * "needReLogin":"1","onLineTimeReportInterval":100
	 * ,"enableUserActionReport":1，"verify":1}
	 */
	
	@SerializedName("verify")
	private int verify;//凌晨24点到次日24点之前，是否需要向服务端校验在线时间1:是；0:否
	
	@SerializedName("tip")
	private String tip;//提示文案
	
	@SerializedName("identityStatus")
	private int identityStatus;//用户身份 0未成年 1成年 -1游客 2无需上报
	
	/**
	 * Remaining time here is an int named in minutes, while the forbid countdown below is a long
	 * of seconds. Combining the two needs a unit conversion: for example, 100 minutes is 6000
	 * seconds.
	 */
	@SerializedName("remainOnLineTimeMinutes")
	private int remainOnLineTimeMinutes;//未成年剩余时长
	
	/**
	 * The JSON key drops the TO suffix that the Java field carries. The nested type is the same
	 * one SubmitRealNameTO uses, and it is null when the server omits it.
	 */
	@SerializedName("remainForbidOnLineTimeResult")
	private RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO;//游客进入禁止游戏时间
	
	@SerializedName("needReLogin")
	private int needReLogin;//游客是否需要重新登录 1是；0否
	
	@SerializedName("onLineTimeReportInterval")
	private int onLineTimeReportInterval;//在线时长上报间隔
	
	@SerializedName("enableUserActionReport")
	private int enableUserActionReport;//服务端是否开启用户行为日志上报 0:禁用； 1：开启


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

	public int getIdentityStatus() {
		return identityStatus;
	}

	public void setIdentityStatus(int identityStatus) {
		this.identityStatus = identityStatus;
	}

	public int getRemainOnLineTimeMinutes() {
		return remainOnLineTimeMinutes;
	}

	public void setRemainOnLineTimeMinutes(int remainOnLineTimeMinutes) {
		this.remainOnLineTimeMinutes = remainOnLineTimeMinutes;
	}

	public RemainForbidOnLineTimeResultTO getRemainForbidOnLineTimeResultTO() {
		return remainForbidOnLineTimeResultTO;
	}

	public void setRemainForbidOnLineTimeResultTO(
			RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
		this.remainForbidOnLineTimeResultTO = remainForbidOnLineTimeResultTO;
	}

	public int getNeedReLogin() {
		return needReLogin;
	}

	public void setNeedReLogin(int needReLogin) {
		this.needReLogin = needReLogin;
	}

	public int getOnLineTimeReportInterval() {
		return onLineTimeReportInterval;
	}

	public void setOnLineTimeReportInterval(int onLineTimeReportInterval) {
		this.onLineTimeReportInterval = onLineTimeReportInterval;
	}

	public int getEnableUserActionReport() {
		return enableUserActionReport;
	}

	public void setEnableUserActionReport(int enableUserActionReport) {
		this.enableUserActionReport = enableUserActionReport;
	}
}
