/*
 * Sends tagged messages to the Android log at five levels. Debug, info, verbose and warn output is
 * dropped unless the static DEBUG flag is on, while error messages print whatever the flag says.
 * Long text is split into 256-character pieces before printing. checkDebug switches the flag on
 * when a marker file is found on emulated external storage, and nothing shown here switches it
 * back off. A separate print/cutStr path splits very long text by byte count instead of
 * characters.
 */
package com.dorrevik.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

public class LogUtil {

	private static final String TAG = "com.dorrevik";
	/**
	 * Package-private and mutable. checkDebug only assigns it while it is false, so once it
	 * becomes true it stays true for the rest of the process.
	 */
	static boolean DEBUG = false;
	/**
	 * Maximum number of characters that log() passes to a single Log.println call.
	 */
	private static final int LENGTH = 256;

	public static void d(String TAG, String msg) {
		if (DEBUG && msg != null) {
			log(Log.DEBUG, TAG, msg);
		}
		
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String TAG, String msg) {
		if (msg != null) {
			log(Log.ERROR, TAG, msg);
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void i(String TAG, String msg) {
		if (DEBUG && msg != null) {
			log(Log.INFO, TAG, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void v(String TAG, String msg) {
		if (DEBUG && msg != null) {
			log(Log.VERBOSE, TAG, msg);
		}
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void w(String TAG, String msg) {
		if (DEBUG && msg != null) {
			log(Log.WARN, TAG, msg);
		}
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	/** logInfo / logError: the names part of the callers use for i() and e(). */
	public static void logInfo(String TAG, String msg) {
		i(TAG, msg);
	}

	public static void logInfo(String msg) {
		i(TAG, msg);
	}

	public static void logError(String TAG, String msg) {
		e(TAG, msg);
	}

	public static void logError(String msg) {
		e(TAG, msg);
	}

	/**
	 * Splits by character index. For a 600-character message, the loop prints 0–256 and then
	 * 256–512, which leaves index 512. The remaining 88 characters are not more than 256, so the
	 * final println after the loop prints 512–600. A message of exactly 256 characters takes the
	 * single-call branch.
	 */
	private static void log(int level, String TAG, String msg) {
		if (msg == null) {
			return;
		}
		if (msg.length() <= LENGTH) {
			Log.println(level, TAG, msg);
		} else {
			// 分段打印
			StringBuilder sb = new StringBuilder(msg);

			int index = 0;
			while (sb.length() - index > LENGTH) {
				int end = index + LENGTH;
				Log.println(level, TAG, sb.substring(index, end));
				index = end;
			}
			Log.println(level, TAG, sb.substring(index));
		}
	}
	
	/**
	 * Unlike log(), this method does no DEBUG or null check, so a null msg throws
	 * NullPointerException at length(). Text under 1000 characters prints whole. Longer text is
	 * measured in platform-encoded bytes and printed in numbered pieces of at most 4000 bytes
	 * each.
	 */
	public static void print(int level, String TAG, String msg) {
		if(msg.length() < 1000){
			Log.println(level, TAG, msg);
		}else{
			byte[] bt = msg.getBytes();

			int count = 1;

			int MAX_Length = 4 * 1000;

			if (MAX_Length >= bt.length) {
				Log.println(level, TAG, msg);
				return;
			}

			while (MAX_Length < bt.length) {

				// Only the text returned by cutStr is printed. Re-encoding it gives the exact
				// number of bytes to drop from bt, so the next piece starts right after what was
				// printed.
				String tmpMsg = cutStr(bt, MAX_Length);

				int tmpLen = tmpMsg.getBytes().length;
				Log.println(level, TAG, String.format("分段打印(%s):%s", count, tmpMsg));
				bt = Arrays.copyOfRange(bt, tmpLen, bt.length);

				count++;

			}

			Log.println(level, TAG, String.format("分段打印(%s):%s", count, new String(bt)));
		}
	}
	
	/**
	 * Returns null for a null array or a len below 1, and decodes the whole array when len covers
	 * it. Otherwise it decodes the first len bytes and drops the last decoded character. For
	 * example, len 4000 on 5000 bytes returns the text of bytes 0–3999 minus its final character.
	 */
	public static String cutStr(byte[] bt, int len) {
		
		if(null == bt || len < 1){
			return null;
		}
		
		if(len >= bt.length){
			return new String(bt);
		}else{
			String tmpMsg = new String(Arrays.copyOf(bt, len));
			return tmpMsg.substring(0, tmpMsg.length() - 1);
			
		}
	}
	
	public static boolean isDebug(){
		return DEBUG;
	}
	
	/**
	 * 根据debug标记文件是否存在来开启debug模式
	 */
	public static void checkDebug(Context context) {
		if(DEBUG == true){
			return;
		}
		// 判断外部存储是否为模拟存储
		if (!Environment.isExternalStorageEmulated()) {
			return;
		}
		// 检查外部存储下downjoy目录下是否有debug文件
		File f = new File(Environment.getExternalStorageDirectory(), "dorrevik" + File.separator + "debug");
		DEBUG = f.exists();
		// 如果检测不存在, 再进一步检查外部存储上的应用相关目录
		if (!DEBUG && context != null) {
			f = new File(context.getExternalFilesDir(""), "dorrevik/debug");
			DEBUG = f.exists();
		}
	}

}
