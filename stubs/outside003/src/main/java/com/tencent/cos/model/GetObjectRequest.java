// Stand-in for the legacy Tencent COS v4 SDK (com.tencent.cos.model).
package com.tencent.cos.model;

public class GetObjectRequest extends COSRequest {
    private final String downloadUrl;
    private final String savePath;

    public GetObjectRequest(String downloadUrl, String savePath) {
        this.downloadUrl = downloadUrl;
        this.savePath = savePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }
}
