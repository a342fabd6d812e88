/*
 * Keeps one shared instance that connects a game to the Dorrevik SDK and to a backend reached
 * through ControlModel. Login runs in this order: doLeLogin opens the Dorrevik login dialog,
 * toVerify has the server check the returned token and umid, and reportLogin fetches the uid and
 * openId, hands them to YDCallBack and stores them locally. Payment runs pay, then getPayOrderId
 * (the server creates the order and its sign), then payDang (the Dorrevik payment dialog). The
 * instance fields hold the session state that these asynchronous steps share. initSDK must run
 * first, because later calls dereference activity, mYDCallBack and dorrevik.
 */
package com.bravitor.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.impl.LogoutListener;
import com.dorrevik.impl.ResultListener;
import com.u8.control.ControlModel;
import com.u8.control.MutilChannelPackageUtils;
import com.u8.control.PackageUtils;
import com.u8.control.PreferenceUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;
import com.bravitor.account.util.UserInfoUtils;
import com.bravitor.account.util.security.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游点 SDK
 */
public class BraviTorSDK {
    /**
     * Set by initSDK. It is the context for requests, dialogs and preference files, and exitDangle
     * finishes it.
     */
    private Activity activity;
    /**
     * Created on the first getInstance call and then reused, so every caller shares the same
     * session fields.
     */
    private static BraviTorSDK instance = null;


    /**
     * Receives login, pay and switch-account results as strings. Callbacks dereference it without
     * a null check, so initSDK must set it before login or pay.
     */
    public YDCallBack mYDCallBack;
    /**
     * 派发url
     */
    private String notifyUrl = "";
    /**
     * Set only by a successful reportLogin. Until then it stays empty in order requests, role
     * reports and the ext built by getExtInfo.
     */
    private String ydUid = "";
    private String ydUserName = "";
    private String ydOpenId = "";
    /**
     * JSON text built from package data. getExtInfo rebuilds it if it is empty and reads from it
     * without changing it.
     */
    public String extInfo;
    /**
     * 自定义字段
     */
    private String reservedParams = "";
    /**
     * 订单号
     */
    private String dangOrderId = "";
    /**
     * 当乐用户id
     */
    private String dangUserId = "";
    /**
     * 当乐用户名
     */
    private String dangUserName = "";
    /**
     * 游戏订单号
     */
    private String cpOrderId = "";
    /**
     * Stored by pay. payDang passes cpProductName to the payment dialog twice, once as the name
     * and once as the description.
     */
    private String cpProductNo = "";
    private String cpProductName = "";
    /**
     * 当乐SDK接口类
     */
    private Dorrevik dorrevik = null;
    /**
     * 价格，单价是分
     */
    private int cpPrice = 0;
    /**
     * 游戏区ID
     */
    private String zoneId = "2";
    /**
     * 游戏区名
     */
    private String zoneName = "测试区服";
    /**
     * 游戏角色ID
     */
    private String roleId = "aa";
    /**
     * 游戏角色名
     */
    private String roleName = "测试角色名";
    public Handler handler = null;

    /**
     * The private constructor means instances come only from getInstance.
     */
    private BraviTorSDK() {
    }

    /**
     * 获取单例引用
     *
     * @return
     */
    public static BraviTorSDK getInstance() {
        if (instance == null) {
            instance = new BraviTorSDK();
        }

        return instance;
    }

