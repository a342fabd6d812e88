// Stand-in for the legacy Tencent COS v4 SDK (com.tencent.cos.model).
package com.tencent.cos.model;

public class DeleteObjectRequest extends COSRequest {
}
