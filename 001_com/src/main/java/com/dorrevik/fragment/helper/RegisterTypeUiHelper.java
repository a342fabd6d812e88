/*
 * Runs the register screen's row of third-party buttons and the link back to login. setupViews
 * loads the third-party login entries from DatabaseUtil and finds each button, and
 * updateThirdRegistUI then binds icons for supported entries and hides the buttons that have none.
 * Every click first moves the QR-code login helper to its invalid state and stops the fragment's
 * login service, then runs the chosen action inside fragment.tryLogin. The older QQ and Weibo
 * buttons go to the QQ helper or to an in-SDK web page, while the app-auth buttons go through
 * LoginByThird instances cached per type in loginByThirdMap.
 */
package com.dorrevik.fragment.helper;

import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.IntentBuilder;
import com.dorrevik.skin.SkinResUtil;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.FindEmulator;
import com.dorrevik.util.PadUtils;
import com.dorrevik.util.SchemeSygApp;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.util.List;
import java.util.Map;

/**
 * 注册方式选择管理类
 */
public class RegisterTypeUiHelper extends BaseUiHelper implements View.OnClickListener {
    public static final int REGISTER_TYPE_PHONE = 0;
    public static final int REGISTER_TYPE_EMAIL = 1;
    public static final int REGISTER_TYPE_NAME = 2;
    private TextView toLoginView;
    /**
     * Web login address taken from the supported type-4 entry in updateThirdRegistUI; it stays
     * null when there is none, and onClickWeiboLogin then does nothing.
     */
    private String mWeiBoLoginUrl;
    private List<ThirdLoginTO> mThirdLogins;
    private List<ThirdRegistTO> mThirdRegists;
    private NetworkImageView mQQRegView; // 注册界面QQ
    private NetworkImageView mWeiboRegView; // 注册界面微博
    private NetworkImageView mQQNewRegView; // 注册界面 通过第三方应用认证登录 QQ
    private NetworkImageView mWeiboNewRegView; // 注册界面 通过第三方应用认证登录 微博
    private NetworkImageView mWxRegView; // 注册界面 通过第三方应用认证登录 微信
    private NetworkImageView mQrRegView; // 注册界面二维码登录 平板或模拟器上展示

    /**
     * Keyed by the type string passed to getTokenFromApp ("qq", "wechat", "weibo"), so each
     * provider's LoginByThird is built once and reused on later clicks.
     */
    private Map<String, LoginByThird> loginByThirdMap = new ArrayMap<>(); // 各第三方认证登录工具类, 按类型缓存

    public RegisterTypeUiHelper(LoginFragment2 root, View rootView) {
        super(root, rootView);
    }

