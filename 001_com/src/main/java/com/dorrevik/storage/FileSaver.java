package com.dorrevik.storage;

import java.io.File;
import java.io.IOException;

/**
 * Makes sure the folders and the file a download is written to exist.
 */
public class FileSaver {

    /**
     * Creates the folder and its parents when missing.
     *
     * @return whether the folder exists afterwards
     */
    public boolean ensureDir(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * Creates the file (and its parent folders) when missing.
     *
     * @return whether the file exists afterwards
     */
    public boolean ensureFile(File file) throws IOException {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return file.createNewFile();
    }
}
