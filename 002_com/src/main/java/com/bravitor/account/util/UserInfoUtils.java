package com.bravitor.account.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a copy of the signed-in accounts in shared storage (the folder "ydsdk"), where other YD
 * games on the device find it.
 */
public class UserInfoUtils {

    public static String getUserInfoPath(Context context) {
        File base = Environment.getExternalStorageDirectory();
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "ydsdk").getPath();
    }

    /** Writes content to path/fileName, replacing the file; false when it cannot be written. */
    public static boolean writeTxtToFile(String content, String path, String fileName) {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e("hz", "writeTxtToFile: cannot create " + path);
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("hz", "writeTxtToFile: " + e);
            return false;
        }
    }
}
