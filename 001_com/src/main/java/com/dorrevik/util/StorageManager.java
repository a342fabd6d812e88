package com.dorrevik.util;

import android.os.Environment;

import java.io.File;

/**
 * Shared (external) storage locations.
 */
public class StorageManager {

    /**
     * Root of the shared external storage, where the SDK keeps its cross-app files
     * (the legacy user database, device id backups).
     */
    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
