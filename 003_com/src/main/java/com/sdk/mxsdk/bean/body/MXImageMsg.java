/*
 * A Gson-mapped image body of a message. The one-argument constructor sets only the local path for
 * an outgoing image, and width, height, uuid and url stay 0 or null until set or read from JSON.
 * The empty constructor lets Gson create instances.
 */
package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** An image body: the local path, its size, and the uploaded file's uuid and url. */
public class MXImageMsg {
    @SerializedName("path")
    @Expose
    private String path;
    /**
     * A primitive int, so 0 is both the unset value and what a missing JSON key gives; the same
     * holds for originImgHeight.
     */
    @SerializedName("originImgWidth")
    @Expose
    private int originImgWidth;
    @SerializedName("originImgHeight")
    @Expose
    private int originImgHeight;
    /**
     * uuid and url describe the uploaded copy and are independent of path. A received image can
     * carry them with no local path.
     */
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("url")
    @Expose
    private String url;

    public MXImageMsg() {
    }

    public MXImageMsg(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getOriginImgWidth() {
        return originImgWidth;
    }

    public void setOriginImgWidth(int originImgWidth) {
        this.originImgWidth = originImgWidth;
    }

    public int getOriginImgHeight() {
        return originImgHeight;
    }

    public void setOriginImgHeight(int originImgHeight) {
        this.originImgHeight = originImgHeight;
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
