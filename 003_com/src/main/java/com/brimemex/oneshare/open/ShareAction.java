/*
 * Holds one share request in final fields: the target platform, the content kind, the result
 * callback and the content values. newAction creates a builder of the given class by reflection
 * and seeds it with the platform and callback. Each builder's build then calls the constructor,
 * filling only the fields its content kind uses and passing null for the rest. Getters expose the
 * fields unchanged.
 */
package com.brimemex.oneshare.open;

import android.graphics.Bitmap;

import com.brimemex.oneshare.open.builder.ShareBuilder;

/**
 * One share: the platform (0 WeChat friends, 1 WeChat moments, 2 Weibo, 3 QQ, 4 QQ zone), the
 * content (101 text, 102 image, 103 web page) and the callback. Made with
 * newAction(builderClass, platformId, callback)...build().
 */
public final class ShareAction {
    /**
     * Codes stored in contentType: ImageBuilder always passes CONTENT_IMAGE, and WebPageBuilder
     * always passes CONTENT_WEB_PAGE.
     */
    public static final int CONTENT_TEXT = 101;
    public static final int CONTENT_IMAGE = 102;
    public static final int CONTENT_WEB_PAGE = 103;

    private final int platformId;
    private final int contentType;
    private final IOneShareCallback callBack;
    private final String title;
    private final String text;
    private final String imagePath;
    private final String url;
    private final Bitmap thumb;

    public ShareAction(int platformId, int contentType, IOneShareCallback callBack, String title, String text,
                       String imagePath, String url, Bitmap thumb) {
        this.platformId = platformId;
        this.contentType = contentType;
        this.callBack = callBack;
        this.title = title;
        this.text = text;
        this.imagePath = imagePath;
        this.url = url;
        this.thumb = thumb;
    }

    /**
     * builderClass needs an accessible no-argument constructor, or Class.newInstance fails and the
     * failure is rethrown as IllegalArgumentException. The returned builder still needs its
     * content setters and a build call before anything can be dispatched.
     */
    public static <T extends ShareBuilder> T newAction(Class<T> builderClass, int platformId, IOneShareCallback callback) {
        try {
            T builder = builderClass.newInstance();
            builder.init(platformId, callback);
            return builder;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + builderClass, e);
        }
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getContentType() {
        return contentType;
    }

    public IOneShareCallback getCallBack() {
        return callBack;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    @Override
    public String toString() {
        // Leaves out the callback and the thumbnail Bitmap.
        return "ShareAction{platform=" + platformId + ", content=" + contentType + ", title=" + title
                + ", text=" + text + ", image=" + imagePath + ", url=" + url + "}";
    }
}
