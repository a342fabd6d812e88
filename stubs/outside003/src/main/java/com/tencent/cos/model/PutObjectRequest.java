// Stand-in for the legacy Tencent COS v4 SDK (com.tencent.cos.model).
package com.tencent.cos.model;

public class PutObjectRequest extends COSRequest {
    private String srcPath;

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getSrcPath() {
        return srcPath;
    }
}
