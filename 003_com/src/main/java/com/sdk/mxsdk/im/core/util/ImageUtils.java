/*
 * Reads an image file's dimensions and MIME type without decoding its pixels.
 */
package com.sdk.mxsdk.im.core.util;

import android.graphics.BitmapFactory;

import com.sdk.mxsdk.im.core.bean.ImageInfo;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** The image's size, or null when the file is no image. */
    public static ImageInfo getImageInfo(String path) {
        if (path == null) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decode: decodeFile returns null and fills just the out fields, so no bitmap
        // memory is spent.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A missing or unreadable file leaves the sizes at -1 or 0, which this check turns into
        // null.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
        ImageInfo info = new ImageInfo();
        info.setWidth(opts.outWidth);
        info.setHeight(opts.outHeight);
        info.setMimeType(opts.outMimeType);
        return info;
    }
}
