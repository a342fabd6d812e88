/*
 * Serves as the ImageLoader's in-memory bitmap cache, backed by an LruCache whose budget is
 * counted in bytes. Once the pixel memory of stored bitmaps goes past the limit, the least
 * recently used entries are evicted.
 */
package com.dorrevik.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.dorrevik.android.volley.toolbox.ImageLoader;

public class MemoryCache implements ImageLoader.ImageCache {

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024 * 1024 * 5;
    private LruCache<String, Bitmap> mMemoryCache;
    
    public MemoryCache() {
        this(DEFAULT_CACHE_SIZE);
    }
    
    public MemoryCache(int maxSize) {
        super();
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return getBitmapSize(value);
            }
        };
    }
    
    
    @Override
    public Bitmap getBitmap(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values with an exception, so null or empty input is
        // dropped here instead.
        if (null == bitmap || TextUtils.isEmpty(key)) {
            return;
        }
        mMemoryCache.put(key, bitmap);
    }
    
    private static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    @TargetApi(12)
    private int getBitmapSize(Bitmap bitmap) {
        // getByteCount exists only from API 12. Before that, row bytes times height gives the same
        // figure; for example, a 100×100 ARGB_8888 bitmap gives 400 × 100 = 40,000 bytes.
        if (hasHoneycombMR1()) {
            return bitmap.getByteCount();
        }
        
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }

    public void removeBitmap(String key) {
        mMemoryCache.remove(key);
    }

}
