/*
 * Holds options that PaySDK and other code read after init. showBall decides whether showBall
 * creates the floating ball, isIdMethod picks the MResource lookup, and loginHintTime goes to
 * LoginHintDialog through this object. Setters return this so that calls can be chained.
 */
package pay.winner.cn.paylibrary.utils;

import android.content.Context;

public class PayInitializationConfig {
	private Context mContext;
	private boolean showBall = true;
	private boolean isIdMethod = true;//是否使用ID获取资源 默认使用
	/**
	 * In milliseconds; 3000 is used unless changed.
	 */
	private int loginHintTime = 3000;//登录提示时间 默认3秒

	public PayInitializationConfig(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public int getLoginHintTime() {
		return loginHintTime;
	}

	public PayInitializationConfig setLoginHintTime(int loginHintTime) {
		this.loginHintTime = loginHintTime;
		return this;
	}

	public boolean isShowBall() {
		return showBall;
	}

	public PayInitializationConfig setShowBall(boolean showBall) {
		this.showBall = showBall;
		return this;
	}

	public boolean isIdMethod() {
		return isIdMethod;
	}

	public PayInitializationConfig setIdMethod(boolean idMethod) {
		isIdMethod = idMethod;
		return this;
	}
}
