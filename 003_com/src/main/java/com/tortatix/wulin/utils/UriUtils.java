/*
 * Inserts new image and video rows into the shared MediaStore and returns their content Uris; the
 * other methods check, delete or announce such Uris. The two create methods differ only in MIME
 * type, collection and folder. From Android 10 (Q) they give a relative folder; below it they give
 * a full file path under the public Pictures or Movies directory.
 */
package com.tortatix.wulin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/** Media-store entries for images and videos the game saves (gallery, screen recordings). */
public final class UriUtils {
    private static final String TAG = "WULIN_UriUtils";

    private UriUtils() {
    }

    public static Uri createImageUri(Context context, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // From Q on, RELATIVE_PATH lets the store place the file; before Q the DATA column has to
        // hold the absolute path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            values.put(MediaStore.Images.Media.DATA, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName).getAbsolutePath());
        }
        // The returned Uri is the entry that the image bytes are written into; insert can return
        // null, so callers must check it.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri createVideoUri(Context context, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        } else {
            values.put(MediaStore.Video.Media.DATA, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName).getAbsolutePath());
        }
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean uriIsExist(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // True only when the query returns at least one row; a removed entry or a query error
            // gives false.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public static void deleteUri(Context context, Uri uri) {
        if (uri != null) {
            // A null Uri is ignored, and the count of deleted rows is discarded.
            context.getContentResolver().delete(uri, null, null);
        }
    }

    /** Tells the gallery about a new entry. */
    public static void refreshSystemAlbum(Context context, Uri uri) {
        // The media-scanner broadcast carries the Uri as its data.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
