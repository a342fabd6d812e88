// Stand-in for the legacy Tencent COS v4 SDK (com.tencent.cos.model).
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String access_url;
    public String resource_path;
    public String url;
}
