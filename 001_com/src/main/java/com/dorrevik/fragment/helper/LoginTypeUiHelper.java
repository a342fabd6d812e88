/*
 * Reads the third-party login and quick-registration lists from the database, binds an icon for
 * each supported login type and hides the icons that no entry enables. It also decides whether the
 * register link shows and which label it gets, centering the icon row whenever the link is hidden.
 * Every click first puts the fragment's QR code panel into its invalid state and stops the login
 * service. It then logs a stat event and hands the chosen login action to the fragment's tryLogin
 * as a Runnable. Token-based logins reuse one LoginByThird per method string, cached in
 * loginByThirdMap.
 */
package com.dorrevik.fragment.helper;

import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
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
import com.dorrevik.util.SchemeSygApp;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.util.List;
import java.util.Map;

/**
 * 登录方式选择帮助类 负责切换登录方式时候的界面局部变换
 */
public class LoginTypeUiHelper extends BaseUiHelper implements View.OnClickListener {
    /**
     * Method names like these serve as keys into loginByThirdMap and are handed to LoginByThird by
     * getTokenFromApp.
     */
    private static final String METHOD_SINA = "sina";
    private static final String METHOD_QQ = "qq";
    private static final String METHOD_WEIBO = "weibo";
    private static final String METHOD_WX = "wechat";
    /** 当前的登录界面类型：常规登录界面 **/
    public static final int LOGIN_TYPE_COMMON = 0;
    /** 当前的登录界面类型：QQ登录界面 **/
    private static final int LOGIN_TYPE_QQ = 1;
    /** 当前的登录界面类型：微博登录界面 **/
    private static final int LOGIN_TYPE_WEIBO = 2;
    /** 当前的登录界面类型：电话登录界面 **/
    public static final int LOGIN_TYPE_PHONE = 3;
    /** 当前的登录界面类型：新二维码登录界面 **/
    public static final int LOGIN_TYPE_NEW_QRCODE = 5;
    /** 微博登录网址 **/
    private String mWeiBoLoginUrl;
    /** QQ登录的图标 **/
    private NetworkImageView mQQLoginTypeView;
    /**
     * Type 4 binds the Weibo web-login icon, 5 the QR code icon, 6 the token-based QQ icon, 8 the
     * token-based Weibo icon and 7 the WeChat icon; type 3 binds mQQLoginTypeView.
     */
    private NetworkImageView mWBLoginTypeView;
    private NetworkImageView mQRCodeLoginTypeView;
    private NetworkImageView mQQLoginNewTypeView;
    private NetworkImageView mWBLoginNewTypeView;
    private NetworkImageView mWXLoginTypeView;
    /**
     * Label and visibility are set in updateThirdLoginUI; clicking it opens one of two register
     * views.
     */
    private TextView toRegisterView;
    /** 第三方登录列表 **/
    private List<ThirdLoginTO> mThirdLogins;
    /** 第三方快速注册列表 **/
    private List<ThirdRegistTO> mThirdRegists;
    /** 所有图标的布局 **/
    private LinearLayout mIconsLayout;

    /**
     * Filled lazily by getTokenFromApp and kept for the life of this helper, so repeated clicks on
     * the same icon reuse the same LoginByThird.
     */
    private Map<String, LoginByThird> loginByThirdMap = new ArrayMap<String, LoginByThird>();

