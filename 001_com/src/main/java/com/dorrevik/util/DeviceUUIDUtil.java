/*
 * Produces a per-device identifier that persists across runs: getDeviceUUID builds a key from the
 * Android ID, falling back to the Wi-Fi MAC address and then the current time, and caches the
 * result in a static field. UUIDFileInfo reads an encrypted record of the form uuid_time_key from
 * a file under the app's external files directory. It accepts the record only when the UUID
 * re-derives from the stored key. When no valid record exists, a name-based UUID is built from the
 * key and written back, so later runs read the same value; the returned string has its dashes
 * removed.
 */
package com.dorrevik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.antiaddiction.util.ThreeDESUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({ "deprecation" })
public class DeviceUUIDUtil {
	
	/**
	 * <p>
	 * 说明：工具类，不可实例化
	 */
	private DeviceUUIDUtil() {
	
	}
	
	// Process-wide cache; once it is non-empty, getDeviceUUID returns it without touching the file
	// system.
	private static String sDeviceUUID;
	/**
	 * 
	 * 说明：获取设备uuid
	 */
	public static String getDeviceUUID(Context context) {
		if (!TextUtils.isEmpty(sDeviceUUID)) {
			return sDeviceUUID;
		}
		// The check is repeated inside the lock so that concurrent first callers compute the value
		// and write the file only once.
		synchronized (DeviceUUIDUtil.class) {
			if (!TextUtils.isEmpty(sDeviceUUID)) {
				return sDeviceUUID;
			}
			// The key is computed even when a stored UUID exists, because any record written below
			// saves it alongside the UUID for the check on read.
			String key = getKey(context);
			//存放uuid的文件夹
			byte[] bytes = {0x2f, 0x2e, 0x64, 0x67, 0x61, 0x6d, 0x65, 0x73};
			String dirName = new String(bytes);

			// The array holds one location, but the loops below handle several, preferring the
			// oldest record when their UUIDs disagree.
			UUIDFileInfo[] fileinfos = new UUIDFileInfo[]{
				new UUIDFileInfo(context, dirName, key),
			};
			String uuid = "";
			long createdTime = 0;
			
			for (UUIDFileInfo fileinfo : fileinfos) {
				String _uuid = fileinfo.getUuid();
				if(TextUtils.isEmpty(_uuid)) continue;
				if(TextUtils.isEmpty(uuid)){
					createdTime = fileinfo.getCreatedTime();
					uuid = _uuid;
					continue;
				}
				// A differing UUID replaces the current pick only if its record is older, so the
				// earliest-written identifier wins.
				if(!_uuid.equals(uuid) && (createdTime > fileinfo.getCreatedTime())) {
					createdTime = fileinfo.getCreatedTime();
					uuid = _uuid;
				}
			}
			
			//如果当前都没有uuid，生成一个新的uuid
			if(TextUtils.isEmpty(uuid)){
				try {
					// A name-based UUID of the key, so the same key yields the same UUID, even
					// after the file is deleted; if encoding fails, uuid stays empty and setUuid
					// writes nothing.
					uuid = UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				for (UUIDFileInfo fileinfo : fileinfos) {
					fileinfo.setUuid(uuid);
				}
			} else {
				// Only locations holding a different or missing UUID are rewritten, so matching
				// files keep their stored time.
				for (UUIDFileInfo fileinfo : fileinfos) {
					if(!uuid.equals(fileinfo.getUuid())) {
						fileinfo.setUuid(uuid);
					}
				}
			}
			// Dashes are stripped only from the cached and returned value; the files keep the
			// dashed form that the read check compares against.
			sDeviceUUID = uuid.replace("-", "");
			return sDeviceUUID;
		}
	}
	
	// Binds one storage file to its decrypted contents; constructing it creates the directory and
	// loads any existing record, and setUuid persists at once.
	private static class UUIDFileInfo {
		
		//存放uuid的文件夹名称
		private String dir;
		//存放uuid的文件名称
		private String fileName;
		//生成uuid所用的key，随uuid一起保存用于校验
		private final String uuid_key;
		//uuid文件
		private File file;
		//uuid写入文件的时间
		private long createdTime;
		//读取解密后的uuid
		private String uuid;
		
		public UUIDFileInfo(Context context, String dir, String key) {
			
			final String dirpath = "dorrevik";
			// getExternalFilesDir can return null when external storage is unavailable, in which
			// case new File(null, dir) resolves dir on its own.
			File rootDir = context.getExternalFilesDir(dirpath);
			
			this.dir = dir;
			this.uuid_key = key;
			
			//判断文件夹是否存在，不存在则新建
			File dirFile = new File(rootDir, dir);
			if(!dirFile.exists() || !dirFile.isDirectory()) {
				dirFile.mkdirs();
			}
			
			// The file name is derived from the directory name alone, passed to
			// ThreeDESUtil.encrypt as both input and key.
			fileName = getFileName(dirFile.getName());
			file = new File(dirFile, fileName);
			
			//初始化获取已存在的uuid
			if(file.exists()) {
				initFromFile();
			}
		}
		
		private void initFromFile() {
			try {
				String result = readTextStream(new FileInputStream(file), "UTF-8");
				if(TextUtils.isEmpty(result)) return;
				
				result = DatabaseUtil.decryptBody(result);
				if(TextUtils.isEmpty(result)) return;
				
				// After decryption the expected layout is uuid_time_key: for a key k, args[0] is
				// nameUUIDFromBytes(k), args[1] is the write time in millis and args[2] is k; on a
				// mismatch uuid stays null, as if the file were empty.
				String[] args = result.split("_");
				if(args.length < 3) return;
				String md5 = UUID.nameUUIDFromBytes(args[2].getBytes("UTF-8")).toString();
				//md5校验通过
				if(md5.equals(args[0])) {
					uuid = args[0];
					// A non-numeric time throws NumberFormatException, which is caught below,
					// after uuid has already been set and while createdTime is still 0.
					createdTime = Long.valueOf(args[1]);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void saveUUIDToFile() {
			if (TextUtils.isEmpty(uuid)) {
				return;
			}
			//三个字段加密：uuid，当前时间，key
			String result = uuid + "_" + System.currentTimeMillis() + "_" + uuid_key;
			result = DatabaseUtil.encryptBody(result);
			
			// Replaces the whole file, since the stream is opened with append set to false.
			saveFile(file, result, "UTF-8");
		}
		
		public String getUuid() {
			return uuid;
		}
		
		/**
		 * Writes on every call; an empty value is kept in memory but not saved.
		 */
		public void setUuid(String uuid) {
			this.uuid = uuid;
			saveUUIDToFile();
		}
		
		public long getCreatedTime() {
			return createdTime;
		}
		private String getFileName(String dir){
			return ThreeDESUtil.encrypt(dir, dir);
		}
		
	}
	
	// 优先使用android id，其次mac地址，都不可用时使用当前时间
	private static String getKey(Context c) {
		String result = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty Android ID, or this one specific value, falls back to the MAC address; the
		// placeholder MAC in turn falls back to the current time, which gives a different key on
		// each call.
		if (TextUtils.isEmpty(result) || "9774d56d682e549c".equals(result)) {
			result = getMacAddress(c);
			if ("02:00:00:00:00:00".equals(result)) {
				result = String.valueOf(System.currentTimeMillis());
			}
		}
		return result;
	}
	
	@SuppressLint("HardwareIds")
	private static String getMacAddress(Context c){
	    // 如果是6.0以下，直接通过wifimanager获取
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        return getMacAddressM(c);
	    }
	    // This is the default when there is no Wi-Fi manager or connection info, and getKey treats
	    // it as unusable.
	    String macAddress = "02:00:00:00:00:00";
	    WifiManager wifiMan = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    
	    if(null != wifiMan){
	        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
	        if(null != wifiInfo) macAddress = wifiInfo.getMacAddress();
	    }
	    return macAddress;
	}
	
	private static String getMacAddressM(Context c){
	    try {
	        List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface nif : all) {
	            // Only wlan0 is read; if it is absent, the loop ends and the placeholder is
	            // returned.
	            if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
	
	            byte[] macBytes = nif.getHardwareAddress();
	            if (macBytes == null) {
	                return "02:00:00:00:00:00";
	            }
	
	            StringBuilder res1 = new StringBuilder();
	            for (byte b : macBytes) {
	                // OR-ing with 0x100 forces three hex digits, so substring keeps two digits
	                // with a leading zero: 0x0A gives 10a and then 0a, and -1 gives 1ff and then
	                // ff.
	                res1.append(Integer.toHexString(b & 0xFF | 0x100).substring(1,3) + ":");
	            }
	
	            if (res1.length() > 0) {
	                // Drops the trailing colon.
	                res1.deleteCharAt(res1.length() - 1);
	            }
	            return res1.toString();
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    return "02:00:00:00:00:00";
	}
	
	// Lines are joined without separators, and any read error returns whatever was read so far,
	// which may be empty.
	private static String readTextStream(InputStream is, String charset) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is, charset));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
	
	private static void saveFile(File file, String str, String charset) {
		OutputStream outs = null;
		
		try {
			outs = new FileOutputStream(file, false);
		
			outs.write(str.getBytes(charset));
			outs.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outs != null) {
				try {
					outs.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
}
