/*
 * Loads bitmaps by URL for callers, first from BitmapCache's memory and disk layers and otherwise
 * by downloading on a pool of three worker threads. Downloaded results reach ImageCallback on the
 * main looper, but cache hits and refused duplicate requests call back at once on the caller's
 * thread. The executor, the set of in-flight URLs, the memory map and the BitmapCache are static,
 * so every instance shares them, and the most recently set cache directory applies to all. A list
 * of URLs is fetched one at a time, and each fetch starts from the previous one's callback.
 */
package com.dorrevik.util.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	private Handler mainHandler;
	private static ExecutorService executor;
	/**
	 * A URL is added before its fetch is submitted and removed on the main looper once the fetch
	 * finishes, so it stays here for the whole download.
	 */
	private static HashSet<String> loadingUrls = new HashSet<String>();
	private static Map<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * The map is handed to BitmapCache, which locks on it for its reads and writes.
	 */
	private static BitmapCache bitmapCache = new BitmapCache(memoryCache);
	
	public AsyncImageLoader(Context context) {
		mainHandler = new Handler(context.getMainLooper());
		initExecutor();
		setDiskCacheEnabled(true);
		setCacheDir(context.getCacheDir().getAbsolutePath());
	}
	
	public void setDiskCacheEnabled(boolean diskCacheEnabled) {
		bitmapCache.setDiskCacheEnabled(diskCacheEnabled);
	}

	public void setCacheDir(String cacheDir) {
		bitmapCache.setCacheDir(cacheDir);
	}
	
	/**
	 * The pool is rebuilt if it was never created or has been shut down, so later submits still
	 * have threads.
	 */
	public static void initExecutor() {
		if (executor == null || executor.isShutdown() || executor.isTerminated()) {
			executor = Executors.newFixedThreadPool(3);
		}
	}

	public void downloadImage(final String url, ImageCallback listener) {
		downloadImage(url, true, listener);
	}
	
	public void downloadImage(final String url, final boolean saveToDisk, final ImageCallback listener) {
		// A URL already being fetched is not fetched again, and this caller's listener receives null.
		if (loadingUrls.contains(url)) {
			Log.i("AsyncImageLoader", "###该图片正在下载，不能重复下载！");
			if (listener != null) {
				listener.onImageLoaded(null, url);
			}
			return;
		}
		
		Bitmap bitmap = bitmapCache.getBitmap(url);
		if (bitmap != null) {
			if (listener != null) {
				listener.onImageLoaded(bitmap, url);
			}
		} else {
			loadingUrls.add(url);
			executor.submit(new Runnable() {

				@Override
				public void run() {
					// This runs on a worker thread, and a failed download yields null, which is
					// still delivered to the listener.
					final Bitmap bitmap = bitmapCache.downloadBitmap(url, saveToDisk);
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The URL is cleared only in this posted step, so a request for it
							// that arrives in between is refused with null.
							loadingUrls.remove(url);
							if (listener != null) {
								listener.onImageLoaded(bitmap, url);
							}
						}
					});
				}
			});
		}
	}

	public void downloadImage(final List<String> urls, final boolean saveToDisk, final DownloadResultCallback listener) {
		if (urls.size() == 0) {
			listener.onFinish();
			return;
		}
		
		loadSequentially(0, urls, saveToDisk, listener);
	}

	private void loadSequentially(final int index, final List<String> urls, final boolean saveToDisk, final DownloadResultCallback listener) {
		// This records whether the callback ran synchronously. A cache hit, or a refused
		// duplicate, calls back before the flag is cleared below and sees true. A real download
		// calls back later and sees false.
		final boolean[] fromCache = { true };
		downloadImage(urls.get(index), saveToDisk, new ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				if (bitmap != null && !fromCache[0]) {
					// Preloading only fills the caches. BitmapCache.getBitmap skips the recycled
					// copy left in memory and reads the disk copy instead. A bitmap that was
					// already cached may be on screen and is left alone.
					bitmap.recycle();
				}
				int nextIndex = index + 1;
				if (nextIndex < urls.size()) {
					// Each next URL starts only after the previous one reports, so at most one
					// download from the list runs at a time.
					loadSequentially(nextIndex, urls, saveToDisk, listener);
				} else {
					listener.onFinish();
				}
			}
		});
		fromCache[0] = false;
	}
	
	public Drawable getDrawbleFromLocal(String url) {
		return url != null ? bitmapCache.getDrawable(url) : null;
	}
	
	public Bitmap getBitmap(String url) {
		return url != null ? bitmapCache.loadFromDisk(url) : null;
	}
	
	public String getFilePath(String url) {
		return bitmapCache.getCachePath(url);
	}
	
	public interface DownloadResultCallback {
		public void onFinish();
	}
	
	public interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap, String url);
	}
}
