package com.tortatix.vipimsdk.core.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Makes the file's parent directory if it is missing. */
    public static boolean ensureDirectory(File file) {
        File dir = file.getParentFile();
        return dir == null || dir.isDirectory() || dir.mkdirs();
    }
}
