/*
 * Immutable holder of three directory paths for cache, log and database files; every field is
 * final and set once in a constructor.
 */
package com.tortatix.vipimsdk;

public final class PathConfig {
    private final String appCacheDir;
    private final String appLogDir;
    private final String appDbDir;

    /**
     * Copies another config's three paths; passing null throws NullPointerException.
     */
    public PathConfig(PathConfig config) {
        appCacheDir = config.getAppCacheDir();
        appLogDir = config.getAppLogDir();
        appDbDir = config.getAppDbDir();
    }

    public PathConfig(String appCacheDir, String appLogDir, String appDbDir) {
        this.appCacheDir = appCacheDir;
        this.appLogDir = appLogDir;
        this.appDbDir = appDbDir;
    }

    public String getAppCacheDir() {
        return appCacheDir;
    }

    public String getAppDbDir() {
        return appDbDir;
    }

    public String getAppLogDir() {
        return appLogDir;
    }
}
