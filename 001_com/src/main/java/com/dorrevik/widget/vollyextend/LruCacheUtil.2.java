package com.dorrevik.widget.vollyextend;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruCacheUtil {
    public static final int CACHE_SIZE = 6 * 1024 * 1024; //6M
    /**
     * The limit counts bytes through sizeOf, so a 512x512 ARGB_8888 bitmap takes 1 MiB of the 6
     * MiB.
     */
    public static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }//size in bytes

    };

    public static void putBitmapToCache(String key, Bitmap bitmap) {

        // An existing entry wins, and a second bitmap under the same key is dropped.
        if (getBitmapFromCache(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromCache(String key) {

        return bitmapCache.get(key);
    }
}