    /**
     * 游戏SDK初始化，有些初始化数据已经在Application初始化了，
     * 如需要对此在此进行了调整，亦可以，涉及修改地方有
     * onCreate
     * attachBaseContext
     *
     * @param mactivity
     * @param ydCallBack
     */
    public void initSDK(Activity mactivity, YDCallBack ydCallBack) {
        // The activity and callback are stored before anything else, because deviceActive and
        // getExtInfo read them.
        this.activity = mactivity;
        this.mYDCallBack = ydCallBack;
        this.extInfo = PackageUtils.buildExt(this.activity);
        // Preferences must be initialised before the activation flag is read on the next line.
        PreferenceUtils.initPreferenceUtils(this.activity);
        // Activation is requested only while the flag is false. The flag is set only in onSuccess,
        // so a failed attempt is retried on the next initSDK.
        if (!PreferenceUtils.getPrefBoolean("is_device_active", false)) {
            deviceActive();//激活接口
        }
        dorrevik = Dorrevik.getInstance();
        dorrevik.showDorrevikIconAfterLogined(true);
        dorrevik.setInitLocation(1);
        // A logout inside the Dorrevik SDK reaches the game as an account switch. Logout errors
        // are ignored.
        dorrevik.setLogoutListener(new LogoutListener() {

            @Override
            public void onLogoutSuccess() {
                mYDCallBack.onSwitchAccount();
            }

            @Override
            public void onLogoutError(String error) {
            }
        });
    }

    /**
     * Sends the one-time device activation: appID, an empty JSON body, the ext info and a sign
     * computed over the unencoded values.
     */
    private void deviceActive() {
        String appId = YDAccount.ydAppId;
        String json = "{}";//choose params
        String ext = getExtInfo(activity);
        String openKey = YDAccount.ydOpenKey;
        String sign = SignUtils.getSign(appId, json, ext, openKey);
        // Only json, ext and sign are URL-encoded, after the sign has already been computed from
        // their raw forms.
        HashMap<String, String> params = new HashMap();//params must be encode
        try {
            params.put("appID", appId);
            params.put("json", URLEncoder.encode(json, "UTF-8"));
            params.put("ext", URLEncoder.encode(ext, "UTF-8"));
            params.put("sign", URLEncoder.encode(sign, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_DEVICE_ACTIVE, PackageUtils.mapToString(params), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                PreferenceUtils.setPrefBoolean("is_device_active", true);
                Log.e("hz", "content:" + content);
            }

            @Override
            public void onFail(String error) {
            }
        });
    }


    /**
     * 支付
     *
     * @param orderId
     * @param orderName
     * @param userId
     * @param productNo
     * @param price
     * @param reParams
     */
    public void pay(String orderId, String orderName, String userId, String productNo, int price, String reParams) {
        // The order details go into fields because payDang runs later, inside the server callback,
        // and reads them from there.
        cpOrderId = orderId;
        this.cpPrice = price;
        this.cpProductNo = productNo;
        this.reservedParams = reParams;
        this.cpProductName = orderName;
        getPayOrderId(orderId, productNo, cpPrice, reservedParams);
    }

