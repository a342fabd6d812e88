package com.dorrevik.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File writing helpers.
 */
public class IoUtils {

    /**
     * Writes data (UTF-8) to the file at path, replacing it and creating its folders.
     *
     * @return whether the whole text was written
     */
    public static boolean writeFileData(String path, String data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
            fos.write(data.getBytes("UTF-8"));
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
