package com.dorrevik.widget.vollyextend;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruCacheUtil {

    /**
     * 6 MiB is 6,291,456 bytes, counted as total bitmap bytes through sizeOf.
     */
    public static final int CACHE_SIZE = 6 * 1024 * 1024;

    public static LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>(CACHE_SIZE) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }

            };

    public static void putBitmapToCache(String url, Bitmap bitmap) {
        // An entry already cached under this url is kept, and the new bitmap is not stored.
        if (getBitmapFromCache(url) == null) {
            bitmapCache.put(url, bitmap);
        }
    }

    public static Bitmap getBitmapFromCache(String url) {
        return bitmapCache.get(url);
    }

}
