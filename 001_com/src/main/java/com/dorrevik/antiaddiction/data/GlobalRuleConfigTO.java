/*
 * Wraps the single underage limit tip string from the global rule block, which stays null when the
 * key is absent.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

public class GlobalRuleConfigTO {

	@SerializedName("underageLimitTip")
	private String underageLimitTip;//未成年用户时的提示文案

	public String getUnderageLimitTip() {
		return underageLimitTip;
	}

	public void setUnderageLimitTip(String underageLimitTip) {
		this.underageLimitTip = underageLimitTip;
	}
}
