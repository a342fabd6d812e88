// Stand-in for Tencent GVoice (com.tencent.gcloud.voice.GCloudVoiceEngine): 003 only initialises the
// engine (no voice API is exposed to the game), so this keeps the contexts it was given.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public final class GCloudVoiceEngine {
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();
    private Context context;
    private Activity activity;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    /** @return 0 on success */
    public int init(Context context, Activity activity) {
        if (context == null || activity == null) {
            return -1;
        }
        this.context = context;
        this.activity = activity;
        return 0;
    }

    public boolean isInited() {
        return context != null;
    }
}
