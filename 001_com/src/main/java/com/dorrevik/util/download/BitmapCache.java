/*
 * Keeps bitmaps by URL in two layers: a shared map of soft references in memory, and PNG files in
 * a cache directory named by the MD5 hex of the URL. getBitmap checks memory, then disk, and
 * copies disk hits into memory. downloadBitmap fetches over HTTP and fills both layers only when
 * asked to save. Writes to the map, and reads of an entry, happen under a lock on the map, so
 * several threads may share it. Disk paths are built from cacheDir, so setCacheDir has to run
 * before any disk method.
 */
package com.dorrevik.util.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class BitmapCache {

	/**
	 * This is off until set. When off, getBitmap never reads disk and downloadBitmap never writes
	 * there, but loadFromDisk, getDrawable and getCachePath do not check it.
	 */
	private boolean diskCacheEnabled = false;
	private String cacheDir;

	/**
	 * The map is supplied by the caller, and every instance given the same map sees the same
	 * entries.
	 */
	private final Map<String, SoftReference<Bitmap>> memory;

	public BitmapCache(Map<String, SoftReference<Bitmap>> memory) {
		this.memory = memory;
	}

	public void setDiskCacheEnabled(boolean diskCache) {
		this.diskCacheEnabled = diskCache;
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public Bitmap downloadBitmap(String url, boolean saveToDisk) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL u = new URL(url);

			urlConnection = (HttpURLConnection) u.openConnection();
			in = urlConnection.getInputStream();

			// decodeStream returns null for data it cannot decode, and that null is what the
			// method returns.
			Bitmap bitmap = BitmapFactory.decodeStream(in);

			//更新缓存
			if (saveToDisk) {
				// The entry is written even when decoding failed, and its reference then yields
				// null, which getBitmap treats as a miss.
				synchronized (this.memory) {
					this.memory.put(url, new SoftReference<Bitmap>(bitmap));
				}

				if (this.diskCacheEnabled && bitmap != null) {
					String md5str = md5Hex(url);
					String path = this.cacheDir + "/" + md5str;

					// Any file for the same URL is overwritten. PNG is lossless, so the quality of
					// 100 has no effect.
					out = new FileOutputStream(path);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
			}

			in.close();
			urlConnection.disconnect();

			return bitmap;

		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		//判断内存里是否有
		if (this.memory.containsKey(url)) {
			SoftReference<Bitmap> softReference = null;
			synchronized (this.memory) {
				softReference = this.memory.get(url);
				if (softReference != null) {
					bitmap = softReference.get();
					// A cleared reference or a recycled bitmap falls through to the disk copy,
					// which AsyncImageLoader relies on after recycling preloaded bitmaps.
					if (bitmap != null && !bitmap.isRecycled()) {
						return bitmap;
					}
				}
			}
		}

		//内存里没有，判断本地有没有
		if (this.diskCacheEnabled) {
			bitmap = loadFromDisk(url);
			if (bitmap != null) {
				// 将本地的缓存加载到内存
				synchronized (this.memory) {
					this.memory.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
		}

		return bitmap;
	}

	/**
	 * This reads straight from disk without touching the memory layer, and a missing file or a
	 * failed hash gives null.
	 */
	public Bitmap loadFromDisk(String url) {
		String md5str = md5Hex(url);
		if (md5str == null) {
			return null;
		}

		String path = this.cacheDir + "/" + md5str;

		boolean isExists = true;
		try {
			File f = new File(path);
			isExists = f.exists();
		} catch (Exception e) {
			return null;
		}
		if (!isExists) {
			return null;
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public Drawable getDrawable(String url) {
		String md5str = md5Hex(url);
		if (md5str == null) {
			return null;
		}

		String path = this.cacheDir + "/" + md5str;

		boolean isExists = true;
		try {
			File f = new File(path);
			isExists = f.exists();
		} catch (Exception e) {
			return null;
		}
		if (!isExists) {
			return null;
		}
		
		return Drawable.createFromPath(path);
	}

	public String getCachePath(String url) {
		String md5str = md5Hex(url);
		if (md5str == null) {
			return null;
		}

		String path = this.cacheDir + "/" + md5str;
		return path;
	}

	/**
	 * Returns the lowercase hex of the MD5 of the UTF-8 bytes, so 16 digest bytes become 32
	 * characters. It returns null if the digest or encoding is unavailable.
	 */
	public static String md5Hex(String data) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(data.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			Log.i("dorrevik", "NoSuchAlgorithmException caught!");
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5Buf = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Single-digit values are padded, so byte 0x0a becomes "0a" rather than "a", which
			// keeps every name the same length.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5Buf.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5Buf.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5Buf.toString();
	}
}
