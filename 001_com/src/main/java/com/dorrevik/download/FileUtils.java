package com.dorrevik.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;

/**
 * File helpers for downloads: folders, free space, the native library folder and the file path
 * behind a picked Uri.
 */
public class FileUtils {

    /**
     * @return whether the folder exists afterwards
     */
    public static boolean createFolderIfNotExists(File folder) {
        if (folder == null) {
            return false;
        }
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Whether the file system holding path has at least size free bytes. An unknown size
     * (negative) only needs the path to exist.
     */
    public static boolean hasAvailableStorage(String path, long size) {
        try {
            File file = new File(path);
            while (file != null && !file.exists()) {
                file = file.getParentFile();
            }
            if (file == null) {
                return false;
            }
            if (size <= 0) {
                return true;
            }
            StatFs stat = new StatFs(file.getAbsolutePath());
            return stat.getAvailableBytes() >= size;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The folder the package's own native libraries were installed to. */
    public static String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * The file system path behind a "file" or media "content" Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
