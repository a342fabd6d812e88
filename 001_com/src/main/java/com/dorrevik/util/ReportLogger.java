/*
 * Gathers test-run data in static lists and uploads it once. reset sets the enabled flag and
 * empties the three lists; addLogEntry, addLifecycleEvent and addErrorLog append to them without
 * reading that flag, which isEnabled exposes for callers. reportLogs builds a ReportData snapshot
 * from package info, APK size and the lists, writes it pretty-printed to a local file, sends it
 * compactly inside a POST request URL, then empties the lists and turns recording off. All state
 * is shared statics with no locking.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.dorrevik.android.volley.Response;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.crypto.ApkInstaller;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportLogger {

	/** 是否记录日志 */
	private static boolean enabled = false;

	/** 打印操作记录 */
	private static List<LogEntry> logEntries = new ArrayList<ReportLogger.LogEntry>();

	/** 生命周期日志 */
	private static List<String> lifecycleEvents = new ArrayList<String>();

	/** 错误日志 */
	private static List<String> errorLogs = new ArrayList<String>();
	
	/**
	 * 重置状态
	 * 
	 * @param isEnableReport
	 *            是否上报数据
	 */
	public static void reset(boolean isEnableReport) {
		// reset writes no file and sends nothing, so any data collected so far is dropped.
		enabled = isEnableReport;
		logEntries.clear();
		lifecycleEvents.clear();
		errorLogs.clear();
	}

	/**
	 * 添加一条打印记录
	 * 
	 * @param method
	 *            接口名称
	 * @param params
	 *            参数
	 */
	public static void addLogEntry(String method, String... params) {
		// Parameters are flattened into one string: none gives an empty string, one is used as is,
		// and several are comma-joined, so ("pay", "a", "b") stores "a,b".
		String paramString = null;
		if (params == null || params.length == 0) {
			paramString = "";
		} else if (params.length == 1) {
			paramString = params[0];
		} else {
			paramString = TextUtils.join(",", params);
		}
		logEntries.add(new LogEntry(method, paramString));
	}

	/**
	 * 上报日志
	 */
	public static void reportLogs(Context context) {
		ReportData data = buildReport(context);

		// The local file is written before the upload is queued; its I/O errors are only printed,
		// so reporting continues without it.
		writeLogFile(context, data);

		// Serialization must happen before the lists are cleared below, because buildReport stores
		// the live list objects in ReportData rather than copies.
		String jsonString = new Gson().toJson(data);

		// The URL carries the MD5 of the APK size string alongside the compact JSON payload.
		String url = UriHelper.buildApkTestLogUrl(context, getApkSizeMd5(context),
				jsonString);

		JsonRequest<BaseTO> request = new JsonRequest<BaseTO>(JsonRequest.Method.POST, url,
				new Response.Listener<BaseTO>() {
					@Override
					public void onResponse(BaseTO response) {
					}
				}, null, null, BaseTO.class);
		RequestQueueHolder.addRequest(context, request);

		// 清除数据
		logEntries.clear();
		lifecycleEvents.clear();
		errorLogs.clear();
		// 关闭记录
		enabled = false;
	}

	/**
	 * 添加生命周期日志
	 */
	public static void addLifecycleEvent(String methodName) {
		// Lifecycle names are kept once each in first-seen order, so a repeated name adds nothing.
		if (!lifecycleEvents.contains(methodName)) {
			lifecycleEvents.add(methodName);
		}
	}

	/**
	 * 添加错误日志
	 */
	public static void addErrorLog(String logText) {
		errorLogs.add(logText);
	}

	/**
	 * 记录本地日志文件
	 */
	private static void writeLogFile(Context context, ReportData data) {
		// 日志文件路径
		File logFile = new File(ApkInstaller.getStorageDir(context),
				"/dorrevik/logs/GameTest_" + Dorrevik.getAppId() + "_"
						+ getTimestamp() + ".log");
		File parentFolder = logFile.getParentFile();
		// Creates the nested logs directory on first use; the result of mkdirs is not checked, so
		// a failure surfaces as the FileNotFoundException below.
		if (parentFolder != null && !parentFolder.exists()) {
			parentFolder.mkdirs();
		}
		// 写入
		String jsonString = new GsonBuilder().setPrettyPrinting().create()
				.toJson(data);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(logFile, false);// 覆盖原文件
			// getBytes uses the platform default charset.
			fos.write(jsonString.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 创建上报数据对象
	 */
	private static ReportData buildReport(Context context) {
		ReportData data = new ReportData();
		// 包信息
		try {
			// If the package lookup or digest setup throws, the version and signature fields keep
			// their defaults (0 and null) while the remaining fields are still filled.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES);

			data.setVersionCode(packageInfo.versionCode);
			data.setVersionName(packageInfo.versionName);
			// Only the first signing certificate is hashed.
			Signature signature = packageInfo.signatures[0];
			MessageDigest digest = MessageDigest.getInstance("");
			digest.reset();
			digest.update(signature.toByteArray());
			String packageSign = toHexString(digest.digest());
			data.setPackageSignature(packageSign);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		data.setPackageName(context.getPackageName());
		data.setAppId(Dorrevik.getAppId());
		data.setChannelId(SdkUtils.getChannel(context));

		// apk文件
		String codePath = context.getPackageCodePath();
		File apkFile = new File(codePath);
		// File.length returns 0 when the path does not exist, so the size and its hash still get a
		// value.
		long length = apkFile.length();
		data.setFileSize(length);
		// Unlike getApkSizeMd5, this keeps whatever Md5Util returns, without replacing null with
		// an empty string.
		data.setFileSizeMd5(Md5Util.md5(String.valueOf(length)));

		// 操作日志
		data.setLogs(logEntries);
		// 生命周期日志
		data.setLifecycle(lifecycleEvents);
		// 错误日志
		data.setErrorLog(errorLogs);

		return data;
	}

	private static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing 0x100 forces three hex digits, so substring keeps two with a leading zero:
			// byte 0x0a becomes 0x10a, "10a", then "0a".
			sb.append(Integer.toHexString(bytes[i] & 0xff | 0x100).substring(1, 3));
		}
		return sb.toString();
	}

	/**
	 * 获取时间戳
	 */
	private static String getTimestamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("");
		return dateFormat.format(new Date());
	}

	/**
	 * 是否开启日志记录
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * 上报数据对象
	 * 
	 */
	private static class ReportData {

		/**
		 * These keys name the JSON fields in both the pretty-printed log file and the uploaded
		 * payload.
		 */
		@SerializedName("vcode")
		private int versionCode;

		@SerializedName("vname")
		private String versionName;

		@SerializedName("fileSize")
		private long fileSize;

		@SerializedName("fileSizeMd5")
		private String fileSizeMd5;

		@SerializedName("pkgSign")
		private String packageSignature;

		@SerializedName("pkgname")
		private String packageName;

		@SerializedName("appId")
		private String appId;

		@SerializedName("cid")
		private String channelId;

		@SerializedName("logs")
		private List<LogEntry> logs;

		@SerializedName("lifecycle")
		private List<String> lifecycle;

		@SerializedName("errorLog")
		private List<String> errorLog;

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public void setFileSizeMd5(String fileSizeMd5) {
			this.fileSizeMd5 = fileSizeMd5;
		}

		public void setPackageSignature(String packageSignature) {
			this.packageSignature = packageSignature;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}

		public void setLogs(List<LogEntry> logs) {
			this.logs = logs;
		}

		public void setLifecycle(List<String> lifecycle) {
			this.lifecycle = lifecycle;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		public void setErrorLog(List<String> errorLog) {
			this.errorLog = errorLog;
		}

	}

	/**
	 * 操作日志类
	 * 
	 */
	private static class LogEntry {

		/**
		 * Each entry serializes as a method name plus its already-joined parameter string.
		 */
		@SerializedName("method")
		private String method;

		@SerializedName("params")
		private String params;

		public LogEntry(String method, String params) {
			this.method = method;
			this.params = params;
		}

	}

	/**
	 * 计算apk文件大小字符串md5，上报时url附带参数<br/>
	 * 「ps.获取apk文件对象 - 使用 File.length() 获得长整型文件大小 - 将该数值转成十进制字符串 - md5摘要」
	 */
	private static String getApkSizeMd5(Context context) {
		String codePath = context.getPackageCodePath();
		File apkFile = new File(codePath);
		long length = apkFile.length();
		String apkSizeMd5 = Md5Util.md5(String.valueOf(length));
		// Null is replaced by an empty string so the URL builder always gets a non-null value.
		if (apkSizeMd5 == null) {
			apkSizeMd5 = "";
		}
		return apkSizeMd5;
	}
}
