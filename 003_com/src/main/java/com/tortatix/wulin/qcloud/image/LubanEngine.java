/*
 * Shrinks an image, given as a file or a file descriptor, into JPEG bytes. It first reads only the
 * dimensions, decodes at the power-of-two sample size that sampleSize picks, then lets write
 * re-encode in memory until the limit is met and copy the final buffer to the output. Both entry
 * points return false on a decode or I/O failure instead of throwing.
 */
package com.tortatix.wulin.qcloud.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses a picked image to a JPEG of at most limitKb kilobytes (no limit when limitKb <= 0):
 * it samples the image down to at most 1280 px on its long side, then lowers the quality until
 * the size fits.
 */
public final class LubanEngine {
    private static final String TAG = "WULIN_LubanEngine";
    private static final int MAX_SIDE = 1280;

    private LubanEngine() {
    }

    public static boolean compressImage(String srcPath, String targetPath, long limitKb) {
        if (srcPath == null || targetPath == null) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; an
        // unreadable source then makes the second decode return null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            Log.e(TAG, "cannot decode " + srcPath);
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            return write(bitmap, out, limitKb);
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            return false;
        } finally {
            // This overload opened the target stream, so it closes it; the descriptor overload
            // leaves out to its caller.
            close(out);
        }
    }

    public static boolean compressImage(FileDescriptor fd, OutputStream out, long limitKb) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
        if (bitmap == null) {
            Log.e(TAG, "cannot decode the picked image");
            return false;
        }
        try {
            return write(bitmap, out, limitKb);
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            return false;
        }
    }

    /**
     * Doubles the sample until the long side divided by it is at most 1280. For 4000 px: 4000/1 =
     * 4000, 4000/2 = 2000, 4000/4 = 1000, so the result is 4. A zero or negative side gives 1.
     */
    private static int sampleSize(int w, int h) {
        int sample = 1;
        int side = Math.max(w, h);
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static boolean write(Bitmap bitmap, OutputStream out, long limitKb) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buf);
        // Quality steps down 90, 80, ... 10 and stops at 10 even if the buffer is still too large,
        // so the output can exceed the limit. With limitKb 200 the target is at most 204800 bytes.
        while (limitKb > 0 && buf.size() > limitKb * 1024 && quality > 10) {
            quality -= 10;
            buf.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buf);
        }
        // Only the final encoding reaches out; the earlier attempts stay in the reset buffer.
        buf.writeTo(out);
        out.flush();
        return true;
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
