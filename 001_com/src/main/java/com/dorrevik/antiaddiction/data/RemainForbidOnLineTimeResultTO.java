/*
 * Describes a tourist's forbidden-play countdown, nested in OnlineTimeResultTO and
 * SubmitRealNameTO, as remaining seconds, tip text and a timestamp. Both numbers are long, so
 * values past the int range are kept whole.
 */
package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

public class RemainForbidOnLineTimeResultTO {

	@SerializedName("seconds")
	private long seconds;//游客禁止游戏剩余时长
	
	@SerializedName("tip")
	private String tip;//提示文案
	
	@SerializedName("localTimestamp")
	private long localTimestamp;//本地时间戳

	public long getSeconds() {
		return seconds;
	}

	public void setSeconds(long seconds) {
		this.seconds = seconds;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public long getLocalTimestamp() {
		return localTimestamp;
	}

	public void setLocalTimestamp(long localTimestamp) {
		this.localTimestamp = localTimestamp;
	}
}
