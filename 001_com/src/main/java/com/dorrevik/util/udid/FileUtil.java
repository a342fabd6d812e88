package com.dorrevik.util.udid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Where the SDK keeps its own files, and installing a downloaded package.
 */
public class FileUtil {

    /**
     * The shared external storage root when it is mounted and writable, else the app's private
     * files folder.
     */
    public static File getAppRootDir(Context context) {
        File external = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && external != null && (external.canWrite() || external.mkdirs())) {
            return external;
        }
        return context.getFilesDir();
    }

    /**
     * Hands an apk file to the system package installer.
     *
     * @return false when the file is missing or no installer could be started
     */
    public static boolean installApk(Context context, String filePath) {
        File apk = new File(filePath);
        if (!apk.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
