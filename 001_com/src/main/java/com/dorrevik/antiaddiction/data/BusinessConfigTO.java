/*
 * Carries the server's anti-addiction switches as a Gson-mapped bean. Each annotated field binds
 * to one JSON key, and the getters and setters pass values through with no range checks or
 * defaults of their own. Every switch except the tourist tip text is a plain int, so a key missing
 * from the JSON leaves it at 0. Under the codes noted beside each field, 0 is the off or forbidden
 * state.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

public class BusinessConfigTO {

	/**
	 * The string in each SerializedName must match the server's key exactly. The Java field name
	 * can change without affecting parsing, but editing the annotation value leaves the field at
	 * its default.
	 */
	@SerializedName("realNameStatus")
	private int realNameStatus;//实名制状态   0:不开启实名制 1:开启实名制
	
	/**
	 * Read together with touristLimitTip below, whose text the field comments tie to the blocking
	 * mode. A missing tip comes through as null, not as an empty string.
	 */
	@SerializedName("touristLimitHandle")
	private int touristLimitHandle;//游客上限处理方式  0：系统默认 1：禁止进入游戏
	
	@SerializedName("touristLimitTip")
	private String touristLimitTip;//游客禁止游戏时的提示文案
	
	@SerializedName("enableGlobalTouristOnline")
	private int enableGlobalTouristOnline;//游客是否可以进入游戏 0:禁止游戏 1:允许
	
	@SerializedName("enableGlobalTouristCharge")
	private int enableGlobalTouristCharge;//游客是否可以充值 0:禁止充值 1:允许
	
	@SerializedName("enableGlobalUnderageOnline")
	private int enableGlobalUnderageOnline;//未成年用户是否可以进入游戏 0:禁止游戏 1:允许
	
	@SerializedName("enableGlobalUnderageCharge")
	private int enableGlobalUnderageCharge;//未成年用户是否可以充值 0:禁止充值 1:允许
	
	@SerializedName("enableUnderageOnlineTip")
	private int enableUnderageOnlineTip;//未成年用户进入游戏时的温馨提示的开启状态 0:禁用 1：开启
	
	@SerializedName("enableTouristOnlineTip")
	private int enableTouristOnlineTip;//游客用户进入游戏时的温馨提示的开启状态 0:禁用 1：开启
	
	/**
	 * The same JSON key also appears in OnlineTimeResultTO and UserLoginActionTO as separate
	 * fields. Nothing in these classes keeps the three copies in step, so the caller decides which
	 * response's value applies.
	 */
	@SerializedName("enableUserActionReport")
	private int enableUserActionReport;//服务端是否开启用户行为日志上报SDK需要上报并且上报逻辑开启 0:禁用 1：开启

	public int getRealNameStatus() {
		return realNameStatus;
	}

	public void setRealNameStatus(int realNameStatus) {
		this.realNameStatus = realNameStatus;
	}

	public int getTouristLimitHandle() {
		return touristLimitHandle;
	}

	public void setTouristLimitHandle(int touristLimitHandle) {
		this.touristLimitHandle = touristLimitHandle;
	}

	public String getTouristLimitTip() {
		return touristLimitTip;
	}

	public void setTouristLimitTip(String touristLimitTip) {
		this.touristLimitTip = touristLimitTip;
	}

	public int getEnableGlobalTouristOnline() {
		return enableGlobalTouristOnline;
	}

	public void setEnableGlobalTouristOnline(int enableGlobalTouristOnline) {
		this.enableGlobalTouristOnline = enableGlobalTouristOnline;
	}

	public int getEnableGlobalTouristCharge() {
		return enableGlobalTouristCharge;
	}

	public void setEnableGlobalTouristCharge(int enableGlobalTouristCharge) {
		this.enableGlobalTouristCharge = enableGlobalTouristCharge;
	}

	public int getEnableGlobalUnderageOnline() {
		return enableGlobalUnderageOnline;
	}

	public void setEnableGlobalUnderageOnline(int enableGlobalUnderageOnline) {
		this.enableGlobalUnderageOnline = enableGlobalUnderageOnline;
	}

	public int getEnableGlobalUnderageCharge() {
		return enableGlobalUnderageCharge;
	}

	public void setEnableGlobalUnderageCharge(int enableGlobalUnderageCharge) {
		this.enableGlobalUnderageCharge = enableGlobalUnderageCharge;
	}

	public int getEnableUnderageOnlineTip() {
		return enableUnderageOnlineTip;
	}

	public void setEnableUnderageOnlineTip(int enableUnderageOnlineTip) {
		this.enableUnderageOnlineTip = enableUnderageOnlineTip;
	}

	public int getEnableTouristOnlineTip() {
		return enableTouristOnlineTip;
	}

	public void setEnableTouristOnlineTip(int enableTouristOnlineTip) {
		this.enableTouristOnlineTip = enableTouristOnlineTip;
	}

	public int getEnableUserActionReport() {
		return enableUserActionReport;
	}

	public void setEnableUserActionReport(int enableUserActionReport) {
		this.enableUserActionReport = enableUserActionReport;
	}



}
