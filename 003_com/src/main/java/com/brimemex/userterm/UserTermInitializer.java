package com.brimemex.userterm;

import android.content.Context;

import com.brimemex.fatigue.util.Logger2;

/** Records that the player consented, so the SDKs that need consent may start; runs once. */
public enum UserTermInitializer {
    INSTANCE;

    private Context appContext;
    private long consentTime;

    public synchronized void initSdk(Context applicationContext) {
        if (appContext != null) {
            return;
        }
        appContext = applicationContext;
        consentTime = System.currentTimeMillis();
        Logger2.info("UserTerm", "initSdk after consent at " + consentTime);
    }

    public synchronized boolean isInitialized() {
        return appContext != null;
    }
}