    @Override
    protected void setupViews() {
        mThirdRegists = DatabaseUtil.getInstance(mContext).getAllThirdRegists();
        mThirdLogins = DatabaseUtil.getInstance(mContext).getAllThirdLogins();
        mQQRegView = (NetworkImageView) rootView.findViewById(R.id.dcn_register_qq_iv);
        mQQRegView.setOnClickListener(this);
        mWeiboRegView = (NetworkImageView) rootView.findViewById(R.id.dcn_register_wb_iv);
        mWeiboRegView.setOnClickListener(this);
        mQQNewRegView = (NetworkImageView) rootView.findViewById(R.id.dcn_register_new_qq_iv);
        mQQNewRegView.setOnClickListener(this);
        mWeiboNewRegView = (NetworkImageView) rootView.findViewById(R.id.dcn_register_new_wb_iv);
        mWeiboNewRegView.setOnClickListener(this);
        mWxRegView = (NetworkImageView) rootView.findViewById(R.id.dcn_register_wx_iv);
        mWxRegView.setOnClickListener(this);
        mQrRegView = (NetworkImageView) rootView.findViewById(R.id.dcn_register_qrcode_iv);
        mQrRegView.setOnClickListener(this);

        toLoginView = (TextView) rootView.findViewById(R.id.dcn_back_to_login);
        toLoginView.setOnClickListener(this);

        // Skin mode 1 takes the white arrow icon; every other mode takes the gray one.
        if (SkinResUtil.getCurrentMode(mContext) == 1) {
            toLoginView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dcn_arrow_white, 0);
        } else {
            toLoginView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dcn_arrow_gray, 0);
        }
        updateThirdRegistUI(); // 更新第三方界面 认证
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This reset runs for every click, including the back-to-login link: the current QR
        // bitmap, when there is one, is copied into the invalid-state helper, the login service is
        // stopped, and the QR helper is switched to its invalid state.
        if (fragment.qrCodeLoginUiHelper.qrCodeBitmap != null) {
            fragment.qrCodeLoginUiHelper.qrCodeInvalidHelper.setImage(fragment.qrCodeLoginUiHelper.qrCodeBitmap);
        }
        fragment.stopLoginService();
        fragment.qrCodeLoginUiHelper.switchCodeState(fragment.qrCodeLoginUiHelper.qrCodeInvalidHelper);
        if (id == R.id.dcn_register_qq_iv) {
            StatUtil.logStatEvent(mContext, "C002");
            // Each third-party action is passed to tryLogin as a Runnable rather than run
            // directly, so the fragment decides whether and when it runs.
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    fragment.qqLoginUiHelper.login();
                }
            });
        } else if (id == R.id.dcn_register_wb_iv) {
            StatUtil.logStatEvent(mContext, "C003");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    onClickWeiboLogin();
                }
            });
        } else if (id == R.id.dcn_back_to_login) {
            // Back-to-login switches screens directly, without tryLogin or a stat event.
            fragment.switchView(fragment.commonLoginUiHelper);
        } else if (id == R.id.dcn_register_new_qq_iv) {
            StatUtil.logStatEvent(mContext, "C026");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    getTokenFromApp("qq");
                }
            });
        } else if (id == R.id.dcn_register_wx_iv) {
            StatUtil.logStatEvent(mContext, "C027");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    getTokenFromApp("wechat");
                }
            });
        } else if (id == R.id.dcn_register_new_wb_iv) {
            StatUtil.logStatEvent(mContext, "C028");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    getTokenFromApp("weibo");
                }
            });
        } else if (id == R.id.dcn_register_qrcode_iv) {
            StatUtil.logStatEvent(mContext, "C029");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    fragment.showQRCodeView();
                }
            });

        }
    }

    private void onClickWeiboLogin() {
        // Util.checkNet gates the launch; with no network the click ends here.
        if (!Util.checkNet(fragment.getActivity())) {
            return;
        }

        if (!TextUtils.isEmpty(mWeiBoLoginUrl)) {
            // Opens InnerSdkActivity with the web login link, position 10 and the full-screen
            // theme, started for result with request code 1003 on the fragment's activity, which
            // therefore receives the outcome.
            IntentBuilder builder = IntentBuilder.create(fragment.getActivity(), InnerSdkActivity.class);
            Intent intent = builder.intent();
            intent.putExtra("KEY_LINK", mWeiBoLoginUrl);
            intent.putExtra("KEY_POSITION", 10);
            intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
            builder.startActivityForResult(fragment.getActivity(), 1003);
        }
    }

    /**
     * 初始化 第三方按钮
     */
    private void updateThirdRegistUI() {
        // Each flag starts as GONE and becomes VISIBLE only when a supported entry of the matching
        // type is found. If several entries share a type, each supported one rebinds the icon, and
        // a later unsupported one does not undo an earlier VISIBLE. For example, a supported type
        // 3 entry and an unsupported type 7 entry leave the QQ button as laid out and hide the
        // WeChat button.
        int qqNewVisible = View.GONE;
        int qqVisible = View.GONE;
        int wxVisible = View.GONE;
        int weiboVisible = View.GONE;
        int qrVisible = View.GONE;
        int weiboNewVisible = View.GONE;
        for (int i = 0; i < mThirdLogins.size(); i++) {
            if (6 == mThirdLogins.get(i).getType()) { // 第三方应用认证的 QQ 登录方式
                if (mThirdLogins.get(i).isSupported()) {
                    BitmapBinder.bindNetImage(mContext, mQQNewRegView, mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_qq, false);
                    qqNewVisible = View.VISIBLE;
                }
            } else if (7 == mThirdLogins.get(i).getType()) { // 第三方应用认证的 微信 登录方式
                // The WeChat button also needs either the SchemeUtil mode to be off or
                // SchemeSygApp to report WeChat support; the app-auth Weibo button below is shown
                // only when that mode is off.
                if (mThirdLogins.get(i).isSupported()
                        && (!SchemeUtil.isSygMLSchemeMode(mContext) || SchemeSygApp.isSupportWechatLogin(mContext))) {
                    BitmapBinder.bindNetImage(mContext, mWxRegView, mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_wx, false);
                    wxVisible = View.VISIBLE;
                }
            } else if (8 == mThirdLogins.get(i).getType()) { // 第三方应用认证的 微博 登录方式
                if (mThirdLogins.get(i).isSupported() && !SchemeUtil.isSygMLSchemeMode(mContext)) {
                    BitmapBinder.bindNetImage(mContext, mWeiboNewRegView, mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_wb, false);
                    weiboNewVisible = View.VISIBLE;
                }
            } else if (3 == mThirdLogins.get(i).getType()) {
                if (mThirdLogins.get(i).isSupported()) {
                    BitmapBinder.bindNetImage(mContext, mQQRegView, mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_qq, false);
                    qqVisible = View.VISIBLE;
                }
            } else if (4 == mThirdLogins.get(i).getType()) {
                if (mThirdLogins.get(i).isSupported()) {
                    BitmapBinder.bindNetImage(mContext, mWeiboRegView, mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_wb, false);
                    mWeiBoLoginUrl = UriHelper.getWeiboLoginUrl(mThirdLogins.get(i).getUrl());
                    weiboVisible = View.VISIBLE;
                }
            } else if (5 == mThirdLogins.get(i).getType()) {
                if (mThirdLogins.get(i).isSupported()) {
                    BitmapBinder.bindNetImage(mContext, mQrRegView, mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_qrcode, false);
                    qrVisible = View.VISIBLE;
                }
            }
        }
        // These buttons are only ever hidden here, never set VISIBLE, so a shown button relies on
        // its visibility in the layout.
        if (qqVisible == View.GONE) {
            mQQRegView.setVisibility(View.GONE);
        }
        if (weiboVisible == View.GONE) {
            mWeiboRegView.setVisibility(View.GONE);
        }
        if (qqNewVisible == View.GONE) {
            mQQNewRegView.setVisibility(View.GONE);
        }
        if (wxVisible == View.GONE) {
            mWxRegView.setVisibility(View.GONE);
        }
        if (weiboNewVisible == View.GONE) {
            mWeiboNewRegView.setVisibility(View.GONE);
        }
        // The QR button is handled differently: it is set VISIBLE or GONE explicitly, and is shown
        // only on a tablet or emulator that also has a supported type-5 entry.
        if ((PadUtils.isPad(mContext) || FindEmulator.isEmulator(mContext)) && qrVisible != View.GONE) { // 二维码登录 只在平板或模拟器上展示
            mQrRegView.setVisibility(View.VISIBLE);
        } else {
            mQrRegView.setVisibility(View.GONE);
        }
    }

    /**
     * 第三方 认证登录
     *
     * @param type 第三方登录类型
     */
    private void getTokenFromApp(String type) {
        // Reuses the cached LoginByThird for this type, or creates and stores one on first use
        // with commonLoginUiHelper as its last argument; authorisation is then started on every
        // call.
        LoginByThird loginManager = loginByThirdMap.get(type);
        if (loginManager == null) {
            loginManager = new LoginByThird(fragment, this, type, fragment.commonLoginUiHelper);
            loginByThirdMap.put(type, loginManager);
        }
        loginManager.startAuth();
    }
}
