package com.dorrevik.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.plugin.EventLoggerPluginManager;
import com.dorrevik.promotion.PromotionEventManager;
import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.android.volley.Request;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AccountRemarkTO;
import com.dorrevik.data.to.SubAccountTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.LoggingDialog;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.helper.AntiAddictionHelper;
import com.dorrevik.fragment.helper.BaseUiHelper;
import com.dorrevik.fragment.helper.CommonLoginUiHelper;
import com.dorrevik.fragment.helper.DeviceProtectUiHelper;
import com.dorrevik.fragment.helper.EmailRegisterUiHelper;
import com.dorrevik.fragment.helper.LoginBannedUiHelper;
import com.dorrevik.fragment.helper.LoginTypeUiHelper;
import com.dorrevik.fragment.helper.NameRegisterUiHelper;
import com.dorrevik.fragment.helper.PhoneLoginUiHelper;
import com.dorrevik.fragment.helper.QQLoginUiHelper;
import com.dorrevik.fragment.helper.QrCodeLoginUiHelper;
import com.dorrevik.fragment.helper.RealNameVerifyUiHelper;
import com.dorrevik.fragment.helper.RegisterTypeUiHelper;
import com.dorrevik.fragment.helper.SubAccountUiHelper;
import com.dorrevik.fragment.helper.SygAuthLoginUiHelper;
import com.dorrevik.fragment.helper.SygSwitchLoginUiHelper;
import com.dorrevik.fragment.helper.WeiboLoginUiHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.service.PollingQRCodeLoginService;
import com.dorrevik.service.PollingService;
import com.dorrevik.skin.SkinResUtil;
import com.dorrevik.util.AccountUmid;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.PollingUtils;
import com.dorrevik.util.SchemeSygApp;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.CloseTestDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login dialog. It holds the login and register views (the *UiHelper classes), shows one of
 * them at a time in its content area, and finishes a login: sub-account choice, anti-addiction
 * check, saving the user and telling the game through ConstantsListener.sLoginListener (2000 with
 * the user, 2002 when the dialog closes without a login).
 */
public class LoginFragment2 extends BaseFragment implements View.OnClickListener {

    /** Set once a login has finished; Util.isLogined reads it together with the stored user. */
    public static boolean sIsLogined = false;
    /** Remarks (remark, last zone) of the saved accounts, keyed by mid. */
    public static final Map<Long, AccountRemarkTO> USER_MARK = new HashMap<Long, AccountRemarkTO>();
    /** True while the dark skin is in use; the input underlines pick their colour from it. */
    public static boolean isUsedDarkTheme = false;
    /** Network retries of the running login or register request, shared by the views. */
    public static int sHttpReqCount = 0;

    private static final String ACTION_REFRESH_USER_MARK = "com.dorrevik.action.refresh_user_mark";
    private static final String ACTION_QRCODE_LOGIN_SERVICE = "action.dorrevik.polling.qrcode.login.service";
    private static final String ACTION_POLLING_SERVICE = "action.dorrevik.polling.service";
    private static final int REQUEST_CODE_WEIBO_LOGIN = 1003;
    /** Time the "logging in" sheet stays up, during which the login can still be cancelled. */
    private static final long LOGIN_RESULT_DELAY = 2000;

    private static LoginFragment2 sCurrent;

    public CommonLoginUiHelper commonLoginUiHelper;
    public PhoneLoginUiHelper phoneLoginUiHelper;
    public LoginTypeUiHelper loginTypeUiHelper;
    public RegisterTypeUiHelper registerTypeUiHelper;
    public RealNameVerifyUiHelper realNameVerifyUiHelper;
    public QrCodeLoginUiHelper qrCodeLoginUiHelper;
    public LoginBannedUiHelper loginBannedUiHelper;
    public DeviceProtectUiHelper deviceProtectUiHelper;
    public SygSwitchLoginUiHelper sygSwitchLoginUiHelper;
    public SygAuthLoginUiHelper sygAuthLoginUiHelper;
    public NameRegisterUiHelper nameRegisterUiHelper;
    public EmailRegisterUiHelper emailRegisterUiHelper;
    public QQLoginUiHelper qqLoginUiHelper;
    private WeiboLoginUiHelper weiboLoginUiHelper;
    private SubAccountUiHelper subAccountUiHelper;

    /** The visible dialog body; hidden while an automatic login or a sub-account login runs. */
    public View mContainerLayout;
    public View userProtocolContainer;
    public View userProtocolLine;
    public View haveProblems;
    /** The session starts on the phone login page (the last account logged in by phone). */
    public boolean showPhoneLoginPage;
    /** The session starts on the companion-app account page (syg scheme mode). */
    public boolean showSygSwitchLoginPage;

