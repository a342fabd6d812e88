/*
 * The lookup runs in order: a null Uri gives null, a file Uri gives its own path, and otherwise
 * the DATA column is queried. A DATA path is used only if that file can be read. Any query
 * exception is swallowed and falls through to copying the content, and the copy returns null if
 * the stream cannot be opened or read.
 */
package com.tortatix.vipimsdk.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * A readable file path for a picked Uri: the media store's file path when it has one, else a copy
 * of the content in the app's cache.
 */
public final class UriUtils2 {
    private UriUtils2() {
    }

    public static String getPath(Uri uri, Context context) {
        if (uri == null) return null;
        // File Uris are returned without checking that the file exists or can be read.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = i >= 0 ? cursor.getString(i) : null;
                // Providers may return a path the app cannot read, so an unreadable path also
                // falls through to the copy.
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (Exception ignored) {
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) cursor.close();
        }
        return copyToCache(uri, context);
    }

    private static String copyToCache(Uri uri, Context context) {
        // Each copy is a new file in the app's cache directory named by the current time; this
        // class never deletes it.
        File out = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which is reported as no path instead of creating an
            // empty file.
            if (in == null) return null;
            fos = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) fos.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
        }
    }
}
