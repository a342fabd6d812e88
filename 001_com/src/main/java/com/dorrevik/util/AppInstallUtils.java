/*
 * Answers device questions through PackageManager: NFC support comes from a system-feature flag,
 * and the two client checks pass fixed package names to one shared lookup that tries package info
 * first and falls back to an activity query.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 应用安装工具类
 * 
 */
public class AppInstallUtils {

	/**
	 * 判断是否支持NFC功能
	 * @param context 上下文
	 * @return <b>true</b> 支持<br><b>false</b> 不支持
	 */
	public static boolean hasNfcFeature(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
	}
	
	/**
	 * 判断是否安装微信客户端
	 */
	public static boolean isWeChatInstalled(Context context) {
		String packageName = "com.tencent.mm";
		return isPackageInstalled(context, packageName);
	}

	/**
	 * 判断是否安装支付宝钱包客户端
	 */
	public static boolean isAlipayInstalled(Context context) {
		String packageName = "com.eg.android.AlipayGphone";
		return isPackageInstalled(context, packageName);
	}

	private static boolean isPackageInstalled(Context context,
			String packageName) {
		final int GET_ACTIVITIES = 1;
		boolean installed = false;
		try {
			installed = null != context.getPackageManager().getPackageInfo(
					packageName, GET_ACTIVITIES);
		} catch (Exception e) {
			// Any exception, including a missing package, counts as not installed, so the fallback
			// below runs.
			installed = false;
		}

		if (!installed) {
			Intent intent = new Intent();
			intent.setPackage(packageName);
			PackageManager ps = context.getPackageManager();
			// An intent limited to the package matches its default-category activities, which can
			// find a package the first lookup missed.
			List<ResolveInfo> activities = ps.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (activities.size() > 0) {
				installed = true;
			}

		}
		return installed;
	}
}
