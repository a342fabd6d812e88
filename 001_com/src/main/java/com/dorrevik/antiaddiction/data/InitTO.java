/*
 * Holds the init response. Gson fills the user id and identity code directly, and builds
 * BusinessConfigTO, OnlineTimeResultTO and GlobalRuleConfigTO from their nested JSON objects. Each
 * nested object is left null if it is absent.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

/**
 * Module: [初始化数据类]
 * Description: [初始化接口返回的数据对象]
 */
public class InitTO {

	@SerializedName("uid")
	private String uid;

	/**
	 * An absent key leaves this at 0, which the codes beside it read as underage, not tourist.
	 * OnlineTimeResultTO carries its own identityStatus, which is parsed independently of this
	 * one.
	 */
	@SerializedName("identityStatus")
	private int identityStatus;//用户身份  0未成年 1成年 -1游客
	
	@SerializedName("businessConfig")
	private BusinessConfigTO businessConfig;//业务配置
	
	@SerializedName("onlineTimeResult")
	private OnlineTimeResultTO onlineTimeResult;//在线时长信息
	
	/**
	 * Unlike its siblings, the JSON key itself ends in TO, so it must stay exactly as written.
	 */
	@SerializedName("globalRuleConfigTO")
	private GlobalRuleConfigTO globalRuleConfigTO;//全局规则配置
	
	/**
	 * OnlineTimeResultTO also has an onLineTimeReportInterval. The two are separate fields, and no
	 * code here chooses between them.
	 */
	@SerializedName("onLineTimeReportInterval")
	private int onLineTimeReportInterval;//在线时长上报间隔

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getIdentityStatus() {
		return identityStatus;
	}

	public void setIdentityStatus(int identityStatus) {
		this.identityStatus = identityStatus;
	}

	public BusinessConfigTO getBusinessConfig() {
		return businessConfig;
	}

	public void setBusinessConfig(BusinessConfigTO businessConfig) {
		this.businessConfig = businessConfig;
	}

	public OnlineTimeResultTO getOnlineTimeResult() {
		return onlineTimeResult;
	}

	public void setOnlineTimeResult(OnlineTimeResultTO onlineTimeResult) {
		this.onlineTimeResult = onlineTimeResult;
	}

	public GlobalRuleConfigTO getGlobalRuleConfigTO() {
		return globalRuleConfigTO;
	}

	public void setGlobalRuleConfigTO(GlobalRuleConfigTO globalRuleConfigTO) {
		this.globalRuleConfigTO = globalRuleConfigTO;
	}

	public int getOnLineTimeReportInterval() {
		return onLineTimeReportInterval;
	}

	public void setOnLineTimeReportInterval(int onLineTimeReportInterval) {
		this.onLineTimeReportInterval = onLineTimeReportInterval;
	}
}
