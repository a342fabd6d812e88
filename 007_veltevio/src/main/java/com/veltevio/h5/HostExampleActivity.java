/*
 * Example of the calling host (the veltevio host SDK and its game screen are not part of this program):
 * the screen 001's splash opens as CP_ACTIVITY once the SDK is initialised. It makes the calls the host
 * makes on its channel bridge, DangLeApi: initSdk when created, onResume/onPause with its own, and login,
 * reLogin, uploadPlayerInfo, buy and exit from its buttons; it shows each result code the bridge reports.
 */
package com.veltevio.h5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.dangle.DangLeApi;
import com.veltevio.sdk.util.ManifestUtils;
import com.veltevio.sdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HostExampleActivity extends Activity {
    /** What the bridge reported, oldest first, as "call code" (e.g. "initSdk 0", "login 1"). */
    public final List<String> results = new ArrayList<>();
    private DangLeApi bridge;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the host SDK starts with the app's context; the bridge reads its manifest settings through it
        ManifestUtils.init(this);
        ToastUtils.init(this);
        bridge = DangLeApi.getInstance();
        bridge.setActivity(this);
        setContentView(buildScreen());
        bridge.initSdk(this, getPackageName(), "", code -> report("initSdk", code));
    }

    private View buildScreen() {
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.veltevio_host_title);
        screen.addView(title);
        addButton(screen, R.string.veltevio_host_login, v -> login());
        addButton(screen, R.string.veltevio_host_relogin, v -> reLogin());
        addButton(screen, R.string.veltevio_host_upload, v -> uploadPlayerInfo(samplePlayer()));
        // the host's order server gives the signed order; this example has none, so the bridge refuses it
        addButton(screen, R.string.veltevio_host_buy, v -> buy(samplePayment(), "{\"order_sign\":\"\"}"));
        addButton(screen, R.string.veltevio_host_exit, v -> exit());
        resultView = new TextView(this);
        screen.addView(resultView);
        return screen;
    }

    private void addButton(LinearLayout screen, int text, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(action);
        screen.addView(button);
    }

    private void report(String call, int code) {
        results.add(call + " " + code);
        resultView.setText(android.text.TextUtils.join("\n", results));
        if ("exit".equals(call) && code == 1) {
            finish(); // the player confirmed leaving the game
        }
    }

    public void login() {
        bridge.login(this, code -> report("login", code));
    }

    public void reLogin() {
        bridge.reLogin(this, code -> report("reLogin", code));
    }

    public void uploadPlayerInfo(GPSDKPlayerInfo player) {
        bridge.uploadPlayerInfo(player, code -> report("uploadPlayerInfo", code));
    }

    /** payJsonExt: the host's pay data for this order, with the order server's "order_sign". */
    public void buy(GPSDKGamePayment payment, String payJsonExt) {
        bridge.payJsonExt = payJsonExt;
        bridge.buy(payment, code -> report("buy", code));
    }

    public void exit() {
        bridge.exit(code -> report("exit", code));
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bridge.onPause(this);
    }

    private static GPSDKPlayerInfo samplePlayer() {
        GPSDKPlayerInfo player = new GPSDKPlayerInfo();
        player.mServerId = "1";
        player.mServerName = "一区";
        player.mPlayerId = "10001";
        player.mPlayerNickName = "玩家一";
        player.mGameLevel = "1";
        return player;
    }

    private static GPSDKGamePayment samplePayment() {
        GPSDKGamePayment payment = new GPSDKGamePayment();
        payment.mItemId = "coin60";
        payment.mItemName = "60 金币";
        payment.mPaymentDes = "60 金币";
        payment.mSerialNumber = "order-" + System.currentTimeMillis();
        payment.mServerId = "1";
        payment.mServerName = "一区";
        payment.mItemPrice = 6f;
        return payment;
    }
}
