/*
 * Plain holder for an image's pixel width, height and MIME type, filled by
 * ImageUtils.getImageInfo; its fields carry no @Expose, so the exposed-only Gson in MessageUtils
 * would skip them.
 */
package com.sdk.mxsdk.im.core.bean;


/** An image file's size and type. */
public class ImageInfo {
    private int width;
    private int height;
    private String mimeType;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
