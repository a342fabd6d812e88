/*
 * Gson-mapped credentials and upload settings returned by the temporary-secret request. Each field
 * is marked @Expose and keeps its own name as the JSON key. Fields are public for direct reads,
 * except currentTime, which is package-private and read by the two caches, and thumbnailRule,
 * which is private and read only by toString. The config object is shared: CosServiceFactory
 * overwrites host on the same instance that ConfigCache holds.
 */
package com.wellevia.cos.config;

import com.wellevia.google.gson.annotations.Expose;
import com.wellevia.google.gson.annotations.SerializedName;

public final class CosConfig {
    @Expose
    @SerializedName("tmpSecretId")
    public String tmpSecretId;

    @Expose
    @SerializedName("tmpSecretKey")
    public String tmpSecretKey;

    @Expose
    @SerializedName("sessionToken")
    public String sessionToken;

    @Expose
    @SerializedName("startTime")
    public long startTime;

    /**
     * CredentialProvider passes this value unchanged as the expiration of the credential it
     * builds.
     */
    @Expose
    @SerializedName("expiredTime")
    public long expiredTime;

    @Expose
    @SerializedName("currentTime")
    long currentTime;

    @Expose
    @SerializedName("thumbnailRule")
    private String thumbnailRule;

    /**
     * Together with uploadHost this forms the service host as bucket + "." + uploadHost; for
     * example, "img" and "up" give "img.up".
     */
    @Expose
    @SerializedName("bucket")
    public String bucket;

    @Expose
    @SerializedName("region")
    public String region;

    @Expose
    @SerializedName("uploadHost")
    public String uploadHost;

    @Expose
    @SerializedName("encryptKey")
    public String encryptKey;

    @Expose
    @SerializedName("cdnHost")
    public String cdnHost;

    /**
     * CosServiceFactory overwrites this with the host parsed from an upload's absolute path.
     */
    @Expose
    @SerializedName("host")
    public String host;

    // Secret values are masked so the config can be logged safely.
    @Override
    public final String toString() {
        return "CosConfig{tmpSecretId='" + this.tmpSecretId + '\'' + ", tmpSecretKey='***'" +
                ", sessionToken='***'" + ", startTime=" + this.startTime + ", expiredTime=" +
                this.expiredTime + ", currentTime=" + this.currentTime + ", thumbnailRule='" + this.thumbnailRule +
                '\'' + ", bucket='" + this.bucket + '\'' + ", region='" + this.region + '\'' +
                ", uploadHost='" + this.uploadHost + '\'' + ", encryptkey='***'" +
                ", cdnHost='" + this.cdnHost + '\'' + ", host='" + this.host + '\'' + '}';
    }
}
