// Stand-in for the activity web SDK (com.tortatix.activity): the game's analytics hook.
package com.tortatix.activity.dfga;

import android.content.Context;

import java.util.HashMap;

public interface IDfgaInterface {
    void uploadEvent(String eventId, HashMap eventValues);

    void initAppInfo(Context context, String appId);
}
