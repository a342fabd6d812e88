/*
 * Holds SDK settings chosen by the caller: a log level and three directory paths for cache, logs
 * and database, read back through plain getters and shown by toString. The class checks nothing,
 * so any int may be stored as the level and any directory may be null.
 */
package com.sdk.mxsdk.bean;

public class MXConfig {

    public static final int MX_LOGLEVEL_DEBUG   = 0;
    public static final int MX_LOGLEVEL_INFO    = 1;
    public static final int MX_LOGLEVEL_WARN    = 2;
    public static final int MX_LOGLEVEL_FATAL   = 3;
    public static final int MX_LOGLEVEL_SILENT  = 4;
    /**
     * Verbose is -1, below the debug value 0, so the levels run from -1 to 4 in numeric order.
     */
    public static final int MX_LOGLEVEL_VERBOSE                = -1;

    /**
     * Stays at debug (0) until setLogLevel is called; the three directories stay null until their
     * setters run.
     */
    private int logLevel = MX_LOGLEVEL_DEBUG;
    private String appCacheDir;
    private String appLogDir;
    private String appDBDir;

    public String getAppCacheDir() {
        return appCacheDir;
    }

    public String getAppDBDir() {
        return appDBDir;
    }

    public String getAppLogDir() {
        return appLogDir;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setAppCacheDir(String appCacheDir) {
        this.appCacheDir = appCacheDir;
    }

    public void setAppDBDir(String appDBDir) {
        this.appDBDir = appDBDir;
    }

    public void setAppLogDir(String appLogDir) {
        this.appLogDir = appLogDir;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        return "MXConfig{" +
                "logLevel=" + logLevel +
                ", appCacheDir='" + appCacheDir + '\'' +
                ", appLogDir='" + appLogDir + '\'' +
                ", appDBDir='" + appDBDir + '\'' +
                '}';
    }
}
