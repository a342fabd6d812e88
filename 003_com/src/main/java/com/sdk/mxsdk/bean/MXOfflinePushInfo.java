/*
 * A Gson-mapped title, description and extra string for the notification an offline receiver gets.
 * Keys missing from the JSON leave fields null.
 */
package com.sdk.mxsdk.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** The notification shown to an offline receiver. */
public class MXOfflinePushInfo {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("desc")
    @Expose
    private String desc;
    /**
     * An opaque string carried as is; nothing here reads or parses it.
     */
    @SerializedName("ext")
    @Expose
    private String ext;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
