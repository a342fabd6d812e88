/*
 * The example game that the YD tests drive: it builds a column of buttons, initialises YDAccount
 * with an appId and openKey taken from its intent or from the defaults, and forwards its
 * lifecycle, activity results and permission answers to YDAccount. Every YDCallBack call is
 * written as a prefixed string into the static EVENTS list, where the tests read it back.
 */
package com.bravitor.account.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravitor.account.YDAccount;
import com.bravitor.account.YDCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example game that calls YDAccount (002 has no game of its own): 001's splash starts it as
 * CP_ACTIVITY; it initialises YDAccount with its YD appId / openKey (extras "appId" / "openKey"
 * choose another game of the server's data set), hands its lifecycle to YDAccount, and writes down
 * every YDCallBack call in EVENTS ("init:", "login:", "auth:", "pay:", "switch").
 */
public class GameActivity extends Activity {
    public static final String APP_ID = "10001";
    public static final String OPEN_KEY = "ydopenkey10001";
    /**
     * Static and shared by every instance and test; it is synchronized because callbacks may
     * arrive from other threads, and readers that iterate lock it themselves.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // The buttons are only for a person using the screen; the tests call YDAccount or buyGems
        // directly.
        addButton(buttons, "登录", v -> YDAccount.getInstance().login(this));
        addButton(buttons, "购买60钻石", v -> buyGems("order" + System.currentTimeMillis(), ""));
        addButton(buttons, "注销", v -> YDAccount.getInstance().logout(this));
        addButton(buttons, "退出", v -> YDAccount.getInstance().exit());
        setContentView(buttons);
        // Without extras the game uses app 10001; YdModeTest passes "10002" and its key instead.
        String appId = getIntent().hasExtra("appId") ? getIntent().getStringExtra("appId") : APP_ID;
        String openKey = getIntent().hasExtra("openKey") ? getIntent().getStringExtra("openKey") : OPEN_KEY;
        YDAccount.getInstance().init(this, appId, openKey, new YDCallBack() {
            @Override
            public void onInitResult(String result) {
                record("init:" + result);
            }

            @Override
            public void onSwitchAccount() {
                record("switch");
            }

            @Override
            public void onLoginResult(String json) {
                record("login:" + json);
            }

            @Override
            public void onAuthenticationInfo(String info) {
                record("auth:" + info);
            }

            @Override
            public void onPayResult(String result) {
                record("pay:" + result);
            }
        });
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        parent.addView(button);
    }

    /**
     * Static, so callbacks from an instance that has since been replaced still reach the same
     * EVENTS list.
     */
    private static void record(String event) {
        Log.i("game", event);
        EVENTS.add(event);
    }

    /** A game's buy button: 6.50 yuan (650 fen) for product "gem60", bought by the game's user uid. */
    public void buyGems(String orderId, String uid) {
        // The amount is in fen: 650 is 6.50 yuan; "gem60" is the product id and uid is the buyer.
        YDAccount.getInstance().pay(this, orderId, "60钻石", uid, "gem60", 650, "server1", "购买钻石");
    }

    @Override
    protected void onResume() {
        super.onResume();
        YDAccount.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        YDAccount.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        YDAccount.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is how the account screen's result reaches YDAccount; useAccountScreen delivers it
        // here with receiveResult.
        YDAccount.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // YdModeTest calls this directly with code 204 to answer the phone-state request.
        YDAccount.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the activity by itself; exit() shows a
        // dialog whose confirm ends the game.
        YDAccount.getInstance().exit();
    }
}