    /**
     * @param fragment    LoginFragment
     * @param rootView    根布局
     */
    public LoginTypeUiHelper(LoginFragment2 fragment, View rootView) {
        // fragment, rootView and mContext used throughout come from BaseUiHelper.
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        // Both lists are read once here and cached; updateThirdLoginUI and onClick work from these
        // copies, and updateThirdLoginUI expects mThirdLogins to be non-null because it calls
        // size() on it directly.
        mThirdLogins = DatabaseUtil.getInstance(mContext).getAllThirdLogins();
        mThirdRegists = DatabaseUtil.getInstance(mContext).getAllThirdRegists();
        // This helper is the click listener for every icon and the register link; onClick tells
        // them apart by view id.
        mIconsLayout = (LinearLayout) rootView.findViewById(R.id.dcn_login_icons_layout);
        mWBLoginTypeView = (NetworkImageView) rootView.findViewById(R.id.dcn_login_wb_iv);
        mWBLoginTypeView.setOnClickListener(this);
        mWBLoginNewTypeView = (NetworkImageView) rootView.findViewById(R.id.dcn_login_new_wb_iv);
        mWBLoginNewTypeView.setOnClickListener(this);
        mQQLoginTypeView = (NetworkImageView) rootView.findViewById(R.id.dcn_login_qq_iv);
        mQQLoginTypeView.setOnClickListener(this);
        mQQLoginNewTypeView = (NetworkImageView) rootView.findViewById(R.id.dcn_login_new_qq_iv);
        mQQLoginNewTypeView.setOnClickListener(this);
        mWXLoginTypeView = (NetworkImageView) rootView.findViewById(R.id.dcn_login_wx_iv);
        mWXLoginTypeView.setOnClickListener(this);
        mQRCodeLoginTypeView = (NetworkImageView) rootView.findViewById(R.id.dcn_login_qrcode_iv);
        mQRCodeLoginTypeView.setOnClickListener(this);
        toRegisterView = (TextView) rootView.findViewById(R.id.dcn_go_to_register);
        toRegisterView.setOnClickListener(this);
        // Skin mode 1 gets the white arrow and any other mode the gray one, drawn on the right
        // side of the text.
        if (SkinResUtil.getCurrentMode(mContext) == 1) {
            toRegisterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dcn_arrow_white,
                    0);
        } else {
            toRegisterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dcn_arrow_gray,
                    0);
        }

        // Lays out the icons and register link as soon as the views are found.
        updateThirdLoginUI(LOGIN_TYPE_COMMON);
    }

    /**
     * True when registration offers anything besides type 1. Null or empty gives false, a single
     * entry of type 1 gives false, a single entry of type 2 gives true, and any list of two or
     * more entries gives true whatever their types, e.g. [1, 1].
     */
    public static boolean hasOtherRegist(List<ThirdRegistTO> thirdRegistTOs) {
        if (thirdRegistTOs == null || thirdRegistTOs.size() == 0) {
            return false;
        } else if (thirdRegistTOs.size() == 1) {
            return 1 != thirdRegistTOs.get(0).getType();
        }
        return true;
    }

    /**
     * Linear scan that returns on the first entry whose type matches; null or empty lists give
     * false. For types [1, 2] and type 2, it returns true on the second entry.
     */
    public static boolean hasRegisterType(List<ThirdRegistTO> thirdRegistTOs, int type) {
        if (thirdRegistTOs == null || thirdRegistTOs.size() == 0) {
            return false;
        } else {
            for (ThirdRegistTO regist : thirdRegistTOs) {
                if (regist.getType() == type) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 根据登录类型更新界面（主要是第三登录图标显示）
     * @param type 登录类型
     */
    private void updateThirdLoginUI(int type) {
        // Each flag records whether its icon was bound in the loop; any icon whose flag stays
        // false is hidden afterwards.
        boolean isQQShow = false;
        boolean isQQShowNew = false;
        boolean isWXShow = false;
        boolean isWBShow = false;
        boolean isWBShowNew = false;
        boolean isQRCodeShow = false;
        // 初始化第三方登录的图标
        for (int i = 0; i < mThirdLogins.size(); i++) {
            // Entries with isSupported false are skipped entirely. If two entries share a type,
            // the later one's picture wins because both bind to the same view.
            if (3 == mThirdLogins.get(i).getType()
                    && mThirdLogins.get(i).isSupported()) {
                BitmapBinder.bindNetImage(mContext, mQQLoginTypeView,
                        mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_qq, false);
                isQQShow = true;
            } else if (4 == mThirdLogins.get(i).getType()
                    && mThirdLogins.get(i).isSupported()) {
                BitmapBinder.bindNetImage(mContext, mWBLoginTypeView,
                        mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_wb, false);
                // Kept for onClickWeiboLogin; with no supported type 4 entry it stays unset and
                // that click does nothing.
                mWeiBoLoginUrl = UriHelper.getWeiboLoginUrl(mThirdLogins.get(i).getUrl());
                isWBShow = true;
            } else if (5 == mThirdLogins.get(i).getType()
                    && mThirdLogins.get(i).isSupported()) {
                BitmapBinder.bindNetImage(mContext, mQRCodeLoginTypeView,
                        mThirdLogins.get(i).getPicNormal(), R.drawable.dcn_login_type_qrcode, false);
                isQRCodeShow = true;
            } else if (6 == mThirdLogins.get(i).getType()
                    && mThirdLogins.get(i).isSupported()) {
                BitmapBinder.bindNetImage(mContext, mQQLoginNewTypeView, mThirdLogins.get(i).getPicNormal(),
                        R.drawable.dcn_login_type_qq, false);
                isQQShowNew = true;
            } else if (7 == mThirdLogins.get(i).getType()
                    && mThirdLogins.get(i).isSupported()) {
                // WeChat is shown outside the scheme mode, and inside it only when the app reports
                // WeChat login support.
                if (!SchemeUtil.isSygMLSchemeMode(mContext) || SchemeSygApp.isSupportWechatLogin(mContext)) {
                    BitmapBinder.bindNetImage(mContext, mWXLoginTypeView, mThirdLogins.get(i).getPicNormal(),
                            R.drawable.dcn_login_type_wx, false);
                    isWXShow = true;
                }
            } else if (8 == mThirdLogins.get(i).getType()
                    && mThirdLogins.get(i).isSupported()) {
                // The token-based Weibo icon appears only outside the scheme mode.
                if (!SchemeUtil.isSygMLSchemeMode(mContext)) {
                    BitmapBinder.bindNetImage(mContext, mWBLoginNewTypeView, mThirdLogins.get(i).getPicNormal(),
                            R.drawable.dcn_login_type_wb, false);
                    isWBShowNew = true;
                }
            }
        }
        if (!isQQShow) {
            mQQLoginTypeView.setVisibility(View.GONE);
        }
        if (!isQQShowNew) {
            mQQLoginNewTypeView.setVisibility(View.GONE);
        }
        if (!isWXShow) {
            mWXLoginTypeView.setVisibility(View.GONE);
        }
        if (!isWBShow) {
            mWBLoginTypeView.setVisibility(View.GONE);
        }
        if (!isWBShowNew) {
            mWBLoginNewTypeView.setVisibility(View.GONE);
        }
        // Only the QR icon is set visible explicitly; the others keep whatever visibility they
        // already had when their flag is true.
        if (isQRCodeShow) {
            mQRCodeLoginTypeView.setVisibility(View.VISIBLE);
        } else {
            mQRCodeLoginTypeView.setVisibility(View.GONE);
        }

        // Checked in order: emulator first, then scheme mode with auth login, then the
        // registration list. Only the last branch can show the link.
        if (FindEmulator.isEmulator(mContext)) {
            toRegisterView.setVisibility(View.GONE);
            mIconsLayout.setGravity(Gravity.CENTER);
        } else if (SchemeUtil.isSygMLSchemeMode(mContext) && SchemeSygApp.isSupportSygAuthLogin(mContext)) {
            toRegisterView.setVisibility(View.GONE);
            mIconsLayout.setGravity(Gravity.CENTER);
        } else {
            List<ThirdRegistTO> thirdRegistTOs = mThirdRegists;
            if (hasOtherRegist(thirdRegistTOs)) {
                toRegisterView.setVisibility(View.VISIBLE);
                // The same type 2 check decides the click target in onClick, so the label and the
                // destination match. Example: regists of types [1, 3] pass hasOtherRegist because
                // there are two entries, but lack type 2, so the label is email registration.
                if (hasRegisterType(thirdRegistTOs, 2)) {
                    toRegisterView.setText("快捷注册");
                } else {
                    toRegisterView.setText("邮箱注册");
                }
            } else {
                toRegisterView.setVisibility(View.GONE);
                mIconsLayout.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Runs before the id dispatch, so every click, including the register link, resets the QR
        // panel and stops the fragment's login service.
        if (fragment.qrCodeLoginUiHelper.qrCodeBitmap != null) {
            fragment.qrCodeLoginUiHelper.qrCodeInvalidHelper
                    .setImage(fragment.qrCodeLoginUiHelper.qrCodeBitmap);
        }
        fragment.stopLoginService();
        fragment.qrCodeLoginUiHelper
                .switchCodeState(fragment.qrCodeLoginUiHelper.qrCodeInvalidHelper);
        if (id == R.id.dcn_login_qq_iv) {// QQ登录方式
            StatUtil.logStatEvent(mContext, "C002");
            // The QQ action is not run here; it is passed to tryLogin as a Runnable.
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    fragment.qqLoginUiHelper.login();
                }
            });

        } else if (id == R.id.dcn_login_new_qq_iv) {
            StatUtil.logStatEvent(mContext, "C026");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    getTokenFromApp(METHOD_QQ);
                }
            });
        } else if (id == R.id.dcn_login_wx_iv) {
            // Unlike the other icons, WeChat logs its stat event after calling tryLogin.
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    getTokenFromApp(METHOD_WX);
                }
            });
            StatUtil.logStatEvent(mContext, "C027");
        } else if (id == R.id.dcn_login_qrcode_iv) {
            StatUtil.logStatEvent(mContext, "C029");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    fragment.showQRCodeView();
                }
            });
        } else if (id == R.id.dcn_login_wb_iv) {// 微博登录方式
            StatUtil.logStatEvent(mContext, "C003");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    onClickWeiboLogin();
                }
            });
        } else if (id == R.id.dcn_login_new_wb_iv) {
            StatUtil.logStatEvent(mContext, "C028");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    getTokenFromApp(METHOD_SINA);
                }
            });
        } else if (id == R.id.dcn_go_to_register) {
            // Type 2 sends the user to the name-based register view, matching the quick
            // registration label; otherwise the user goes to email registration.
            if (hasRegisterType(mThirdRegists, 2)) {
                StatUtil.logStatEvent(mContext, "C047");
                fragment.switchView(fragment.nameRegisterUiHelper);
            } else {
                StatUtil.logStatEvent(mContext, "C048");
                fragment.switchView(fragment.emailRegisterUiHelper);
            }
        }
    }

    private void onClickWeiboLogin() {
        // Returns silently when there is no network, and does nothing when no Weibo URL was saved.
        if (!Util.checkNet(fragment.getActivity())) {
            return;
        }
        if (!TextUtils.isEmpty(mWeiBoLoginUrl)) {
            IntentBuilder builder = IntentBuilder.create(fragment.getActivity(), InnerSdkActivity.class);
            Intent intent = builder.intent();
            intent.putExtra("KEY_LINK", mWeiBoLoginUrl);
            intent.putExtra("KEY_POSITION", 10);
            intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
            // Opens the Weibo URL inside InnerSdkActivity with position 10 and a full-screen
            // theme. 1003 is the request code the result comes back with.
            builder.startActivityForResult(fragment.getActivity(), 1003);
        }
    }

    /**
     * Public entry to rerun the icon and register-link refresh; the type is passed straight
     * through.
     */
    public void setCurrentLoginType(int type) {
        updateThirdLoginUI(type);
    }

    private void getTokenFromApp(final String method) {
        // The first call for a method builds a LoginByThird from the fragment, this helper, the
        // method and the common login helper. Later calls reuse it before startAuth runs.
        LoginByThird loginByThird = loginByThirdMap.get(method);
        if (loginByThird == null) {
            loginByThird = new LoginByThird(fragment, this, method, fragment.commonLoginUiHelper);
            loginByThirdMap.put(method, loginByThird);
        }
        loginByThird.startAuth();
    }
}
