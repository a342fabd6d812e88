/*
 * Stand-in for Xiaomi's GetApps install-referrer library (com.miui.referrer:homereferrer, not served by
 * the registry): the referrer details a connected client would return.
 */
package com.miui.referrer.api;

public class GetAppsReferrerDetails {
    private final String installReferrer;
    private final String installVersion;
    private final long referrerClickSeconds, installBeginSeconds, referrerClickServerSeconds, installBeginServerSeconds;

    public GetAppsReferrerDetails(String installReferrer, String installVersion, long referrerClickSeconds,
                                  long installBeginSeconds, long referrerClickServerSeconds, long installBeginServerSeconds) {
        this.installReferrer = installReferrer;
        this.installVersion = installVersion;
        this.referrerClickSeconds = referrerClickSeconds;
        this.installBeginSeconds = installBeginSeconds;
        this.referrerClickServerSeconds = referrerClickServerSeconds;
        this.installBeginServerSeconds = installBeginServerSeconds;
    }

    public String getInstallReferrer() { return installReferrer; }
    public String getInstallVersion() { return installVersion; }
    public long getReferrerClickTimestampSeconds() { return referrerClickSeconds; }
    public long getInstallBeginTimestampSeconds() { return installBeginSeconds; }
    public long getReferrerClickTimestampServerSeconds() { return referrerClickServerSeconds; }
    public long getInstallBeginTimestampServerSeconds() { return installBeginServerSeconds; }
}
