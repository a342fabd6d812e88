/*
 * Shows an image with rounded corners, shaping each bitmap once and reusing the shaped copy from a
 * shared cache. setImageUrl records the URL before handing off to the parent, and setImageBitmap
 * later uses that URL as the cache key. setImageResource uses the resource id, as text, as its
 * key. The corner radius comes from a dimension resource read in the constructors.
 */
package com.dorrevik.widget.vollyextend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.ImageLoader;
import com.dorrevik.android.volley.toolbox.NetworkImageView;

/**
 * 圆角处理的图片
 */

public class RoundNetworkImageView extends NetworkImageView {
    /**
     * Corner radius in pixels, truncated from the dimension resource and passed to BitmapShaper
     * each time a bitmap is shaped.
     */
    private int roundSize;
    private Bitmap mBitmap;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private String mUrl;

    public RoundNetworkImageView(Context context) {
        super(context);
        roundSize=(int)(getResources().getDimension(R.dimen.dcn_dialog_common_round_image));
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundSize=(int)(getResources().getDimension(R.dimen.dcn_dialog_common_round_image));
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Stored before calling super, so that a bitmap delivered through setImageBitmap can be
        // keyed by this URL.
        mUrl = url;
        super.setImageUrl(url, imageLoader);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 重新设置图片的添加，防止多次fill，耗费内存
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, so the view keeps whatever it showed before.
        if (bm != null){
            Bitmap cached = LruCacheUtil.getBitmapFromCache(getUrl());
            // The bitmap is shaped only on a cache miss; a hit skips both shaping and the put.
            if (cached == null){
                cached = BitmapShaper.createShapedBitmapOfSource(547120,bm,roundSize,false);
                LruCacheUtil.putBitmapToCache(getUrl(),cached);
            }
            super.setImageBitmap(cached);
        }



    }

    @Override
    public void setImageResource(int resId) {
        // Ids of zero or below are ignored entirely.
        if (resId>0){
            Bitmap cached  = LruCacheUtil.getBitmapFromCache(resId+"");
            if (cached == null){
                Bitmap bm = BitmapFactory.decodeResource(getResources(),resId);
                if (bm != null){
                    cached = BitmapShaper.createShapedBitmapOfSource(547120,bm,roundSize,false);
                }
            }
            // This also runs on a cache hit, storing the same bitmap again under its key. If
            // decoding fails, cached stays null and super receives null.
            if (cached!= null){
                LruCacheUtil.putBitmapToCache(resId+"",cached);
            }
            super.setImageBitmap(cached);

        }
    }
}
