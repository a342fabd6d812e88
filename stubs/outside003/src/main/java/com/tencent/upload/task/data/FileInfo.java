// Stand-in for the legacy Tencent image upload SDK's upload result (com.tencent.upload.task.data).
package com.tencent.upload.task.data;

public class FileInfo {
    public String url;
    public String fileId;
}
