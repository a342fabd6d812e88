// Stand-in for the legacy Tencent COS v4 SDK's result (com.tencent.cos.model).
package com.tencent.cos.model;

public class COSResult {
    public int code;
    public String msg;
}
