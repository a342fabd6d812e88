/*
 * Mutable holder for a file's size and base64 text; the two are set independently and nothing
 * keeps them consistent.
 */
package com.wellevia.cos.api.request;

/**
 * 文件描述信息
 */
public class FileCommonInfo {

    private long fileLength; //文件大小
    private String fileBase64; //文件base64值

    public String getFileBase64() {
        return fileBase64;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileBase64(String active) {
        this.fileBase64 = active;
    }

    public void setFileLength(long active) {
        this.fileLength = active;
    }
}
