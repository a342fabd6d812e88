package com.dorrevik.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorrevik.android.volley.RequestQueue;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.ImageLoader;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.image.BitmapTransform;
import com.dorrevik.image.ImageDecorators;

import java.util.ArrayList;

/**
 * 图片加载帮助类
 * 
 */
public class ImageLoadHelper {
	private static ImageLoader imageLoader = null;
	private static RequestQueue requestQueue = null;
	private static final Object lock = new Object();

	public static final ImageLoader getImageLoader(final Context context) {
		if (null != imageLoader) {
			return imageLoader;
		}

		synchronized (lock) {
			if (imageLoader == null) {// 避免重复创建

				requestQueue = com.dorrevik.android.volley.toolbox.r.a(
						context.getApplicationContext(), ".image",
						10 * 1024 * 1024);

				int memoryClassBytes = ((ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE))
						.getMemoryClass();
				int maxSize = 1024 * 1024 * memoryClassBytes / 8;

				BitmapLruCache bitmapCache = new BitmapLruCache(maxSize);

				imageLoader = new ImageLoader(requestQueue, bitmapCache);
				imageLoader.a(50);
			}
		}

		return imageLoader;
	}

	/**
	 * 预加载图片
	 */
	public static void preloadImages(Context context, ArrayList<String> urls) {
		ImageLoader loader = getImageLoader(context);

		for (String path : urls) {
			loader.a(path, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
				}
			}, new BitmapTransform() {

				@Override
				public Bitmap transform(final Bitmap raw) {
					return raw;
				}
			});
		}

	}

	/**
	 * 显示网络图片
	 */
	public static void displayImage(Context context,
			NetworkImageView imageView, String url, int imageResId,
			boolean Rounded) {
		imageView.setDefaultImageResId(imageResId);
		imageView.setErrorImageResId(imageResId);
		if (Rounded) {
			imageView.setBitmapDecorator(ImageDecorators.getDefault());
		} else {
			imageView.setBitmapDecorator(null);
		}
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(imageResId);
		} else {
			imageView.setImageUrl(url, getImageLoader(context));
		}

	}

}