    /**
     * 调用游点服务器生成订单id
     *
     * @param orderId
     * @param productNo
     * @param cpPrice
     * @param reParams
     */
    private void getPayOrderId(String orderId, String productNo, int cpPrice, String reParams) {
        // Builds the order body for the server. Its orderNo is the game's own order id, and the
        // server returns its own orderNo for the payment dialog.
        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("orderNo", orderId);//游戏服---订单号唯一--回调时回传对应数据
            // dangUserId and dangUserName are set by a successful login. If pay is called before
            // login, both are empty strings.
            jsonContent.put("openUserId", dangUserId);//用户openId
            jsonContent.put("nickName", dangUserName);//游戏昵称
            jsonContent.put("productNo", productNo);//商品id
            jsonContent.put("appCode", SdkConfig.APP_ID);//游E上申请的
            // The amount is sent as a string in fen: a price of 600 becomes "600".
            jsonContent.put("amount", cpPrice + "");//分，示例1
            jsonContent.put("simpleCode", SdkConfig.CHANNEL);//渠道代码
            jsonContent.put("uid", ydUid);//登录返回的uid
            jsonContent.put("reservedParams", reParams);//一个字符串（可为空），支付成功后返回
            // This first puts the roleId field, which is set by submitUserInfor or is the default
            // "aa". The role_info preference saved by onEventCreateRole overrides it when that
            // preference has a roleid.
            jsonContent.put("roleId", roleId);//游戏角色ID
            String role_info = PreferenceUtils.getPrefString("role_info", "");
            if (!TextUtils.isEmpty(role_info)) {
                JSONObject role_json = new JSONObject(role_info);
                if (role_json.has("zoneid")) {
                    // zoneId is added only from the saved role_info, never from the zoneId field.
                    // Without that preference the body has no zoneId.
                    jsonContent.put("zoneId", role_json.getInt("zoneid"));
                    Log.e("hz", "submitOrder zoneId:" + role_json.getInt("zoneid"));
                }
                if (role_json.has("roleid")) {
                    jsonContent.put("roleId", role_json.getString("roleid"));
                    Log.e("hz", "submitOrder roleId:" + role_json.getString("roleid"));
                }
            }
        } catch (JSONException e) {
            // On a JSON error the request is still sent, carrying whatever keys were added before
            // the failure.
            e.printStackTrace();
        }
        String ext = getExtInfo(activity);
        String json = jsonContent.toString();// params
        final HashMap<String, String> params = new HashMap();
        try {
            params.put("appID", YDAccount.ydAppId);
            params.put("json", URLEncoder.encode(json, "UTF-8"));
            params.put("ext", URLEncoder.encode(ext, "UTF-8"));
            // The sign covers the raw json and ext strings, and the encoded forms are what gets
            // sent.
            params.put("sign", URLEncoder.encode(SignUtils.getSign(YDAccount.ydAppId, json, ext, YDAccount.ydOpenKey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GETORDER, PackageUtils.mapToString(params), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz", "content:" + content);
                try {
                    JSONObject contentObj = new JSONObject(content);
                    // The response must contain orderNo, notifyUrl and orderData.sign. If any is
                    // missing, the catch reports code 2001 and no dialog opens.
                    dangOrderId = contentObj.getString("orderNo");
                    notifyUrl = contentObj.getString("notifyUrl");
                    JSONObject orderDataObj = contentObj.getJSONObject("orderData");
                    String sign = orderDataObj.getString("sign");
                    payDang(sign);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mYDCallBack.onPayResult(result(2001, e.getMessage()));
                }
            }

            @Override
            public void onFail(String error) {
                Log.e("hz", "getRequest onFail:" + error);
                mYDCallBack.onPayResult(result(2001, error));
            }
        });
    }

    /**
     * 调用当乐支付
     *
     * @param sign
     */
    private void payDang(String sign) {
        //***********dang 代码**********
        String productId_dl = "1";//当乐那边
        //游戏服务器提供字段
        String signData = SdkConfig.APP_ID;
        String cpSign = sign;
        // The price is converted from fen to yuan as a float, so 600 becomes 6.0. Zone and role
        // values come from the last submitUserInfor call, or from the defaults.
        this.dorrevik.openPaymentDialog(this.activity, (cpPrice / 100f), productId_dl, cpProductName, cpProductName, dangOrderId, signData, zoneId, zoneName, roleId, roleName, cpSign, new CallbackListener<String>() {

            @Override
            public void callback(int responseCode, String data) {
                // The Dorrevik response code and data go to the game unchanged, wrapped by
                // result().
                mYDCallBack.onPayResult(result(responseCode, data));
            }
        });
        //***********dang 代码**********
    }

