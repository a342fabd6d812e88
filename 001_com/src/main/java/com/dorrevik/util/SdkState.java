/*
 * Public static slots for callback and listener instances that other code sets and reads; nothing
 * here assigns them, so each stays null until set elsewhere.
 */
package com.dorrevik.util;

import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.sdk.Callback;
import com.dorrevik.sdk.InitCallback;
import com.dorrevik.sdk.LogoutListener2;

public class SdkState {

	public static InitCallback apiClient, sdkClient;
	public static Callback callback;
	public static LogoutListener2 config;
	public static Callback<InnerLoginInfo> listeners;
	public static Callback<String> names;
	public static Callback<String> labels;
	public static Callback<String> keys;
}
