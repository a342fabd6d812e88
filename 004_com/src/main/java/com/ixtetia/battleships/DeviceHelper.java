/*
 * Reports device facts: manufacturer and model, a device identifier, and free and total space in
 * megabytes for the internal data partition and for external storage. init must be called with a
 * Context before getDeviceId or getDeviceUUID, which look up the telephony service through it.
 * Each storage method builds a StatFs for its path and multiplies the block count by the block
 * size. It then shifts the result right by 20 bits to get megabytes and casts it to int.
 */
package com.ixtetia.battleships;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;

public class DeviceHelper {
	private static Context activity;
	public static void init(Context activity){
		DeviceHelper.activity = activity;
	}

	public static String buildInfo() {
		String contents = "";
		String BOARD = Build.BOARD;
		String CPU_ABI = Build.CPU_ABI;
		String CPU_ABI2 = Build.CPU_ABI2;
		String MANUFACTURER = Build.MANUFACTURER;
		String MODEL = Build.MODEL;
		String SERIAL = Build.SERIAL;
		return contents ;
	}
	
	public static String getManufacturer(){
		return Build.MANUFACTURER;
	}
	public static String getModel(){
		return Build.MODEL;
	}

	/**
	 * Joins the two build fields with an underscore, for example a manufacturer "Acme" and a model
	 * "X1" give "Acme_X1".
	 */
	public static String getDeviceType(){
		return getManufacturer()+"_"+getModel();	
	}
	
	public static String getDeviceId(){
		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei; 
	}
	
	/**
	 * Uses the telephony id, or a random UUID when that is null, and then always appends a fresh
	 * random UUID, so two calls never return the same string.
	 */
	public static String getDeviceUUID(){
		String result = getDeviceId();
		if(result == null) result = getUUID();
		return result + getUUID();
	}

	public static String getUUID(){
		return UUID.randomUUID().toString();
	}
	
	public static int getAvailableInternalStorageSize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// The product is formed in long before the shift, for example 1,000,000 blocks of 4096
		// bytes is 4,096,000,000 bytes, and shifting right by 20 gives 3906 MB.
		int availableSpace = (int)(availableBlocks * blockSize >> 10 >> 10);
		
		return  availableSpace;
	}
	
	public static int getTotalInternalStorageSize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();

		int totalSpace = (int)(totalBlocks * blockSize >> 10 >> 10);

		
		return  totalSpace;
	}
	
	public static boolean externalStorageAvailable(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns 0 instead of querying StatFs when the external storage state is not mounted; the
	 * same holds for the total size below.
	 */
	public static int getAvailableExternalStorageSize(){
		int availableSpace = 0;
		if(externalStorageAvailable()){
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableSpace = (int)(availableBlocks * blockSize >> 10 >> 10);
		}
		return  availableSpace;
	}
	public static int getTotalExternalStorageSize(){
		int totalSpace = 0;
		if(externalStorageAvailable()){
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			totalSpace = (int)(totalBlocks * blockSize >> 10 >> 10);
		}
		return  totalSpace;
	}
	
}
