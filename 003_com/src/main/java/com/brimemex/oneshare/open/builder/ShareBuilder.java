/*
 * Base for share builders. ShareAction.newAction calls init to set the platform and callback,
 * setTitle and setDescription fill the shared text, and each subclass's build packs these plus its
 * own fields into a ShareAction.
 */
package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;

/** The parts every share has; subclasses add their content. */
public abstract class ShareBuilder {
    protected int platformId;
    protected IOneShareCallback callback;
    protected String title;
    protected String description;

    public void init(int platformId, IOneShareCallback callback) {
        this.platformId = platformId;
        this.callback = callback;
    }

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public abstract ShareAction build();
}
