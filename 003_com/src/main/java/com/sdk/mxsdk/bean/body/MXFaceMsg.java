/*
 * Describes a face message: an int index plus a byte payload kept as Base64 text in the JSON field
 * data. Writes encode and reads decode with flag 2.
 */
package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;
import com.sdk.mxsdk.im.core.util.Base64Utils;

import java.util.Arrays;

public class MXFaceMsg {

    /**
     * 表情索引
     */
    @SerializedName("index")
    @Expose
    private int index;
    @SerializedName("data")
    @Expose
    private String data;

    /**
     * Used when Gson or the caller fills the fields later; until then index is 0 and data is null.
     */
    public MXFaceMsg() {

    }

    public MXFaceMsg(int index, byte[] data) {
        this.index = index;
        this.data = Base64Utils.encode(data, 2);
    }

    public byte[] getData() {
        return Base64Utils.decode(data, 2);
    }

    public int getIndex() {
        return index;
    }

    public void setData(byte[] data) {
        this.data = Base64Utils.encode(data, 2);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Decodes data on each call, so the output shows the raw bytes rather than the stored Base64
     * text.
     */
    @Override
    public String toString() {
        return "MXFaceMsg{" +
                "index=" + index +
                ", data=" + Arrays.toString(getData()) +
                '}';
    }
}
