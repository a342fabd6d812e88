/*
 * Carries a video message body: the local video and thumbnail paths, thumbnail format and duration
 * set by the four-argument constructor, plus uuid and url, which only the setters or Gson fill.
 * Every field is exposed, so MessageUtils serialises all six under their serialized names.
 */
package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** A video body: the video and its snapshot. */
public class MXVideoMsg {
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("thumbPath")
    @Expose
    private String thumbPath;
    @SerializedName("thumbFormat")
    @Expose
    private String thumbFormat;
    /**
     * An int, so it is written as a JSON number, and a body whose JSON lacks the key reads back as
     * 0.
     */
    @SerializedName("duration")
    @Expose
    private int duration;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("url")
    @Expose
    private String url;

    public MXVideoMsg() {
    }

    /**
     * Leaves uuid and url null; Gson skips null fields by default, so they appear in the JSON only
     * once set.
     */
    public MXVideoMsg(String path, String thumbPath, String thumbFormat, int duration) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.thumbFormat = thumbFormat;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbFormat() {
        return thumbFormat;
    }

    public void setThumbFormat(String thumbFormat) {
        this.thumbFormat = thumbFormat;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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
