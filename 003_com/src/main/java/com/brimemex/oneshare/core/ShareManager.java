/*
 * Holds at most one pending share: dispatch replaces any earlier one, and take returns it once and
 * clears it, both under the enum's lock.
 */
package com.brimemex.oneshare.core;

import com.brimemex.oneshare.open.ShareAction;

/** Hands the pending share from OneShareAPI to OneShareActivity. */
public enum ShareManager {
    INSTANCE;

    private ShareAction pending;

    public synchronized void dispatch(ShareAction action) {
        pending = action;
    }

    public synchronized ShareAction take() {
        ShareAction a = pending;
        pending = null;
        return a;
    }
}
