/*
 * A Gson-mapped file body of a message. The two-argument constructor sets only path and fileName
 * for an outgoing file, while uuid and url stay null until set or read from JSON. The no-argument
 * constructor is the one Gson can use to create instances, and absent keys then leave fields null.
 */
package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** A file body. */
public class MXFileMsg {
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("url")
    @Expose
    private String url;

    public MXFileMsg() {
    }

    /**
     * Neither value is checked here, so null or empty strings pass through unchanged.
     */
    public MXFileMsg(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