    public boolean isPaused;
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    private View mContentView;
    private CheckBox userProtocolCheckBox;
    private View tabContainer1, tabContainer2;
    private TextView tabText1, tabText2;
    private BaseUiHelper mCurrentContent;
    private BaseUiHelper mCurrentLoginHelper;
    /** Set once the game has been told the result, so closing the dialog reports nothing more. */
    private boolean mResultSent = false;

    private final BroadcastReceiver mUserMarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sygSwitchLoginUiHelper != null) {
                sygSwitchLoginUiHelper.refreshUserMark();
            }
        }
    };

    public LoginFragment2(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * Opens the login dialog over the activity. A dialog already open is replaced without a
     * cancel report.
     */
    public static void openLoginFragment(Activity activity) {
        if (activity == null) {
            return;
        }
        if (sCurrent != null) {
            sCurrent.mResultSent = true;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(InnerSdkActivity.KEY_POSITION, InnerSdkActivity.PAGE_LOGIN);
        bundle.putBoolean(InnerSdkActivity.KEY_CANCELABLE, false);
        show(activity, LoginFragment2.class, null, bundle);
    }

    /**
     * Starts a prepared request; the login views post it to a handler so a timeout can drop it
     * before it runs.
     */
    public static class RequestRunnable implements Runnable {
        private final Context context;
        private final Request<?> request;

        public RequestRunnable(Context context, Request<?> request) {
            this.context = context;
            this.request = request;
        }

        @Override
        public void run() {
            RequestManager.startRequest(context, request);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrent = this;
        isUsedDarkTheme = SkinResUtil.getCurrentMode(mContext) == SkinResUtil.MODE_DARK;
        showSygSwitchLoginPage = SchemeUtil.isSygMLSchemeMode(mContext)
                && SchemeSygApp.isSupportSygAuthLogin(mContext);
        UserTO last = getDefaultUser();
        showPhoneLoginPage = last != null && last.getLastLoginType() == 1;
        getActivity().registerReceiver(mUserMarkReceiver, new IntentFilter(ACTION_REFRESH_USER_MARK));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_login_main, null);
            setupViews(mContentView);
        }
        View parent = (View) mContentView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews(View root) {
        mContainerLayout = root.findViewById(R.id.dcn_login_container);
        root.findViewById(R.id.dcn_login_close).setOnClickListener(this);
        tabContainer1 = root.findViewById(R.id.dcn_function_tip_container_1);
        tabContainer2 = root.findViewById(R.id.dcn_function_tip_container_2);
        tabText1 = (TextView) root.findViewById(R.id.dcn_function_tip_1);
        tabText2 = (TextView) root.findViewById(R.id.dcn_function_tip_2);

        userProtocolContainer = root.findViewById(R.id.dcn_user_protocol_container);
        userProtocolLine = root.findViewById(R.id.dcn_user_protocol_line);
        userProtocolCheckBox = (CheckBox) root.findViewById(R.id.dcn_user_protocol_text);
        userProtocolCheckBox.setChecked(Util.getFromSharedPreferences(mContext, "dj_user_protocol_checked", false));
        userProtocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Util.sharedPreferencesSave(mContext, "dj_user_protocol_checked", isChecked);
            }
        });
        root.findViewById(R.id.dcn_user_protocol).setOnClickListener(this);
        root.findViewById(R.id.dcn_privacy).setOnClickListener(this);
        haveProblems = root.findViewById(R.id.dcn_have_problems);
        haveProblems.setOnClickListener(this);

        // The bars first: the content views set their visibility as soon as they are shown, and
        // the syg views may switch to each other while they are built.
        loginTypeUiHelper = new LoginTypeUiHelper(this, root.findViewById(R.id.dcn_login_type_layout));
        registerTypeUiHelper = new RegisterTypeUiHelper(this, root.findViewById(R.id.dcn_register_type_layout));
        realNameVerifyUiHelper = new RealNameVerifyUiHelper(this, root.findViewById(R.id.dcn_real_name_verify_layout));
        loginBannedUiHelper = new LoginBannedUiHelper(this, root.findViewById(R.id.dcn_login_banned_layout));
        deviceProtectUiHelper = new DeviceProtectUiHelper(this, root.findViewById(R.id.dcn_device_protect_layout));
        commonLoginUiHelper = new CommonLoginUiHelper(this, root.findViewById(R.id.dcn_common_login_layout));
        phoneLoginUiHelper = new PhoneLoginUiHelper(this, root.findViewById(R.id.dcn_phone_login_layout));
        qrCodeLoginUiHelper = new QrCodeLoginUiHelper(this, root.findViewById(R.id.dcn_qrcode_login_layout));
        nameRegisterUiHelper = new NameRegisterUiHelper(this, root.findViewById(R.id.dcn_name_register_layout));
        emailRegisterUiHelper = new EmailRegisterUiHelper(this, root.findViewById(R.id.dcn_email_register_layout));
        sygAuthLoginUiHelper = new SygAuthLoginUiHelper(this, root.findViewById(R.id.dcn_syg_auth_login_layout));
        sygSwitchLoginUiHelper = new SygSwitchLoginUiHelper(this, root.findViewById(R.id.dcn_syg_switch_login_layout));
        subAccountUiHelper = new SubAccountUiHelper(this, root.findViewById(R.id.dcn_sub_account_layout));
        qqLoginUiHelper = new QQLoginUiHelper(this, mContainerLayout);
        weiboLoginUiHelper = new WeiboLoginUiHelper(this, mContainerLayout);

        BaseUiHelper[] contents = {realNameVerifyUiHelper, loginBannedUiHelper, deviceProtectUiHelper,
                commonLoginUiHelper, phoneLoginUiHelper, qrCodeLoginUiHelper, nameRegisterUiHelper,
                emailRegisterUiHelper, sygAuthLoginUiHelper, sygSwitchLoginUiHelper, subAccountUiHelper};
        for (BaseUiHelper helper : contents) {
            helper.setVisibility(View.GONE);
        }
        mCurrentContent = null;
        switchView(getHomeHelper());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof InnerSdkActivity) {
            // In the SDK's own activity the window stays hidden while the page is paused, so no
            // empty activity flashes behind a login app that opens over it.
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .addOnDrawListener(new LoginFragment2DrawListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved account logs in by itself, except right after the player logged out to switch
        // accounts and on the companion-app page, where the player picks the account.
        if (savedInstanceState == null && !showSygSwitchLoginPage
                && !Util.getFromSharedPreferences(mContext, "KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", false)) {
            setContainerVisibility(View.INVISIBLE);
            commonLoginUiHelper.autoLogin();
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int[] getRequestCodes() {
        return new int[]{REQUEST_CODE_WEIBO_LOGIN};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WEIBO_LOGIN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getStringExtra("_url");
                if (!TextUtils.isEmpty(url)) {
                    weiboLoginUiHelper.login(url);
                }
            }
        } else if (qqLoginUiHelper != null) {
            qqLoginUiHelper.onAcitivityResultData(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_login_close) {
            finish();
        } else if (id == R.id.dcn_have_problems) {
            StatUtil.logStatEvent(mContext, "C030");
            String url = Util.getFromSharedPreferences("dj_have_problems", mContext, "https://help.example/");
            FloatFragment.openFloatWebView(mContext, url, "遇到问题");
        } else if (id == R.id.dcn_user_protocol) {
            StatUtil.logStatEvent(mContext, "C031");
            String url = Util.getFromSharedPreferences("dj_user_protocol", mContext,
                    "https://sdk.example/faq/user_agmt.html");
            FloatFragment.openFloatWebView(mContext, url, "用户协议");
        } else if (id == R.id.dcn_privacy) {
            StatUtil.logStatEvent(mContext, "C043");
            String url = Util.getFromSharedPreferences("dj_secret_url", mContext,
                    "https://sdk.example/faq/user_privacy.html");
            FloatFragment.openFloatWebView(mContext, url, "隐私政策");
        }
    }

    /**
     * The page a session starts on and returns to: phone login, then the companion-app account
     * page, then the password login.
     */
    private BaseUiHelper getHomeHelper() {
        if (showPhoneLoginPage) {
            return phoneLoginUiHelper;
        } else if (showSygSwitchLoginPage) {
            return sygSwitchLoginUiHelper;
        }
        return commonLoginUiHelper;
    }

    /** The account the password view fills in: the one saved as default, else the first saved. */
    private UserTO getDefaultUser() {
        List<UserTO> users = DatabaseUtil.getInstance(mContext).getAllUserList();
        if (users == null || users.isEmpty()) {
            return null;
        }
        long mid = Util.getFromSharedPreferences("dj__default_account", mContext, -1L);
        for (UserTO user : users) {
            if (user.getMid() == mid) {
                return user;
            }
        }
        return users.get(0);
    }

    /** Shows helper's view in the content area in place of the current one. */
    public void switchView(BaseUiHelper helper) {
        if (helper == null) {
            return;
        }
        if (mCurrentContent != null && mCurrentContent != helper) {
            if (mCurrentContent == qrCodeLoginUiHelper) {
                stopLoginService();
            }
            mCurrentContent.setVisibility(View.GONE);
        }
        helper.setVisibility(View.VISIBLE);
        mCurrentContent = helper;
        if (helper.getViewType() == BaseUiHelper.VIEW_TYPE_LOGIN) {
            mCurrentLoginHelper = helper;
        }
        helper.onViewSwitched();
    }

    public BaseUiHelper getCurrentContent() {
        return mCurrentContent;
    }

    /** The login view last shown, or null before any. */
    public BaseUiHelper getCurrentLoginHelper() {
        return mCurrentLoginHelper;
    }

    /** Back to the session's first login page, with the dialog body visible. */
    public void resetViewToLoginUi() {
        setContainerVisibility(View.VISIBLE);
        switchView(getHomeHelper());
    }

    public void showQRCodeView() {
        switchView(qrCodeLoginUiHelper);
    }

    public void setContainerVisibility(int visibility) {
        if (mContainerLayout != null) {
            mContainerLayout.setVisibility(visibility);
        }
    }

    /**
     * Sets the two tabs over the content: tab 1 is hidden when its text is empty, selected marks
     * the current one (0 or 1) and listener takes the clicks of both (null: not clickable).
     */
    public void updateTabStatus(String tab1, String tab2, int selected, View.OnClickListener listener) {
        tabText1.setText(tab1);
        tabContainer1.setVisibility(TextUtils.isEmpty(tab1) ? View.GONE : View.VISIBLE);
        tabText2.setText(tab2);
        tabContainer1.setSelected(selected == 0);
        tabContainer2.setSelected(selected == 1);
        tabContainer1.setOnClickListener(listener);
        tabContainer2.setOnClickListener(listener);
        tabContainer1.setClickable(listener != null);
        tabContainer2.setClickable(listener != null);
    }

    /** Runs a login or register action once the user agreement is accepted. */
    public void tryLogin(Runnable runnable) {
        // The agreement is required only while its row is shown.
        if (userProtocolContainer.getVisibility() != View.VISIBLE) {
            runnable.run();
            return;
        }
        if (!userProtocolCheckBox.isChecked()) {
            showMessage("请阅读并同意用户协议、隐私政策");
            return;
        }
        runnable.run();
    }

    public void showMessage(String message) {
        if (Util.showTokenError(getActivity(), message)) {
            return;
        }
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showProgress(String msg) {
        showProgress(msg, null);
    }

    /** Stops the QR-code login polling. */
    public void stopLoginService() {
        PollingUtils.stopPollingService(mContext, PollingQRCodeLoginService.class, ACTION_QRCODE_LOGIN_SERVICE);
    }

    /**
     * Closed beta replies (3048 no access, 3049 activation code, 3052 server not open; type 0, 1,
     * 2): the activation dialog finishes the login once the account is let in.
     */
    public void showCloseTestFragment(UserTO user, String pwd, int type, boolean saveUser) {
        dismissProgress();
        // The typed password is kept with the account, so the saved account can log in again.
        if (TextUtils.isEmpty(user.getPassword()) && !TextUtils.isEmpty(pwd)
                && !CommonLoginUiHelper.fakePassword.equals(pwd)) {
            user.setPassword(pwd);
        }
        CloseTestDialog dialog = new CloseTestDialog(this, R.style.dcn_dialog_login, user, saveUser, type);
        showDialog(dialog, CloseTestDialog.class.getName());
    }

    public boolean allowCreateSubAccount(UserTO account) {
        return account != null && account.getAllowCreateSubAccount() == 1;
    }

    /** Remembers that the account with this mid logs in without the sub-account page. */
    public void setSubAccountNotNeeded(long mid, boolean notNeeded) {
        Util.sharedPreferencesSave(mContext, "dj_sub_account_not_needed_" + mid, notNeeded);
    }

    private boolean isSubAccountNotNeeded(long mid) {
        return Util.getFromSharedPreferences(mContext, "dj_sub_account_not_needed_" + mid, false);
    }

    /**
     * The sub-account page comes first when there is a choice: several sub-accounts, or one that
     * may still be joined by new ones and was not marked as not needed.
     */
    private boolean needSubAccountPage(UserTO user) {
        List<SubAccountTO> subAccounts = user.getSubAccountList();
        int count = subAccounts == null ? 0 : subAccounts.size();
        if (count > 1) {
            return true;
        }
        return count == 1 && allowCreateSubAccount(user) && !isSubAccountNotNeeded(user.getMid());
    }

    public void onLoginSucceed(UserTO user, boolean save) {
        onLoginSucceed(user, false, save);
    }

    /**
     * A login view got a user from the server.
     *
     * @param isThirdLogin the user came from a third-party login (QQ, Weibo)
     * @param save         the account is kept in the saved-account list
     */
    public void onLoginSucceed(UserTO user, boolean isThirdLogin, boolean save) {
        if (getActivity() == null || user == null) {
            return;
        }
        dismissProgress();
        sHttpReqCount = 0;
        if (needSubAccountPage(user)) {
            setContainerVisibility(View.VISIBLE);
            subAccountUiHelper.setAccount(user, isThirdLogin, save);
            switchView(subAccountUiHelper);
            return;
        }
        onSubAccountLoginSucceed(user, isThirdLogin, save);
    }

    /** The account to play with is settled: check anti-addiction, then finish the login. */
    public void onSubAccountLoginSucceed(final UserTO user, boolean isThirdLogin, final boolean save) {
        if (getActivity() == null) {
            return;
        }
        AntiAddictionHelper.checkLogin(getActivity(), user, new AntiAddictionHelper.CheckLoginListener() {
            @Override
            public void onCheckLogin(int resultCode, String msg) {
                if (getActivity() == null) {
                    return;
                }
                if (resultCode == 2000) {
                    showLoggingIn(user, save);
                } else {
                    resetViewToLoginUi();
                    if (ConstantsListener.sLoginListener != null) {
                        ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Shows the "logging in" sheet; unless it is cancelled (back to the password view) the login
     * is saved and reported when it has run.
     */
    private void showLoggingIn(final UserTO user, final boolean save) {
        setContainerVisibility(View.INVISIBLE);
        final LoggingDialog dialog = new LoggingDialog(getActivity(), user, this);
        dialog.setOnCancelLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonLoginUiHelper.onSwitchAccount();
                setContainerVisibility(View.VISIBLE);
                switchView(commonLoginUiHelper);
            }
        });
        showDialog(dialog, LoggingDialog.class.getName());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || dialog.getCancelLogin()) {
                    return;
                }
                completeLogin(user, save);
            }
        }, LOGIN_RESULT_DELAY);
    }

    private void completeLogin(UserTO user, boolean save) {
        Activity activity = getActivity();
        user.setLastLoginTime(System.currentTimeMillis());
        if (save) {
            DatabaseUtil.getInstance(mContext).saveUser(user);
            Util.sharedPreferencesSave("dj__default_account", user.getMid(), mContext);
        }
        sIsLogined = true;
        Util.saveUser(mContext, user);
        Util.sharedPreferencesSave("key_sp_current_user_id", String.valueOf(user.getMid()), mContext);
        Util.sharedPreferencesSave(mContext, "KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", false);
        // The stored interval is in minutes.
        int interval = Util.getFromSharedPreferences("dj_key_fqcy_msg", mContext, 30);
        PollingUtils.startPollingService(activity, interval * 60, PollingService.class, ACTION_POLLING_SERVICE);
        StatUtil.startOnlineLog(activity);
        // As the other login ends do: a first login to the game is logged as a registration, any
        // other as a login.
        if (user.getFirstLoginGame() == 1) {
            EventLoggerPluginManager.getInstance().logRegisterEvent("account");
            PromotionEventManager.getInstance().onRegister(mContext, "account");
        } else {
            EventLoggerPluginManager.getInstance().logLoginEvent("account");
            PromotionEventManager.getInstance().onLogin(mContext, "account", String.valueOf(user.getMid()));
        }

        mResultSent = true;
        finish();
        if (ConstantsListener.sLoginListener != null) {
            InnerLoginInfo loginInfo = new InnerLoginInfo(AccountUmid.getUmid(user), "", "",
                    user.getAccessToken(), user.getCheckTokenUrl());
            ConstantsListener.sLoginListener.callback(2000, loginInfo);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mCurrentContent != null && mCurrentContent.onBackView()) {
            return true;
        }
        if (mCurrentContent != getHomeHelper()) {
            resetViewToLoginUi();
            return true;
        }
        // Back on the first page closes the dialog, which reports a cancel.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCurrentContent != null) {
            mCurrentContent.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoginService();
        mHandler.removeCallbacksAndMessages(null);
        try {
            getActivity().unregisterReceiver(mUserMarkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sCurrent == this) {
            sCurrent = null;
        }
        // Closed without a login (close button, back, replaced by the game's activity ending).
        if (!mResultSent) {
            mResultSent = true;
            if (ConstantsListener.sLoginListener != null) {
                ConstantsListener.sLoginListener.callback(2002, new InnerLoginInfo("cancel login"));
            }
        }
    }
}