    /**
     * 提交用户信息--游戏币数量等的游戏角色信息
     *
     * @param userExtraData
     */
    public void submitUserInfor(String userExtraData) {
        //***********dang 代码**********
        long logTime = 1480747870001l;
        // Both timestamps reuse the fixed logTime value rather than the real creation and
        // level-change times.
        long roleCTime = logTime;//玩家角色创建时间，时间戳，长度13,单位毫秒 选填
        long roleLevelMTime = logTime;//玩家等级变化时间，时间戳，长度13,单位毫秒  选填
        String roleLevel = "22";//玩家角色等级
        // Stays 1 unless the input's type says otherwise.
        int dataType = 1;//1:notifyZone 2:createrole 3:levelup
        try {
            // All six keys are required. If one is missing, the method returns without submitting,
            // but fields assigned before the failing key keep their new values. For example, with
            // rolelevel missing, the zone and role fields are already updated for later payments.
            JSONObject contentObj = new JSONObject(userExtraData);
            zoneId = contentObj.getString("zoneid");//游戏服id
            zoneName = contentObj.getString("zonename");//游戏服名称
            roleName = contentObj.getString("rolename");//玩家角色名称
            roleId = contentObj.getString("roleid");//玩家角色id
            roleLevel = contentObj.getString("rolelevel");//玩家角色等级
            String type_status = contentObj.getString("type");
            // "1" gives 1 and "2" gives 2. Any other string, including "3", gives 3.
            if (type_status.equals("1")) {
                dataType = 1;
                Log.e("hz", "notifyZone");
            } else if (type_status.equals("2")) {
                dataType = 2;
                Log.e("hz", "createRole");
            } else {
                dataType = 3;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        dorrevik.submitGameRoleData(
                zoneId,//游戏服id
                zoneName,//游戏服名称
                roleId,//玩家角色id
                roleName,//玩家角色名称
                roleCTime,//玩家角色创建时间
                roleLevelMTime,//玩家等级变化时间
                roleLevel,//玩家角色等级
                dataType,//1:notifyZone 2:createrole 3:levelup
                new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        Log.e("hz", "submitGameRoleData ;" + result);
                        // The result is cast to String, so the listener assumes the Dorrevik SDK
                        // reports a string. A log line is its only effect.
                        if (((String) result).equals("true")) {
                            Log.e("hz", "submitGameRoleData success");
                        }
                    }
                }
        );

        //***********dang 代码**********
    }

    /**
     * 登出
     */
    public void loginout() {
        // Tells the game to switch accounts without calling the Dorrevik SDK.
        this.mYDCallBack.onSwitchAccount();
    }

    /**
     * 登录
     */
    public void login() {
        doLeLogin();
    }

    /**
     * 当乐登录
     */
    private void doLeLogin() {
        // The login dialog's result arrives asynchronously. Only the success branch moves on to
        // server verification.
        dorrevik.openLoginDialog(activity, new CallbackListener<InnerLoginInfo>() {

            @Override
            public void callback(int responseCode, InnerLoginInfo data) {
                // 2000: 登录成功
                if (responseCode == 2000 && data != null) {
                    /**SDK执行了登录操作， CP需要验证umid和token，openID需要调用SDK接口获取*/
                    dangUserId = data.getUmid();
                    // These become the openUserId and nickName used later by reportLogin and
                    // getPayOrderId.
                    dangUserName = data.getUserName();
                    Log.e("hz", "toVerify ;" + data.toString());
                    String token = data.getToken();
                    toVerify(token);
                } else {
                    mYDCallBack.onLoginResult(result(responseCode, data == null ? "" : data.getMsg()));
                }
            }
        });
    }

