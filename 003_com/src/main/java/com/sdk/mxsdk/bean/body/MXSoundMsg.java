/*
 * Describes a voice message: duration, the audio bytes kept as Base64 text under data, a local
 * path, and uuid, fileName and size fields that only their setters or JSON mapping fill. Every
 * write of data encodes it and every read decodes it, both with flag 2. Callers therefore work
 * with byte arrays while the JSON holds a string.
 */
package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;
import com.sdk.mxsdk.im.core.util.Base64Utils;

import java.util.Arrays;

public class MXSoundMsg {

    /**
     * 声音长度
     */
    @SerializedName("duration")
    @Expose
    private int duration;

    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("path")
    @Expose
    private String path;

    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("size")
    @Expose
    private int size;

    public MXSoundMsg() {
    }

    /**
     * Sets only duration, data and path; uuid, fileName and size stay null or 0 until their
     * setters run.
     */
    public MXSoundMsg(int duration, byte[] data, String path) {
        this.duration = duration;
        this.data = Base64Utils.encode(data, 2);
        this.path = path;
    }

    /**
     * Decodes the stored string with the same flag that the constructor and setData use to encode
     * it.
     */
    public byte[] getData() {
        return Base64Utils.decode(data, 2);
    }

    public int getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public String getUuid() {
        return uuid;
    }

    public void setData(byte[] data) {
        this.data = Base64Utils.encode(data, 2);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "MXSoundMsg{" +
                "duration=" + duration +
                ", data=" + Arrays.toString(getData()) +
                ", path='" + path + '\'' +
                ", uuid='" + uuid + '\'' +
                ", fileName='" + fileName + '\'' +
                ", size=" + size +
                '}';
    }
}
