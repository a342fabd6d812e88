/*
 * Stand-in for QuickSDK's cocos2d-x game activity (not served anywhere): once the engine's view is shown,
 * it lets the game initialise the SDK through initSdk.
 */
package com.qk.game.cocos2dx;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class QKCocos2dxActivity extends Cocos2dxActivity {
    public abstract void initSdk(Activity activity);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk(this);
    }
}
