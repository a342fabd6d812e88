// Stand-in for the legacy Tencent COS v4 SDK (com.tencent.cos): the regions' API hosts.
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_SH("sh.file.myqcloud.com"),
    COS_GZ("gz.file.myqcloud.com"),
    COS_TJ("tj.file.myqcloud.com");

    private final String host;

    COSEndPoint(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