    /**
     * Sends the token, the umid and the app code for server-side checking. The sign is computed
     * over the unencoded query string and appended as &sign=.
     */
    private void toVerify(String token) {
        String content = "";
        HashMap<String, String> params_dl = new HashMap();// params
        try {
            params_dl.put("token", token);
            params_dl.put("umid", dangUserId);
            params_dl.put("appCode", SdkConfig.APP_ID);
            String sign = SignUtils.getSign16(PackageUtils.mapToString(params_dl),YDAccount.ydOpenKey);
            // The one-argument URLEncoder.encode uses the platform default charset, not an
            // explicit UTF-8.
            sign = URLEncoder.encode(sign);
            content = PackageUtils.mapToString(params_dl) + "&sign=" + sign;// params
            Log.e("hz", "toVerify ;" + content);
        } catch (Exception e) {
            // If signing throws, content may still be empty, yet the request below is sent anyway.
            e.printStackTrace();
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_VERIFY, content, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz", "content:" + content);
                // Any successful response moves on to reportLogin. The body is parsed afterwards,
                // and its values are not checked.
                reportLogin();
                try {
                    JSONObject contentObj = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // On failure the game gets the raw error string, not the code/msg JSON built by
                // result().
                mYDCallBack.onLoginResult(error);
            }
        });
    }

    /**
     * 上报用户信息
     */
    private void reportLogin() {
        // Reports the logged-in Dorrevik user to the server, which answers with the uid, openId
        // and other account fields.
        String content = "";
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("appID", YDAccount.ydAppId);
            params.put("ext", getExtInfo(activity));
            // nickName is URL-encoded here, before the sign is computed, so the sign covers the
            // once-encoded value.
            params.put("nickName", URLEncoder.encode(dangUserName, "UTF-8"));//玩家角色昵称
            params.put("simpleCode", SdkConfig.CHANNEL);//渠道标识  ----游E上分配
            params.put("openUserId", dangUserId);//渠道用户id
            params.put("channelId", MutilChannelPackageUtils.getChannelFromMeta());//渠道编号
            String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params),YDAccount.ydOpenKey));
            // The already-encoded nickName is encoded again. For example, "a b" is signed as "a+b"
            // but sent as "a%2Bb".
            String neckname = (URLEncoder.encode(params.get("nickName").toString(), "UTF-8"));
            params.put("nickName", neckname);//玩家角色昵称
            content = PackageUtils.mapToString(params) + "&sign=" + sign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent through toLogin rather than getRequest, the call every other request here uses.
        ControlModel.getInstance().toLogin(SdkConfig.ACTIONG_REPORTLOGIN, content, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz", "content:" + content);
                try {
                    JSONObject contentObj = new JSONObject(content);
                    // All seven keys are read with getString, so each must be present. If one is
                    // missing, the exception is only logged and no login result reaches the game.
                    ydUid = contentObj.getString("uid");
                    ydUserName = contentObj.getString("userName");
                    ydOpenId = contentObj.getString("openId");
                    String authState = contentObj.getString("authState");
                    String birthday = contentObj.getString("birthday");
                    String age = contentObj.getString("age");
                    String token = contentObj.getString("token");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", ydUid);
                    // The server's userName is passed to the game under the key "key".
                    jsonObject.put("key", ydUserName);
                    jsonObject.put("openId", ydOpenId);
                    jsonObject.put("authState", authState);
                    jsonObject.put("birthday", birthday);
                    jsonObject.put("age", age);
                    jsonObject.put("token", token);
                    // The game is notified before the account is saved locally.
                    mYDCallBack.onLoginResult(jsonObject.toString());
                    saveUserInfoInLogin(contentObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                try {
                    // The error is expected to be JSON with statusCode and message, and the toast
                    // appears only when that parse succeeds. The game receives the raw error
                    // string either way.
                    JSONObject error_json = new JSONObject(error);
                    int statusCode = error_json.getInt("statusCode");
                    String message = error_json.getString("message");
                    Toast.makeText(activity, "登录异常 错误码:" + statusCode + "  错误信息:" + message, Toast.LENGTH_LONG).show();
                    mYDCallBack.onLoginResult(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mYDCallBack.onLoginResult(error);
                }
            }
        });

    }

    /** {"code": 2000 ok / 2001 fail / 2002 cancel, "msg": ...}: a channel result as the game receives it. */
    private static String result(int code, String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Each call returns new JSON text made from extInfo plus the current ydUid and channelId, so
     * the uid is empty until reportLogin succeeds. If extInfo is not valid JSON, it is returned as
     * is, without uid or channelId.
     */
    public String getExtInfo(Context ctx) {
        String channelId = SdkConfig.CHANNEL;
        if (TextUtils.isEmpty(extInfo)) {
            extInfo = PackageUtils.buildExt(ctx);
        }
        try {
            JSONObject extobj = new JSONObject(extInfo);
            extobj.put("uid", ydUid);            //注意key和value是String类型
            extobj.put("channelId", channelId);
            Log.e("hz", "channelId = " + channelId);
            return extobj.toString();
        } catch (JSONException e) {
            Log.e("hz", "getExtInfo parse ext info error!");
            return extInfo;
        }
    }

    //***********dang code**********
    /**
     * Activity onPause 生命周期
     */
    public void onPause(Activity activity) {
        // After onDestroy sets dorrevik to null, these lifecycle calls do nothing.
        if (dorrevik != null) {
            dorrevik.pause();
        }
    }

    /**
     * Activity onResume 生命周期
     */
    public void onResume(Activity activity) {
        if (dorrevik != null) {
            // Resumes with the activity stored by initSDK rather than the activity passed in.
            dorrevik.resume(this.activity);
        }
    }

    /**
     * Activity onDestroy 生命周期
     */
    public void onDestroy() {
        if (dorrevik != null) {
            dorrevik.destroy();
            // Clearing the reference turns later lifecycle and exit calls into no-ops until
            // initSDK assigns it again.
            dorrevik = null;
        }
    }

    public void exitDangle() {
        if (dorrevik != null) {
            dorrevik.openExitDialog(this.activity, new CallbackListener<String>() {
                public void callback(int responseCode, String data) {
                    // Only code 2000 finishes the activity and ends the process. Any other code
                    // leaves the game running.
                    if (2000 == responseCode) {
                        activity.finish();
                        System.exit(0);
                    }
                }
            });
        }
    }
    //***********dang code**********


    private void saveUserInfoInLogin(JSONObject contentObj) {
        try {
            // optString yields an empty string for a missing key, so none of these reads throws.
            String userName = contentObj.optString("userName");
            String token = contentObj.optString("token");
            String uid = contentObj.optString("uid");
            String openID = contentObj.optString("openId");
            String caller = "quickRegist";
            String userInfoStr = com.bravitor.account.util.
                    PreferenceUtils.getPrefString("account_password", "{}");
            JSONObject userListJson = new JSONObject(userInfoStr);
            JSONObject userInfoJson = userListJson.optJSONObject(uid);
            // Keeps the last six characters of userName: "player123456" gives "123456". Names
            // shorter than six characters are kept whole, because of Math.max(0, ...).
            String passwd = userName.substring(Math.max(0, userName.length() - 6));

            long nowTime = System.currentTimeMillis();

            // A uid with no stored entry gets a new record with default tel, isQR and caller
            // values.
            if (userInfoJson == null) {
                /**
                 * 之前没有登录过账号
                 */
                userInfoJson = new JSONObject();
                userInfoJson.put("passwd", MD5Utils.md5(passwd));
                userInfoJson.put("tel", "");
                userInfoJson.put("token", token);
                userInfoJson.put("userName", userName);
                userInfoJson.put("uid", uid);
                userInfoJson.put("loginTime", nowTime);
                userInfoJson.put("isQR", 1);
                userInfoJson.put("caller", caller);

                userListJson.put(uid, userInfoJson);

                PreferenceUtils.setPrefString("cur_account", userInfoJson.toString());
                // The record is stored both as the current account and under its uid in the
                // account_password map.
                PreferenceUtils.setPrefJsonNoWriteOver("account_password", uid, userInfoJson);
            } else {
                /**
                 * 之前已经登录过账号
                 */
                userInfoJson.put("userName", userName);
                // For a known uid, only userName, token and loginTime are refreshed. passwd, tel,
                // isQR and caller keep their stored values.
                userInfoJson.put("token", token);
                userInfoJson.put("loginTime", nowTime);

                userListJson.put(uid, userInfoJson);

                PreferenceUtils.setPrefString("cur_account", userInfoJson.toString());
                PreferenceUtils.setPrefJsonNoWriteOver("account_password", uid, userInfoJson);
            }
            // Writes the whole updated account map, not just this user, to the file given by
            // UserInfoUtils under the "y_uid" name.
            UserInfoUtils.writeTxtToFile(userListJson.toString(), UserInfoUtils.getUserInfoPath(this.activity),
                    "y_uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onEventCreateRole(String roleinfo) {
        // The raw text is saved first, so getPayOrderId can read zoneid and roleid even when the
        // type is unknown or parsing fails below.
        PreferenceUtils.setPrefString("role_info", roleinfo);
        try {
            JSONObject contentObj = new JSONObject(roleinfo);
            int actiontype = 1;//	int	Y	角色行为类型，枚举：0-进入游戏，1-创建角色，2-角色升级
            String type = contentObj.getString("type");
            // Accepts both named types and the numeric types "1" to "3": "1" maps to 0, "2" to 1
            // and "3" to 2. Any other type returns after the preference has been saved.
            if (type.equals("createRole")) {
                actiontype = 1;
            } else if (type.equals("enterServer")) {
                actiontype = 0;
            } else if (type.equals("levelUp")) {
                actiontype = 2;
            //************DANG 类型适配*****************
            } else if (type.equals("1")) {
                actiontype = 0;//notifyzone 对应上报此类型的type值：1 --> notifyZone
            } else if (type.equals("2")) {
                actiontype = 1;//createrole 对应上报此类型的type值：2 --> createRole
            } else if (type.equals("3")) {
                actiontype = 2;//levelup 对应type值：3 --> levelUp
                //************DANG 类型适配*****************
            } else {    //type == other  infor type
                return;
            }

            int gender = 0;//0:未知  1-男，2-女
            String gendertype = contentObj.getString("gender");
            // Only these two exact strings set a gender. Any other value stays 0.
            if (gendertype.equals("男")) {
                gender = 1;
            } else if (gendertype.equals("女")) {
                gender = 2;
            }
            String appId = YDAccount.ydAppId;//	string	Y	应用编号，header中传递过来（在后台系统建立应用时获得）
            String openKey = YDAccount.ydOpenKey;//	string	Y	应用私钥，header中传递过来（在后台系统建立应用时获得）

            HashMap<String, Object> params = new HashMap<>();
            params.put("actionType", actiontype);
            params.put("appID", appId);
            params.put("openId", ydOpenId);
            params.put("uid", ydUid);
            // getInt and getLong require the keys to be present and numeric. A failure lands in
            // the outer catch, and no report is sent.
            params.put("zoneId", contentObj.getInt("zoneid"));
            params.put("zoneName", contentObj.getString("zonename"));
            params.put("roleId", contentObj.getString("roleid"));
            params.put("roleName", contentObj.getString("rolename"));
            params.put("roleLevel", contentObj.getInt("rolelevel"));
            params.put("vipLevel", contentObj.getInt("vip"));
            params.put("gender", gender);
            params.put("powerValue", contentObj.getLong("power"));


            // The timestamp comes from rolecreatetime when present. Otherwise the current time is
            // used, and only for actiontype 1.
            if (contentObj.has("rolecreatetime")) {
                params.put("createRoleTimestamp", contentObj.getLong("rolecreatetime"));
            } else {
                if (actiontype == 1)
                    params.put("createRoleTimestamp", System.currentTimeMillis());
            }
            // channelId is the two channel values, read from metadata, joined as one string.
            params.put("channelId", MutilChannelPackageUtils.getChannelFromMeta() + MutilChannelPackageUtils.getChannelFromMeta(activity));
            params.put("ext", getExtInfo(this.activity));
            //******************Yd sec**********************************
            String sign=URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params),YDAccount.ydOpenKey));
            params.put("zoneName", URLEncoder.encode(params.get("zoneName").toString(),"UTF-8"));
            params.put("roleName", URLEncoder.encode(params.get("roleName").toString(),"UTF-8"));
            Log.e("hz", "CREATE_ROLE:" + PackageUtils.mapToString(params));
            ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_CREATE_ROLE,PackageUtils.mapToString(params)+"&sign="+sign,  new RequestCallback() {
                @Override
                public void onSuccess(String content) {
                    Log.e("hz", "content:" + content);
                }
                @Override
                public void onFail(String error) {
                }
            });
        //******************Yd sec**********************************
        } catch (Exception e) {
            // Catches every exception from parsing, encoding and signing. All of them lead to this
            // one log line, and nothing is reported to the game.
            Log.e("hz", "createRole error!");
        }
    }
}
