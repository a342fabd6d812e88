package com.ixtetia.battleships;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the game's QuickSDK notifiers. instance is set once QuickSDK reports a successful init;
 * until then MainActivity passes no lifecycle call to the SDK. Each result is kept in events, in order,
 * for the game to read.
 */
public class QucikSdkHelper {
	public static QucikSdkHelper instance;
	public final List<String> events = new ArrayList<>();

	public static void init(Activity activity) {
		final QucikSdkHelper helper = new QucikSdkHelper();
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				instance = helper;
				helper.add("init");
			}

			@Override
			public void onFailed(String message, String trace) {
				helper.add("init failed:" + message);
			}
		}).setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				helper.add("login:" + userInfo.getUID());
			}

			@Override
			public void onCancel() {
				helper.add("login cancelled");
			}

			@Override
			public void onFailed(String message, String trace) {
				helper.add("login failed:" + message);
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				helper.add("logout");
			}

			@Override
			public void onFailed(String message, String trace) {
				helper.add("logout failed:" + message);
			}
		});
	}

	private synchronized void add(String event) {
		Log.d("QuickSDK", event);
		events.add(event);
	}
}
