/*
 * Keeps decoded bitmaps in memory by URL for the image loader and evicts the least recently used
 * entries once their total byte size passes a limit. Each entry is weighed by its pixel memory, so
 * the limit counts bytes, not entries.
 */
package com.dorrevik.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.dorrevik.android.volley.toolbox.ImageLoader;

public class BitmapLruCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache;

	/**
	 * Creates a cache with the default size.
	 */
	public BitmapLruCache() {
		// The default limit is 5 * 1024 * 1024 = 5,242,880 bytes.
		this(5 * 1024 * 1024);
	}

	/**
	 * Creates a cache with the specified max physical size.
	 *
	 * @param maxSize
	 *            Size limit in bytes.
	 */
	public BitmapLruCache(int maxSize) {
		this.cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}

			protected int sizeOfBitmap(String key, Bitmap value) {
				return getBitmapSize(value);
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Empty keys and null bitmaps are dropped, so no entry enters the cache that could not be
		// looked up or weighed.
		if (TextUtils.isEmpty(url) || bitmap == null) {
            return;
		}
		cache.put(url, bitmap);
	}

	private static boolean hasByteCountApi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	@TargetApi(12)
	private int getBitmapSize(Bitmap bitmap) {
		if (hasByteCountApi()) {
			return bitmap.getByteCount();
		} else {
			// On older systems the size is row bytes times height; for example, a 100x100
			// ARGB_8888 bitmap gives 400 * 100 = 40,000 bytes.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}
}
