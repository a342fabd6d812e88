/*
 * Stand-in for Xiaomi's GetApps install-referrer library (com.miui.referrer:homereferrer, not served by
 * the registry): only what AppsFlyer calls. The GetApps store (com.xiaomi.mipicks) is not on this device,
 * so startConnection reports SERVICE_UNAVAILABLE, the client never becomes ready and has no referrer.
 */
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final int FEATURE_NOT_SUPPORTED = 2;
    public static final int DEVELOPER_ERROR = 3;
    public static final int PERMISSION_ERROR = 4;

    /** The library's static entry (GetAppsReferrerClient.Companion.newBuilder(context)). */
    public static final Companion Companion = new Companion();

    private final Context context;

    GetAppsReferrerClient(Context context) {
        this.context = context;
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder newBuilder(Context context) {
            return new Builder(context);
        }
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient(context);
        }
    }

    /** No GetApps store is installed: the setup finishes at once with SERVICE_UNAVAILABLE. */
    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("GetApps referrer service not connected");
    }

    public void endConnection() {
    }
}
