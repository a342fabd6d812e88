/*
 * A short-lived activity. actionStart launches it, and onCreate asks ShareManager.INSTANCE.take
 * for a pending ShareAction, runs it and finishes at once, even when nothing was pending. Platform
 * ids 0 and 1 take the WeChat path. Every other id builds an ACTION_SEND intent aimed at the
 * package AppInstallChecker names. Results go only to the action's callback, which may be null,
 * and an exception thrown while sharing goes to handleShareException.
 */
package com.brimemex.oneshare.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.util.AppInstallChecker;
import com.brimemex.oneshare.util.ShareError;
import com.brimemex.oneshare.util.ShareLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Carries out the pending share and finishes. WeChat (friends, moments) goes through the WeChat
 * OpenSDK with the config's "wechat" appId; the other platforms through the system share sheet
 * aimed at their app. A platform whose app is missing fails with ERROR_CODE_NOT_INSTALLED.
 */
public class OneShareActivity extends Activity {
    private static final String TAG = "OneShareActivity";

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, OneShareActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity can throw.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null action means there is nothing to share; the activity still finishes below.
        ShareAction action = ShareManager.INSTANCE.take();
        if (action != null) {
            try {
                share(action);
            } catch (Exception e) {
                ShareLog.print(TAG, "share error " + e);
                // Exceptions from share, such as a failed startActivity, reach the callback here
                // instead of ending the process.
                if (action.getCallBack() != null) action.getCallBack().handleShareException(e);
            }
        }
        // Finishing inside onCreate means this activity never stays on screen; the share screens
        // opened above run as their own activities.
        finish();
    }

    private void share(ShareAction action) {
        IOneShareCallback cb = action.getCallBack();
        int platform = action.getPlatformId();
        if (!AppInstallChecker.isInstalled(platform, this)) {
            // A missing app is reported through both failure callbacks, first with the code and
            // then with the message only.
            if (cb != null) cb.onShareFailedWithCode(platform, ShareError.ERROR_CODE_NOT_INSTALLED, ShareError.ERROR_MESSAGE_NOT_INSTALLED);
            if (cb != null) cb.onShareFailed(platform, ShareError.ERROR_MESSAGE_NOT_INSTALLED);
            return;
        }
        // Going by the scene chosen below, 0 sends to a WeChat chat and 1 to the WeChat timeline.
        if (platform == 0 || platform == 1) {
            shareToWeChat(action, platform == 1);
        } else {
            shareBySystem(action);
        }
    }

    private void shareToWeChat(ShareAction action, boolean timeline) {
        IOneShareCallback cb = action.getCallBack();
        String appId = ShareCore.platformKey("wechat", "appId");
        // Without a wechat appId in the share config, the share fails with
        // ERROR_CODE_NOT_CONFIGURED, and only onShareFailedWithCode is called.
        if (appId == null) {
            if (cb != null) cb.onShareFailedWithCode(action.getPlatformId(), ShareError.ERROR_CODE_NOT_CONFIGURED, ShareError.ERROR_MESSAGE_NOT_CONFIGURED);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        // The app is registered on every share, before sendReq.
        api.registerApp(appId);
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = action.getTitle();
        msg.description = action.getText();
        // Any content type other than CONTENT_WEB_PAGE is sent as an image decoded from
        // getImagePath.
        if (action.getContentType() == ShareAction.CONTENT_WEB_PAGE) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = action.getUrl();
            msg.mediaObject = page;
            // The thumb is scaled to 120 by 120 whatever its aspect ratio; with no thumb, the
            // message goes without one.
            if (action.getThumb() != null) msg.setThumbImage(Bitmap.createScaledBitmap(action.getThumb(), 120, 120, true));
        } else {
            Bitmap bmp = BitmapFactory.decodeFile(action.getImagePath());
            msg.mediaObject = new WXImageObject(bmp);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current milliseconds make the transaction id differ between shares made in different
        // milliseconds.
        req.transaction = "oneshare" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Success is reported as soon as sendReq returns true, before any answer from WeChat.
        boolean sent = api.sendReq(req);
        if (cb != null) {
            if (sent) cb.onShareSucceed(action.getPlatformId());
            else cb.onShareFailedWithCode(action.getPlatformId(), ShareError.ERROR_CODE_SEND, "WeChat refused the share");
        }
    }

    private void shareBySystem(ShareAction action) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // Setting the package sends the intent straight to that platform's app instead of offering
        // a chooser.
        send.setPackage(AppInstallChecker.packageOf(action.getPlatformId()));
        // Image mode needs both CONTENT_IMAGE and a path; otherwise the intent falls back to plain
        // text.
        if (action.getContentType() == ShareAction.CONTENT_IMAGE && action.getImagePath() != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(action.getImagePath())));
        } else {
            send.setType("text/plain");
        }
        String text = action.getText() == null ? "" : action.getText();
        // The URL is appended after a space. With null text and URL u, the extra becomes " u".
        if (action.getUrl() != null) text = text + " " + action.getUrl();
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.putExtra(Intent.EXTRA_SUBJECT, action.getTitle());
        startActivity(send);
        // Success is reported once startActivity returns, not when the other app completes the
        // share.
        if (action.getCallBack() != null) action.getCallBack().onShareSucceed(action.getPlatformId());
    }
}
