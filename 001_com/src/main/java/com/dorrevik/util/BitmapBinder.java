/*
 * Sets up, once per process, a request queue with a disk cache and two ImageLoaders that share it,
 * and binds network images to NetworkImageView. getImageLoader creates the queue and both loaders
 * under a lock and returns the plain one. bindNetImage picks the rounded loader when asked, after
 * getImageLoader has set it. cacheNetImageList warms the caches by requesting each URL with a
 * listener that ignores the result.
 */
package com.dorrevik.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.RequestQueue;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.BasicNetwork;
import com.dorrevik.android.volley.toolbox.DiskBasedCache;
import com.dorrevik.android.volley.toolbox.HurlStack;
import com.dorrevik.android.volley.toolbox.ImageLoader;
import com.dorrevik.android.volley.toolbox.ImageRequest;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.android.volley.toolbox.bitmap.decorator.BitmapDecorator;
import com.dorrevik.image.ImageDecorators;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片加载帮助类
 * 
 */
public class BitmapBinder {
	private static volatile ImageLoader imageLoader = null;
	/** Loader whose bitmaps pass through ImageDecorators.getDefault() (rounded). */
	private static ImageLoader roundedLoader = null;
	private static RequestQueue requestQueue = null;
	private static final Object lock = new Object();

	public static final ImageLoader getImageLoader(final Context context) {
		// This check needs no lock because imageLoader is volatile and is assigned last, after the
		// queue and roundedLoader, so a non-null value means setup has finished.
		if (null != imageLoader) {
			return imageLoader;
		}

		synchronized (lock) {
			if (imageLoader == null) {// 避免重复创建

				// 10 MB disk cache in <cache>/.image
				requestQueue = new RequestQueue(new DiskBasedCache(new File(
						context.getApplicationContext().getCacheDir(), ".image"),
						10 * 1024 * 1024), new BasicNetwork(new HurlStack()));
				// The queue's dispatcher threads must be running before any loader request can be
				// served.
				requestQueue.start();

				int memoryClassBytes = ((ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE))
						.getMemoryClass();
				// getMemoryClass is in megabytes, so this is an eighth of the app's heap in bytes;
				// for example, 128 gives 16,777,216. The rounded loader's cache gets a quarter of
				// that.
				int maxSize = 1024 * 1024 * memoryClassBytes / 8;

				BitmapLruCache bitmapCache = new BitmapLruCache(maxSize);

				ImageLoader plainLoader = new ImageLoader(requestQueue, bitmapCache);
				// Responses that arrive within 50 ms of each other are delivered to views in one
				// batch.
				plainLoader.setBatchedResponseDelay(50);
				roundedLoader = new DecoratingImageLoader(requestQueue,
						new BitmapLruCache(maxSize / 4), ImageDecorators.getDefault());
				imageLoader = plainLoader;
			}
		}

		return imageLoader;
	}

	/**
	 * 预加载图片
	 */
	public static void cacheNetImageList(Context context, ArrayList<String> urls) {
		ImageLoader loader = getImageLoader(context);

		for (String path : urls) {
			loader.get(path, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
				}
			});
		}

	}

	/**
	 * 显示网络图片
	 */
	public static void bindNetImage(Context context,
			NetworkImageView imageView, String url, int imageResId,
			boolean Rounded) {
		imageView.setDefaultImageResId(imageResId);
		imageView.setErrorImageResId(imageResId);
		// A null or empty URL shows the placeholder directly, with no request.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(imageResId);
		} else {
			ImageLoader loader = getImageLoader(context);
			// The view requests the image through the chosen loader itself. It shows the default
			// resource until the image arrives, or the error resource if the request fails.
			imageView.setImageUrl(url, Rounded ? roundedLoader : loader);
		}

	}

	/**
	 * ImageLoader whose requests hand the decoded bitmap to a decorator before it is cached and
	 * shown; it keeps its own cache so decorated and plain bitmaps of one URL do not mix.
	 */
	private static class DecoratingImageLoader extends ImageLoader {
		private final BitmapDecorator decorator;

		DecoratingImageLoader(RequestQueue queue, ImageCache cache, BitmapDecorator decorator) {
			super(queue, cache);
			this.decorator = decorator;
		}

		@Override
		protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
				ImageView.ScaleType scaleType, final String cacheKey) {
			// Works like the standard request but always decodes as ARGB_8888, which keeps an
			// alpha channel.
			return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					// Because the bitmap is decorated before onGetImageSuccess, the cache stores
					// the decorated bitmap and every waiting view gets it.
					onGetImageSuccess(cacheKey, decorator.decorate(response));
				}
			}, maxWidth, maxHeight, scaleType, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onGetImageError(cacheKey, error);
				}
			});
		}
	}
}
