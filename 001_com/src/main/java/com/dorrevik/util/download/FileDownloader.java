/*
 * Downloads one URL on its own thread to a named file under the app's storage directory, then
 * reports a code to a callback: 1 for success, 3 for a zero content length, and -1 when state is
 * 12 or on any exception. A static map keyed by URL lets only one download per URL run. A second
 * thread for the same URL only replaces the waiting callback with its own non-null one, so the
 * last one registered hears the result. Call start() so the work runs off the calling thread.
 */
package com.dorrevik.util.download;

import android.content.Context;
import android.os.Build;

import com.dorrevik.storage.FileSaver;
import com.dorrevik.util.crypto.ApkInstaller;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载
 */
public class FileDownloader extends Thread {
	
	// 12 means the download was canceled
	private int state = 10;
	private String fileName;
	private String url = null;
	private String saveDir;
	private DownloadCallback callback;

	/**
	 * The map is already a synchronized wrapper, but run also locks it so the check and the insert
	 * happen as one step.
	 */
	private static Map<String, DownloadCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<String, DownloadCallback>());

	/**
	 * Build values fill the placeholders, so release 9 and model X give "Android 9; de-de; X".
	 */
	public static String userAgent = "Mozilla/5.0 (Linux; U; Android ?; de-de; *) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30".replace("?", Build.VERSION.RELEASE).replace("*", Build.MODEL);

	public FileDownloader(Context context, String fileName, String url, DownloadCallback callback) {
		this.fileName = fileName;
		this.url = url;
		this.callback = callback;
		saveDir = ApkInstaller.getStorageDir(context) + "/dorrevik/downloads/";
	}

	@Override
	public void run() {
		synchronized (pendingCallbacks) {
			if (pendingCallbacks.containsKey(url)) {
				if (this.callback != null) {
					pendingCallbacks.put(url, this.callback);
				}
				return;
			}
			pendingCallbacks.put(url, this.callback);
		}
		
		HttpURLConnection urlCon = null;
		try {
			URL url = new URL(this.url);
			urlCon = (HttpURLConnection)url.openConnection();
			urlCon.setConnectTimeout(1000*60);
			
			int ret = downloadToFile(urlCon);
			
			// The callback is taken from the map rather than from this object, so a later
			// duplicate's callback gets the result, and removing the entry lets the URL be fetched
			// again.
			callback = pendingCallbacks.remove(this.url);
			if (callback != null) {
				callback.onResult(ret);
			}
			if (ret != -1) {
				switch (ret) {
				default:
					break;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			
			callback = pendingCallbacks.remove(this.url);
			if (callback != null) {
				callback.onResult(-1);
			}
			if (urlCon!=null) {
				urlCon.disconnect();
			}
		}
	}

	public static String getDownloadDir(Context context) {
		return ApkInstaller.getStorageDir(context)+"/dorrevik/downloads/";
	}

	private int downloadToFile(HttpURLConnection urlCon) throws Exception {

		int fileSize = -1;
		// Any earlier file is deleted, so each run writes from byte 0.
		File delF = new File(saveDir+fileName);
		if (delF.exists()) {
			delF.delete();
		}
		
		urlCon.setRequestMethod("GET");
		
		int downloadedCount = 0;
		
		// With downloadedCount fixed at 0, this asks for the whole body as bytes=0-.
		urlCon.setRequestProperty("Range", "bytes=" + downloadedCount + "-");
		urlCon.setRequestProperty("Connection", "Keep-Alive");
		urlCon.setRequestProperty("User-Agent", userAgent);
		urlCon.setRequestProperty("Referer", this.url);

		// getContentLength sends the request. A result of -1 means the length is unknown, and the
		// exception thrown for it reaches run's catch, which reports -1.
		fileSize = urlCon.getContentLength();
		if (state == 12) {
			return -1;
		}

		if (fileSize == -1) {
			throw new Exception("连接失败，请检查网络！");
		}

		fileSize += downloadedCount;
		if (fileSize==0) {
			// A zero length returns 3 without creating a file, since the old one was already
			// deleted.
			return 3;
		}

		InputStream input = urlCon.getInputStream();

		FileSaver fs = new FileSaver();
		fs.ensureDir(saveDir);
		File file = null;
		file = new File(saveDir+fileName);
		fs.ensureFile(file);
		RandomAccessFile localfile = new RandomAccessFile(file, "rw");
		localfile.seek(downloadedCount);
		
		byte[] bs = new byte[1024*4];
		int size = -1;
		while ((size = input.read(bs)) != -1) {
			// state is checked once per 4 KB read, and a stop leaves the partly written file on
			// disk.
			if (state == 12) {
				break;
			}
			localfile.write(bs, 0, size);
		}
		input.close();
		localfile.close();

		if (state == 12) {
			return -1;
		}

		return 1;
	}

	public interface DownloadCallback {
		void onResult(int resultCode);
	}
}
