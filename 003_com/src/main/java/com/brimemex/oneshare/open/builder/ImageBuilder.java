/*
 * Builds an image share from the title and description in ShareBuilder plus a local image path;
 * url and thumbnail are passed as null.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.ShareAction;

/** Shares a local image with a description. */
public class ImageBuilder extends ShareBuilder {
    private String imagePath;

    public ImageBuilder withImagePath(String path) {
        this.imagePath = path;
        return this;
    }

    @Override
    public ShareAction build() {
        return new ShareAction(platformId, ShareAction.CONTENT_IMAGE, callback, title, description, imagePath, null, null);
    }
}
