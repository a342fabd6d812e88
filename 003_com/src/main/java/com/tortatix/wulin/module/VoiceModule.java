/*
 * Initializes the GCloudVoiceEngine singleton once the host activity is created, passing both the
 * application context and the activity itself.
 */
package com.tortatix.wulin.module;

import android.os.Bundle;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tortatix.wulin.module.core.ModuleBase;

public class VoiceModule extends ModuleBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GCloudVoiceEngine voiceEngine = GCloudVoiceEngine.getInstance();
        voiceEngine.init(activity.getApplicationContext(), activity);
    }

}
