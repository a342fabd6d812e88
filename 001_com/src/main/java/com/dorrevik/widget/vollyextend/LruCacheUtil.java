package com.dorrevik.widget.vollyextend;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruCacheUtil {

    /**
     * 6 MiB is 6,291,456 bytes, counted as total bitmap bytes through sizeOf.
     * The limit counts bytes through sizeOf, so a 512x512 ARGB_8888 bitmap takes 1 MiB of the 6
     * MiB.
     */
    public static final int CACHE_SIZE = 6 * 1024 * 1024; //6M

    public static LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>(CACHE_SIZE) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }//size in bytes

            };

    public static void putBitmapToCache(String url, Bitmap bitmap) {
        // An entry already cached under this url is kept, and the new bitmap is not stored.
        // An existing entry wins, and a second bitmap under the same key is dropped.
        if (getBitmapFromCache(url) == null) {
            bitmapCache.put(url, bitmap);
        }
    }

    public static Bitmap getBitmapFromCache(String url) {
        return bitmapCache.get(url);
    }

}
