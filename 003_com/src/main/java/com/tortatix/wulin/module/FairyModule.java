/*
 * Sizes and places the FairySdk assistant window to fit the device screen, initializes that SDK
 * once during onCreate, and offers show, close, hide and avatar calls to the game. initSprite
 * turns the screen size and a set of layout constants into a window size and top-left position,
 * stores them in public fields, and builds the SDK configuration. Its action and question-matched
 * listeners pass strings back to Unity's Platform object. isInit is set only once init returns,
 * and it gates ShowSprite, CloseSprite, HideSprite and SetAvatarUrl. onStop and onStart use
 * isShowFairy to dismiss a visible window and then reopen it at the stored position.
 */
package com.tortatix.wulin.module;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.unity3d.player.UnityPlayer;
import com.tortatix.fairy.sdk.FairyConfiguration;
import com.tortatix.fairy.sdk.FairySdk;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.module.core.ModuleManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FairyModule extends ModuleBase {
    private String TAG = "WULIN_" + FairyModule.class.getSimpleName();

    /**
     * Set true only at the end of initSprite; until then ShowSprite, CloseSprite, HideSprite and
     * SetAvatarUrl return without doing anything.
     */
    private boolean isInit = false;
    /**
     * Records in onStop that the window was visible when the app stopped, so onStart can reopen it
     * once and then clear the flag.
     */
    private boolean isShowFairy = false;

    private final int gameId = 1;
    private final int LHChannelId; // laohu
    private final int OtherChannelId; // other

    /**
     * Layout sizes in design units: the full background panel, a button column and a title bar
     * inset from the panel's left and top, and the area the assistant window occupies. initSprite
     * multiplies each by the screen scale.
     */
    private final float bgWidth = 1041f;
    private final float bgHeight = 591f;
    private final float btnWidth = 239;
    private final float titleHeight = 51;
    private final float bgForSpriteWidth = 731;
    private final float bgForSpriteHeight = 518;

    /**
     * Pixel size and top-left position of the window; initSprite fills them, and onStart and
     * ShowSprite read them again.
     */
    public int viewWidth;
    public int viewHeight;
    public int xCordinate;
    public int yCordinate;

    public FairyModule() {
        LHChannelId = 2;
        OtherChannelId = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSprite();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reopens the window with an empty keyword at the position computed in initSprite.
        if (isShowFairy) {
            FairySdk.getInstance().show(UnityPlayer.currentActivity, xCordinate, yCordinate, "");
            isShowFairy = false;
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, "Unity Ready To Stop!");
        super.onStop();
        // Only a window that is visible gets dismissed and flagged, so onStart does not bring back
        // a window the player had already closed.
        if (FairySdk.getInstance().isShowing()) {
            isShowFairy = true;
            FairySdk.getInstance().dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FairySdk.getInstance().destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FairySdk.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Reads the physical screen size and derives one scale factor from it. It converts the
     * design-unit constants to pixels, then configures and initializes FairySdk. It runs from
     * onCreate and uses the inherited activity.
     */
    public void initSprite() {
        int channelId = LHChannelId;
        int screenOrientation = 6;

        DisplayMetrics dm = new DisplayMetrics();
        final int version = Build.VERSION.SDK_INT;
        // On API 17 and later getRealMetrics reports the full display including system bars; older
        // versions fall back to getMetrics.
        if (version >= 17) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        int x = dm.widthPixels;
        int y = dm.heightPixels;
        // The swap makes x the long side and y the short side, so the landscape layout math holds
        // even if the metrics were read in portrait.
        if (x < y) {
            int z = x;
            x = y;
            y = z;
        }

        float designHeight = 640.0f;
        // Screens narrower than 1.7:1 use a design height of 850 instead of 640, which lowers the
        // scale so the panel fits the width. Example 2048x1536 (ratio 1.33): the scale is 1536/850
        // = 1.807, so the panel is 1881 px wide; with 640 it would be 2498 px, wider than the
        // screen.
        if((float)x / (float)y < 1.7) {
            designHeight = 850.0f;
        }
        // designWidth gives the design canvas the screen's aspect ratio, so widthScale equals
        // heightScale (both y / designHeight, apart from float rounding) and the panel is not
        // distorted.
        float heightScale = (float)y / designHeight;
        float designWidth = designHeight / y * x;
        float widthScale = x / designWidth;

        viewWidth = (int)(widthScale * bgForSpriteWidth);
        viewHeight = (int)(heightScale * bgForSpriteHeight);
        // The background panel is centered on screen, and the window is shifted right past the
        // button column and down past the title bar. Example 2400x1080: scale 1080/640 = 1.6875,
        // viewWidth 1233, viewHeight 874, x = (2400 - 1756.69)/2 + 403.31 = 724, y = (1080 -
        // 997.31)/2 + 86.06 = 127.
        xCordinate = (int)((x - widthScale * bgWidth) / 2 + widthScale * btnWidth);
        yCordinate = (int)((y - heightScale * bgHeight) / 2 + heightScale * titleHeight);

        String channelName = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelName();
        if (channelName.equals("laohu")) {
            Log.e(TAG, "channel id = " + channelId);
        }
        int id = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
        if (id == 9) {
            Log.e(TAG, "channel id = " + channelId);
        }

        // The size given here is the viewWidth and viewHeight computed above. The action and
        // question-matched listeners forward the SDK's string unchanged to the Unity object
        // Platform through UnitySendMessage; the loaded and invisible listeners do nothing.
        FairyConfiguration configuration = new FairyConfiguration.Builder(activity)
                .setGameId(gameId)
                .setChannelId(channelId)
                .setServer("http://assistant.example")
                .setScreenOrientation(screenOrientation)
                .setSize(viewWidth, viewHeight)
                .setLocale(Locale.SIMPLIFIED_CHINESE)
                .setOnFairyWindowLoadedListener(new FairySdk.OnFairyWindowLoadedListener() {
                    @Override
                    public void onFairyLoadCompleted() {
                    }
                })
                .setOnFairyWindowInvisibleListener(new FairySdk.OnFairyWindowInvisibleListener() {
                    @Override
                    public void onWindowInvisible(boolean b) {
                    }
                })
                .setActionListener(new FairySdk.ActionListener() {
                    @Override
                    public void onActionInvoke(String s) {
                        UnityPlayer.UnitySendMessage("Platform", "OnSpriteAction", s);
                    }
                })
                .setQuestionMatchedListener(new FairySdk.QuestionMatchedListener() {
                    @Override
                    public void onQuestionMatched(String s) {
                        UnityPlayer.UnitySendMessage("Platform", "OnSendAccurateKeyword", s);
                    }
                })
                .build();

        // isInit is set only after init returns, so an exception thrown inside init leaves the
        // four guarded calls doing nothing.
        FairySdk.getInstance().init(configuration);
        isInit = true;
    }

    public void ShowSprite(String keyword) {
        if (activity == null || !isInit) {
            return;
        }

        // If the window is already open, the keyword is sent as a question without showing the
        // window again. Otherwise the window opens at the coordinates held by
        // ModuleManager.INSTANCE.fairyModule, with the keyword passed along.
        if (FairySdk.getInstance().isShowing()) {
            FairySdk.getInstance().sendQuestionWithoutQuestionShow(keyword);
        } else {
            try {
                FairySdk.getInstance().show(UnityPlayer.currentActivity,
                        ModuleManager.INSTANCE.fairyModule.xCordinate,
                        ModuleManager.INSTANCE.fairyModule.yCordinate,keyword);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    public void CloseSprite() {
        if (activity == null || !isInit) {
            return;
        }

        if (!FairySdk.getInstance().isShowing()) {
            return;
        }

        FairySdk.getInstance().dismiss();
    }

    public void HideSprite() {
        if (activity == null || !isInit) {
            return;
        }

        if (!FairySdk.getInstance().isShowing()) {
            return;
        }

        try {
            FairySdk.getInstance().hide();
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public void SetAvatarUrl(String param) {
        if (activity == null || !isInit) {
            return;
        }

        // Both start as empty strings, so malformed JSON or a missing Type or Address key is
        // logged and then matches neither type below.
        String type = "";
        String url = "";
        try {
            JSONObject object = new JSONObject(param);
            type = object.getString("Type");
            url = object.getString("Address");
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }

        String headPortrait = "";
        // Personal uses Address as given. Default treats Address as an image name in the app's
        // bundled asset images folder, so Address a1 becomes images/a1.png there. Any other type
        // leaves headPortrait empty, and the empty value is still passed to setAvatarUrl.
        if (type.equals("Personal")) {
            headPortrait = url;
        } else if (type.equals("Default")) {
            headPortrait = "file:///android_asset/images/" + url + ".png";
        }

        try {
            FairySdk.getInstance().setAvatarUrl(headPortrait);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

}
