package com.dorrevik.util.crypto;

import android.content.Context;

import com.dorrevik.util.udid.FileUtil;

import java.io.File;

/**
 * The running package's apk, and the storage root the SDK writes its logs and downloads under.
 */
public class ApkInstaller {

    /** Root folder for the SDK's "/dorrevik/..." files. */
    public static File getStorageDir(Context context) {
        return FileUtil.getAppRootDir(context);
    }

    /** The apk the running package was installed from. */
    public static File getApkFile(Context context) {
        return new File(context.getPackageCodePath());
    }

    /**
     * Deletes a file or a folder with its content.
     *
     * @return whether nothing is left at that path
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
