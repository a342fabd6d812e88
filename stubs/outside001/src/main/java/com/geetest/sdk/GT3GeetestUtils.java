/*
 * Stand-in for the slider-captcha SDK (the captcha service is not rebuilt). The custom flow shows a
 * "点击验证" button; its click reaches the listener's onButtonClick, which sets the api1 data
 * (gt, challenge) and calls getGeetest. That shows the captcha dialog: "通过" answers with the
 * geetest_challenge / geetest_validate / geetest_seccode triple derived from the challenge, "关闭" closes
 * it (onClosed). api1 data without a challenge fails at once.
 */
package com.geetest.sdk;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GT3GeetestUtils {
    private final Context context;
    private GT3ConfigBean config;
    private AlertDialog dialog;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        dialog = new AlertDialog.Builder(context)
                .setCancelable(config.canceledOnTouchOutside)
                .setPositiveButton("点击验证", (d, w) -> config.listener.onButtonClick())
                .create();
        dialog.show();
    }

    public void getGeetest() {
        final String challenge = config.api1Json == null ? "" : config.api1Json.optString("challenge");
        if (challenge.isEmpty()) {
            config.listener.onFailed(new GT3ErrorBean("-1", "api1 has no challenge"));
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("滑动验证")
                .setCancelable(config.canceledOnTouchOutside)
                .setPositiveButton("通过", (d, w) -> pass(challenge))
                .setNegativeButton("关闭", (d, w) -> config.listener.onClosed(1))
                .create();
        dialog.show();
        config.listener.onDialogReady("{}");
    }

    private void pass(String challenge) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(challenge.getBytes(StandardCharsets.UTF_8));
            StringBuilder validate = new StringBuilder();
            for (byte b : digest) {
                validate.append(String.format("%02x", b));
            }
            JSONObject result = new JSONObject()
                    .put("geetest_challenge", challenge)
                    .put("geetest_validate", validate)
                    .put("geetest_seccode", validate + "|jordan");
            config.listener.onDialogResult(result.toString());
            config.listener.onSuccess(result.toString());
        } catch (Exception e) {
            config.listener.onFailed(new GT3ErrorBean("-2", e.toString()));
        }
    }

    public void dismissGeetestDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void changeDialogLayout() {
    }

    public void destory() {
        dismissGeetestDialog();
        dialog = null;
    }
}
