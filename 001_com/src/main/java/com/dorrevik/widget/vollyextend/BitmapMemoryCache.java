/*
 * Keeps bitmaps in one static LRU cache capped at 6291456 bytes, since sizeOf counts each bitmap's
 * byte count, and evicts least-recently-used entries beyond that.
 */
package com.dorrevik.widget.vollyextend;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapMemoryCache {

	public static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			6291456) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return getBitmapSize(key, value);
		}

		protected int getBitmapSize(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static void putBitmap(String key, Bitmap bitmap) {
		// A key already cached keeps its first bitmap.
		if (null == getBitmap(key))
			cache.put(key, bitmap);
	}

	public static Bitmap getBitmap(String key) {
		return cache.get(key);
	}
}
