// Stand-in for the OPPO game centre SDK (com.nearme.game.sdk.GameCenterSDK), written from 003's callers.
// There is no OPPO game centre on this device: queries fail with code 1012 ("not installed"), the game
// is never started from it, and launching it does nothing but report so.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

public final class GameCenterSDK {
    public static final int CODE_NOT_INSTALLED = 1012;
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public static boolean isFromGameCenter(Context context, Intent intent) {
        return intent != null && "gamecenter".equals(intent.getStringExtra("from"));
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        callback.onFailure("OPPO game centre is not installed", CODE_NOT_INSTALLED);
    }

    public void doGetVIPGrade(ApiCallback callback) {
        callback.onFailure("OPPO game centre is not installed", CODE_NOT_INSTALLED);
    }

    public void doGetForumUrl(ApiCallback callback) {
        callback.onFailure("OPPO game centre is not installed", CODE_NOT_INSTALLED);
    }

    public void launchGameCenter(Activity activity) {
        Log.w("GameCenterSDK", "OPPO game centre is not installed");
    }
}
