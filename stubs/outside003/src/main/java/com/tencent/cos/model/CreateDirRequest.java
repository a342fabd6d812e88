// Stand-in for the legacy Tencent COS v4 SDK (com.tencent.cos.model).
package com.tencent.cos.model;

public class CreateDirRequest extends COSRequest {
    private String bizAttr = "";

    public void setBizAttr(String bizAttr) {
        this.bizAttr = bizAttr;
    }

    public String getBizAttr() {
        return bizAttr;
    }
}
