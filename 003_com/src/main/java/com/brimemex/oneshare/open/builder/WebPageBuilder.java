/*
 * Builds a web-page share from the shared title and description plus a url and a thumbnail Bitmap;
 * the image path is passed as null. Any field left unset reaches the ShareAction as null.
 */
package com.brimemex.oneshare.open.builder;

import android.graphics.Bitmap;

import com.brimemex.oneshare.open.ShareAction;

/** Shares a web page link with a title, description and thumbnail. */
public class WebPageBuilder extends ShareBuilder {
    private String url;
    private Bitmap thumb;

    public WebPageBuilder withUrl(String url) {
        this.url = url;
        return this;
    }

    public WebPageBuilder withThumb(Bitmap thumb) {
        this.thumb = thumb;
        return this;
    }

    @Override
    public ShareAction build() {
        return new ShareAction(platformId, ShareAction.CONTENT_WEB_PAGE, callback, title, description, null, url, thumb);
    }
}
