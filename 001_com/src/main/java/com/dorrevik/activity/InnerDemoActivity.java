/*
 * Demo screen that drives the Dorrevik SDK singleton: onCreate fetches and configures it, opens
 * the login dialog right away, and every lifecycle callback is then forwarded to it while the
 * field is non-null. Buttons route through onClick to login, member center, client or server
 * payment, role submission, user info, logout and a sample message popup. A successful login
 * stores mLoginInfo, which client payment needs to build its signature, and a successful logout
 * opens login again. The back key opens the SDK exit dialog, and the activity finishes only when
 * that dialog reports state 2000.
 */
package com.dorrevik.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.data.to.msgv2.MsgContentTO;
import com.dorrevik.fragment.msgv2.MessageV2Helper;
import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.impl.InnerUserInfo;
import com.dorrevik.impl.LogoutListener;
import com.dorrevik.impl.ResultListener;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InnerDemoActivity extends PluginFragmentActivity implements View.OnClickListener {

    /**
     * Set in initDorrevik and cleared in onDestroy; the null checks in the lifecycle hooks and
     * helpers skip SDK calls before setup and after teardown.
     */
    private Dorrevik dorrevik;
    /**
     * Null until a login callback reports state 2000 with data; until then dorrevikPayment does
     * nothing, because the signature needs its umid.
     */
    private InnerLoginInfo mLoginInfo;

    //注销回调实例
    private LogoutListener mLogoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            toast("注销成功回调->注销成功");
            // A successful logout opens the login dialog again, so the user is prompted for a
            // fresh session without leaving the screen.
            dorrevikLogout();
        }

        @Override
        public void onLogoutError(String errMsg) {
            toast("注销失败回调->" + errMsg);
        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dcn_inner_demo);

        // initDorrevik opens the login dialog, so the dialog is requested before the view
        // listeners are attached and before dorrevik.onCreate(this) runs.
        initDorrevik();

        // 初始化View对象,设置事件
        View rootView = findViewById(android.R.id.content);

        initView(rootView);

        if (dorrevik != null) {
            dorrevik.onCreate(this);
        }
    }


    private void initView(View rootView) {
        rootView.findViewById(R.id.login).setOnClickListener(this);
        rootView.findViewById(R.id.info).setOnClickListener(this);
        rootView.findViewById(R.id.server_pay).setOnClickListener(this);
        rootView.findViewById(R.id.pay_0).setOnClickListener(this);
        rootView.findViewById(R.id.pay_1).setOnClickListener(this);
        rootView.findViewById(R.id.get_info).setOnClickListener(this);
        rootView.findViewById(R.id.submit_game_role).setOnClickListener(this);
        rootView.findViewById(R.id.logout).setOnClickListener(this);
        rootView.findViewById(R.id.check_token).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.title);
        // The title is "Inner" followed by the version string resource, with no separator.
        titleTv.setText("Inner" + getResources().getString(R.string.dcn_version_name));
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initDorrevik() {
        dorrevik = Dorrevik.getInstance();
        // Registered before the first login so the SDK already has its icon, location and logout
        // settings when the login dialog opens.
        dorrevik.showDorrevikIconAfterLogined(true);
        dorrevik.setInitLocation(1);

        // Must be set before any logout, because logout results reach this screen only through
        // mLogoutListener.
        dorrevik.setLogoutListener(mLogoutListener);
        dorrevikLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (dorrevik != null) {
            dorrevik.resume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (dorrevik != null) {
            dorrevik.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (dorrevik != null) {
            dorrevik.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (dorrevik != null) {
            dorrevik.onStop(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (dorrevik != null) {
            dorrevik.onRestart(this);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (dorrevik != null) {
            dorrevik.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (dorrevik != null) {
            dorrevik.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dorrevik != null) {
            dorrevik.destroy();

            // Clearing the field makes every later null check fail, so delayed SDK callbacks or
            // key events after destruction do not reach a destroyed SDK.
            dorrevik = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the SDK exit dialog instead of the default handling; when the SDK
        // exists, true is returned and the activity stays open until the dialog reports state
        // 2000.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return dorrevikExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.login:
                dorrevikLogin();
                break;

            case R.id.info:
                // Unlike the helper methods, this branch and the logout branch call dorrevik
                // without a null check.
                dorrevik.openMemberCenterDialog(this);
                break;

            case R.id.server_pay:
                final View inflate = getLayoutInflater().inflate(R.layout.dcn_demo_server_pay, null);
                final EditText et_orderNo = (EditText) inflate.findViewById(R.id.et_orderNo);
                new AlertDialog.Builder(this)
                        .setTitle("For Test:服务器下单")
                        .setView(inflate)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty field passes the null check in dorrevikServerPayment,
                                // so an empty order number still reaches the SDK.
                                final String orderNo = et_orderNo.getText().toString();
                                dorrevikServerPayment(orderNo);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;

            case R.id.pay_0:
                // 0.00f is formatted as "0.00" for the signature, while the raw float is passed to
                // the SDK as the amount.
                dorrevikPayment(0.00f);
                break;

            case R.id.pay_1:
                dorrevikPayment(0.01f);
                break;

            case R.id.check_token:
                // The immersive flags exist only from KitKat on, so older devices skip straight to
                // the sample message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                testNewMsgHint();
                break;

            case R.id.get_info:
                dorrevikInfo();
                break;

            case R.id.submit_game_role:
                final View inflate2 = getLayoutInflater().inflate(R.layout.dcn_demo_submit_role, null);
                final EditText et_zoleId = (EditText) inflate2.findViewById(R.id.et_zoleId);
                final EditText et_zoleName = (EditText) inflate2.findViewById(R.id.et_zoleName);
                final EditText et_roleId = (EditText) inflate2.findViewById(R.id.et_roleId);
                final EditText et_roleName = (EditText) inflate2.findViewById(R.id.et_roleName);
                final EditText et_roleCTime = (EditText) inflate2.findViewById(R.id.et_roleCTime);
                final EditText et_roleMTime = (EditText) inflate2.findViewById(R.id.et_roleLevelMTime);
                final EditText et_roleLevel = (EditText) inflate2.findViewById(R.id.et_roleLevel);
                final EditText et_eventType = (EditText) inflate2.findViewById(R.id.et_eventType);
                // The defaults match the hard-coded role submitted after login, so pressing submit
                // without edits sends the same role again.
                et_zoleId.setText("2");
                et_zoleName.setText("测试区服");
                et_roleId.setText("222222");
                et_roleName.setText("测试角色名");
                et_roleCTime.setText("1480747870001");
                et_roleMTime.setText("1480747870001");
                et_roleLevel.setText("22");
                et_eventType.setText("1");
                new AlertDialog.Builder(this)
                        .setTitle("For Test:提交游戏角色")
                        .setView(inflate2)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //角色信息提交
                                String zoneId = et_zoleId.getText().toString();
                                String zoneName = et_zoleName.getText().toString();
                                String roleId = et_roleId.getText().toString();
                                String roleName = et_roleName.getText().toString();
                                long roleCTime;
                                long roleMTime;
                                // Both timestamps must parse as long; if either fails, a toast is
                                // shown and nothing is submitted.
                                try {
                                    roleCTime = Long.parseLong(et_roleCTime.getText().toString());
                                    roleMTime = Long.parseLong(et_roleMTime.getText().toString());
                                } catch (NumberFormatException e) {
                                    toast("时间格式错误");
                                    return;
                                }
                                String roleLevel = et_roleLevel.getText().toString();
                                String eventType = et_eventType.getText().toString();
                                // Yields 5, the event type used when the field is left empty; any
                                // non-empty text replaces it.
                                int eventTypeInt = Integer.parseInt("5");
                                if (!TextUtils.isEmpty(eventType)) {
                                    eventTypeInt = Integer.parseInt(eventType);
                                }
                                dorrevik.submitGameRoleData(zoneId, zoneName, roleId, roleName, roleCTime, roleMTime, roleLevel, eventTypeInt, new ResultListener() {
                                    @Override
                                    public void onResult(Object resultObj) {
                                        final String result = (String) resultObj;
                                        // The result is compared with "true" and stored in a
                                        // local, but nothing else reads it.
                                        final boolean resultBool = result.equals("true") ? true : false;
                                    }
                                });
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                        .show();

                break;

            case R.id.logout:
                dorrevik.logout(this);
                break;
        }
    }



    /**
     * Builds one message object and hands it to the message helper as an unread list of size one,
     * so the new-message popup can be seen without a server push.
     */
    private void testNewMsgHint() {
        MsgContentTO msgContentTO = new MsgContentTO();
        msgContentTO.setMsgTypeId(131);
        msgContentTO.setMsgTitle("测试消息弹窗");
        msgContentTO.setMsgContent("测试消息内容测试消息内容测试消息内容测试消息内容测试消息内容测试消息内容测试消息内容测试消息内容");
        msgContentTO.setMediaUrl("http://www.baidu.com");
        msgContentTO.setObjId("hahaf");
        List<MsgContentTO> list = new ArrayList<MsgContentTO>();
        list.add(msgContentTO);
        MessageV2Helper.onReceivedUnreadMsgList(this, list);
    }

    private void dorrevikInfo() {
        if (dorrevik == null) {
            return;
        }
        dorrevik.getInfo(this, new CallbackListener<InnerUserInfo>() {

            @Override
            public void callback(int state, InnerUserInfo data) {

                // In this callback, state 2000 is handled as success and shows the user info, and
                // 2001 shows the error message from the same object; any other state is ignored.
                if (2000 == state) {
                    toast(data.toString());
                } else if(2001 == state) {
                    toast("onError:" + data.getMsg());
                }
            }
        });
    }


    private void dorrevikServerPayment(String orderNo) {
        if (dorrevik == null) {
            return;
        }
        // Null is rejected here, but an empty string is passed through to the SDK dialog.
        if (orderNo == null) {
            return;
        }
        dorrevik.openServerPaymentDialog(this, orderNo, new CallbackListener<String>() {


            @Override
            public void callback(int state, String data) {
                // Payment callbacks use three states: 2000 gives the order number, 2001 an error
                // text, 2002 a cancel text; any other state produces no toast.
                if (2000 == state) {
                    toast("成功支付回调->订单号：" + data);
                } else if (2001 == state) {
                    toast("失败支付回调->error:" + data);
                } else if (2002 == state) {
                    toast("取消支付回调->" + data);
                }
            }
        });
    }

    private void dorrevikPayment(float money) {
        if (dorrevik == null) {
            return;
        }
        // The order number and callback URL are both random ten-digit strings with a fixed suffix,
        // so each press creates a new order.
        String ext = "ext";
        String orderNo = getRandString();
        String cbUrl = getRandString();
        // The "0.00" pattern always gives two decimals, e.g. 0.01f becomes "0.01" and 0f becomes
        // "0.00"; this string, not the float, goes into the signature.
        String moneyString = new DecimalFormat("0.00").format(money);
        if (mLoginInfo != null) {
            // Arguments are positional: "222222" fills the umid parameter and the login umid fills
            // the token parameter, so the signed text is cbUrl|ext|money|222222|loginUmid|salt.
            String cpSign = getCpSign(cbUrl, ext, moneyString, "222222", mLoginInfo.getUmid());
            dorrevik.openPaymentDialog(this, money, "1", "测试商品", orderNo, cbUrl, ext, "2", "测试区服", "222222", "测试角色名", cpSign, new CallbackListener<String>() {

                @Override
                public void callback(int state, String data) {
                    if (2000 == state) {
                        toast("成功支付回调->订单号：" + data);
                    } else if (2001 == state) {
                        toast("失败支付回调->error:" + data);
                    } else if (2002 == state) {
                        toast("取消支付回调->" + data);
                    }
                }
            });
        }
    }

    /**
     * The sixteen lowercase hex digits, indexed by a nibble value from 0 to 15.
     */
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    private String getCpSign(String cbUrl, String ext, String money, String umid, String token) {
        String SALT = "CP_SIGN_KEY_PLACEHOLDER";
        // Fields are joined with "|" in this fixed order with the salt last; changing the order or
        // the separator changes the digest.
        String s = cbUrl + "|" + ext + "|" + money + "|" + umid + "|" + token + "|" + SALT;
        // true keeps the full 32-character hex digest rather than the middle 16.
        String cpSign = md5(s, true);

        return cpSign;
    }

    /**
     * MD5计算
     *
     * @param str        String
     * @param isTwoFifth true返回完整32位值，false返回中间16位
     * @return 十六进制MD5值
     */
    private String md5(String str, boolean isTwoFifth) {

        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        String result = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() with no argument uses the platform default charset, so the digest of
            // non-ASCII text depends on that charset.
            digest.update(str.getBytes());
            result = bytesToHex(digest.digest());
            if (!isTwoFifth) {
                // Characters 8 to 23 of the 32-character hex string are the middle 16 characters,
                // i.e. digest bytes 4 to 11.
                result = result.substring(8, 24);
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the stack trace is printed and "" is returned.
            e.printStackTrace();
        }

        return result;
    }

    private String bytesToHex(byte[] bytes) {
        // Each byte becomes two characters, so a 16-byte MD5 digest gives 32 characters.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a signed byte into 0 to 255; e.g. byte -85 becomes 171
            // (0xAB), then 171 >>> 4 = 10 gives 'a' and 171 & 0x0F = 11 gives 'b'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void dorrevikLogout() {
        if (dorrevik == null) {
            return;
        }
        // After a logout, this only opens the login dialog again; mLoginInfo keeps the previous
        // value until a new login succeeds.
        dorrevikLogin();
    }

    private void dorrevikLogin() {
        if (dorrevik == null) {
            return;
        }
        dorrevik.openLoginDialog(this, new CallbackListener<InnerLoginInfo>() {

            @Override
            public void callback(int state, InnerLoginInfo data) {
                // Success requires non-null data; a 2000 state with null data falls through to the
                // later branches and shows nothing.
                if (2000 == state && data != null) {
                    mLoginInfo = data;
                    String umid = data.getUmid();
                    String userName = data.getUserName();
                    String nickName = data.getNickName();
                    String memberToken = data.getToken();
                    toast("登录成功回调->"+ data.toString());
                    // Right after each successful login, a fixed demo role (zone "2", role
                    // "222222", level "22", event type 1) is submitted.
                    dorrevik.submitGameRoleData("2","测试区服","222222","测试角色名",1480747870001l,1480747870001l,"22",1,new ResultListener(){
                        @Override
                        public void onResult(Object resultObj) {
                            final String result = (String) resultObj;
                            final boolean resultBool = result.equals("true")?true:false;
                        }
                    });
                } else if (2001 == state && data != null) {
                    toast("登录失败回调->" + data.getMsg());
                } else if (2002 == state) {
                    toast("登录取消回调->");
                }
            }
        });
    }

    private boolean dorrevikExit() {
        if (dorrevik == null) {
            return false;
        }
         // The dialog result arrives asynchronously; true is returned at once, so the key press
         // counts as handled while the dialog is open.
         dorrevik.openExitDialog(this, new CallbackListener<String>() {

            @Override
            public void callback(int state, String data) {
                if (2000 == state) {
                    finish();
                } else if (2002 == state) {
                    toast("退出回调-> " + data);
                }
            }
        });
        return true;
    }


    private static String getRandString() {
        // The array only holds each digit before it is appended; the result is ten digits from 0
        // to 9 followed by a fixed suffix, e.g. "0381…" plus "测试".
        int[] array = new int[10];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // Math.random() is below 1, so 10 times it truncates to 0 to 9 and never 10.
            array[i] = (int) (10 * Math.random());
            sb.append(array[i]);
        }
        return sb.toString() + "测试";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (dorrevik != null) {
            // Forwarded only while the SDK exists, the same as the other lifecycle hooks.
            dorrevik.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
