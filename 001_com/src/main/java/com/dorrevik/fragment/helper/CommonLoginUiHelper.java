/*
 * Runs the password login screen, from filling in the form and showing saved accounts to sending
 * the login request and routing each server result to the next view. setupViews fills the form
 * from the locally stored accounts. A button, the keyboard action or autoLogin then starts login,
 * which either hashes the typed password or sends the saved auto-login strings instead. The reply
 * code decides what comes next: a verification step that calls login again with extra parameters,
 * a switch to another helper view, success, or an error. State shared across these paths lives in
 * fields: the sIsLogining guard, the retry counter kept on the fragment class, and one Handler
 * that carries both the delayed retry message and the 20-second timeout message.
 */
package com.dorrevik.fragment.helper;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AccountRemarkTO;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.RemarkListTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.validcode.ValidCodeHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.AccountListPopupWindow;
import com.dorrevik.widget.DeleteTextWatcher;
import com.dorrevik.widget.gt.GtUtil;
import com.dorrevik.widget.verify.VerifyDialog;
import com.dorrevik.widget.verify.VerifyLayout;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class CommonLoginUiHelper extends BaseUiHelper implements View.OnClickListener,
        RealNameVerifyUiHelper.OnSaveRealNameListener {
    /**
     * Horizontal shift in dp for the account drop-down; it is negated when used, so the list opens
     * 9 dp to the left of its anchor.
     */
    private static final float OFFSET_ACCOUNT_LIST = 9;
    private View nameLine, passwordLine;
    private ImageView mSelectAccountView;
    public EditText mLoginNameView;
    private EditText mLoginPasswordView;
    private ImageView deleteIcon;
    private ImageView deletePasswordIcon;
    private View mNameLoginButtonView;
    /**
     * Saved auto-login strings for the selected account, loaded only when UriHelper reports a
     * valid IMEI; hasAutoParam is true when either one is non-empty.
     */
    private String newLoginAutoParam;
    private String loginAutoParam;
    /**
     * Set false at the start of every login; while true, the timeout message leaves login state
     * unchanged, and onSwitchAccount leaves the password field alone.
     */
    private boolean mIsCloseTest;
    /**
     * Auto-login flag of the latest attempt; the valid-code and captcha callbacks pass it into
     * their follow-up login.
     */
    private boolean sIsAutoLogin;
    /**
     * Guards login against overlapping attempts; the response, error, timeout and switch-account
     * paths all set it back to false.
     */
    private boolean sIsLogining;
    /**
     * Placeholder shown in the password field when auto-login strings exist; login treats this
     * exact text as "send the saved strings" rather than a typed password.
     */
    public static final String fakePassword = "fakepassword";

    public AccountListPopupWindow mAccountListPopupWindow;
    /**
     * Cached copy of the locally stored accounts; it is reloaded from DatabaseUtil on setup, after
     * delete-all, and when getAllUserRemarks is called with true.
     */
    List<UserTO> mUsers;

    /**
     * The pending request runnable, kept so the timeout handler and onSwitchAccount can cancel it
     * before it runs.
     */
    private LoginFragment2.RequestRunnable mRequestRunnale;
    private Handler mHandler;
    private Handler.Callback mCallback;
    private RotateAnimation rotateAnimation;
    /**
     * Copy of the last login's isAutoLogin flag; the delayed retry message (100015) reads it to
     * repeat the attempt in the same mode.
     */
    private boolean selectAccount_stopLogin = false;
    private ValidCodeHelper validCodeHelper;

    /**
     * Set when the captcha dialog is cancelled with cancel source 3; onBackView then consumes the
     * next back press instead of leaving the view.
     */
    private boolean isGtBackPressed = false;
    /**
     * The picture-verify dialog, reused across retries so a repeat 2001 response shows its error
     * in the open dialog.
     */
    private VerifyDialog mVerifyDialog;

    public CommonLoginUiHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        // Loading the account list comes first because the prefill below and getDefaultUser both
        // read mUsers.
        mUsers = DatabaseUtil.getInstance(mContext).getAllUserList();
        // initCallback must run before the Handler is built, because the Handler takes mCallback
        // at construction and would otherwise get null and ignore the retry and timeout messages.
        initCallback();
        mHandler = new Handler(mCallback);

        mLoginNameView = (EditText) rootView.findViewById(R.id.dcn_name);
        deleteIcon = (ImageView) rootView.findViewById(R.id.dcn_delete_name);
        deletePasswordIcon = (ImageView) rootView.findViewById(R.id.dcn_delete_password);
        nameLine = rootView.findViewById(R.id.dcn_name_line);
        passwordLine = rootView.findViewById(R.id.dcn_interval_password);
        // Moving to the password field with the keyboard's Next action clears any password, so a
        // password prefilled for another account is not reused.
        mLoginNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor go on with its default Next focus change.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mLoginPasswordView.setText("");
                }
                return false;
            }
        });
        // DeleteTextWatcher's clear callback also empties the password field, so clearing the name
        // never leaves a stale password behind.
        mLoginNameView.addTextChangedListener(new DeleteTextWatcher(mLoginNameView, deleteIcon,
                nameLine,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击清除帐号按钮，同时清除密码框
                        mLoginPasswordView.setText("");
                    }
                }));
        mLoginNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
        });
        mLoginPasswordView = (EditText) rootView.findViewById(R.id.dcn_password);
        mLoginPasswordView.addTextChangedListener(new DeleteTextWatcher(mLoginPasswordView,
                deletePasswordIcon,
                passwordLine, null));
        // The keyboard Done action hides the keyboard and starts the same login that the button
        // starts, through fragment.tryLogin.
        mLoginPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    fragment.tryLogin(new Runnable() {
                        @Override
                        public void run() {
                            login(false, false);
                        }
                    });
                    // Returning true marks the Done action as handled here.
                    return true;
                }
                return false;
            }
        });

        // 初始化登录按钮
        mNameLoginButtonView = rootView.findViewById(R.id.dcn_login);

        // Both the login button and the account selector arrow send their clicks to onClick below.
        mNameLoginButtonView.setOnClickListener(this);
        mSelectAccountView = (ImageView) rootView.findViewById(R.id.dcn_select_name);
        mSelectAccountView.setOnClickListener(this);

        // 登录名绑定下拉列表
        if (mUsers.size() > 0) {
            // Prefill uses the remembered default account, or the first stored account, and shows
            // its mid in the name field with the cursor at the end.
            UserTO last = getDefaultUser(mUsers);
            String midStr = String.valueOf(last.getMid());
            mLoginNameView.setText(midStr);
            mLoginNameView.setSelection(midStr.length());
            mLoginPasswordView.setText(last.getPassword());

            // Saved auto-login strings are read only with a valid IMEI; without them hasAutoParam
            // stays false and the stored password text remains in the field.
            if (UriHelper.hasValidImei()) {
                loginAutoParam = last.getEncryptedStr();
                newLoginAutoParam = last.getNewEncryptedStr();
            }

            // With auto-login strings present, the field shows the placeholder instead, which
            // login later swaps back for the saved strings.
            if (hasAutoParam()) {
                mLoginPasswordView.setText(fakePassword);
            }
            mSelectAccountView.setVisibility(View.VISIBLE);
            // Remarks are fetched only when the shared USER_MARK map is null, empty, or lacks this
            // account's mid.
            if (LoginFragment2.USER_MARK == null
                    || LoginFragment2.USER_MARK.isEmpty()
                    || !LoginFragment2.USER_MARK.keySet().contains(last.getMid())) {
                getAllUserRemarks(false);
            }
        } else {
            mSelectAccountView.setVisibility(View.GONE);
        }
        changeUI();
    }

    /**
     * 获取用户备注
     */
    public void getAllUserRemarks(boolean isChecked) {
        // When isChecked is true the account list is reloaded from the database first, so the
        // request covers accounts added since setup.
        if (isChecked) {
            mUsers = DatabaseUtil.getInstance(mContext).getAllUserList();
        }
        // The request URI is built from the cached accounts; a null URI ends the call without any
        // request.
        Uri uri = UriHelper.getNewGetRemarkUri(mContext, mUsers);
        // 无法生成请求地址时不请求
        if (uri == null) {
            return;
        }
        LogUtil.d("getAllUserRemarks uri = " + uri);
        GsonRequest<RemarkListTO> request = new GsonRequest<RemarkListTO>(GsonRequest.Method.POST,
                uri.toString(), new Response.Listener<RemarkListTO>() {
            @Override
            public void onResponse(RemarkListTO remarkTO) {
                // Any parsed response other than msg code 2000 schedules one more attempt after
                // 1000*60*2 = 120000 ms (two minutes), and that attempt is skipped if the fragment
                // no longer has an activity.
                if (remarkTO == null || remarkTO.getMsgCode() != 2000) {
                    LogUtil.e("getAllUserRemarks:" + (remarkTO != null ? remarkTO.getMsgDesc() : null));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.getActivity() == null) {
                                return;
                            }
                            getAllUserRemarks(false);
                        }
                    }, 1000 * 60 * 2);
                } else {
                    List<AccountRemarkTO> remarks = remarkTO.getData();
                    if (remarks != null && remarks.size() > 0) {
                        // Remarks are stored by mid in the shared USER_MARK map, overwriting older
                        // entries, and a broadcast tells other views to redraw account remarks.
                        for (AccountRemarkTO remark : remarks) {
                            LoginFragment2.USER_MARK.put(remark.getMid(), remark);
                        }
                        // 发送广播，通知刷新账号备注
                        fragment.sendBroadcast(new Intent("com.dorrevik.action.refresh_user_mark"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, null, RemarkListTO.class);
        // The request is handed to RequestManager and completes asynchronously; this method
        // returns before any remark arrives.
        RequestManager.startRequest(mContext, request);
    }

    /**
     * Picks the account to prefill: the one whose mid matches the "dj__default_account"
     * preference, or else the first cached account. Returns null for a null or empty list.
     */
    private UserTO getDefaultUser(List<UserTO> accounts) {

        UserTO last = null;
        if (accounts != null && accounts.size() > 0) {

            long lastAccountMid = Util.getFromSharedPreferences("dj__default_account",
                    mContext,
                    -1L);
            // The preference defaults to -1, so a missing or non-positive value skips the search
            // and falls through to the first cached account.
            if (lastAccountMid > 0) {
                for (UserTO tempUserTO : mUsers) {
                    if (tempUserTO.getMid() == lastAccountMid) {
                        last = tempUserTO;
                        break;
                    }
                }
            }
            if (last == null) {
                last = mUsers.get(0);
            }
        }
        return last;

    }

    @Override
    public void onClick(View view) {
        // Each branch drops clicks that Util.isFastDoubleClick reports as a double tap, then logs
        // a stat event before acting.
        int id = view.getId();
        if (id == R.id.dcn_login) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            StatUtil.logStatEvent(mContext, "C013");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {

                    login(false, false);
                }
            });
        } else if (id == R.id.dcn_select_name) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            StatUtil.logStatEvent(mContext, "C006");
            // Opening the account list triggers a remark fetch when no remarks are cached, unless
            // UriHelper.isReserve is true.
            if (LoginFragment2.USER_MARK.size() == 0 && !UriHelper.isReserve()) {
                getAllUserRemarks(false);
            }
            showOrDismissAccountListPopupWindow();
        } else if (id == R.id.dcn_function_tip_container_1) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            StatUtil.logStatEvent(mContext, "C045");
            // The two tip containers switch between this password view and the phone login view.
            fragment.switchView(fragment.commonLoginUiHelper);
        } else if (id == R.id.dcn_function_tip_container_2) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            StatUtil.logStatEvent(mContext, "C046");
            fragment.switchView(fragment.phoneLoginUiHelper);
        }
    }

    /**
     * Toggles the account drop-down, using whether mAccountListPopupWindow is null as the open or
     * closed state. Opening hides the password row, login button, login-type and protocol views
     * and disables the name field; closing undoes each of these. It does nothing when there are no
     * cached accounts.
     */
    public void showOrDismissAccountListPopupWindow() {
        if (mUsers == null || mUsers.size() == 0) {
            return;
        }

        if (null == mAccountListPopupWindow) {
            final ViewGroup viewGroup = (ViewGroup) mSelectAccountView.getParent();
            // The listener below fills the form when an account is picked and clears it when every
            // stored account is deleted from the list.
            mAccountListPopupWindow = new AccountListPopupWindow(fragment, mContext, false,
                    new AccountListPopupWindow.OnAccountChangeListener() {
                        @Override
                        public void onAccountChange(UserTO userTO) {
                            if (userTO == null) {
                                return;
                            }

                            String midStr = String.valueOf(userTO.getMid());
                            mLoginNameView.setText(midStr);
                            mLoginNameView.setSelection(midStr.length());
                            mLoginPasswordView.setText(userTO.getPassword());
                            // This repeats the setupViews prefill for the picked account, so
                            // switching accounts also switches the auto-login strings and the
                            // placeholder.
                            if (UriHelper.hasValidImei()) {
                                loginAutoParam = userTO.getEncryptedStr();
                                newLoginAutoParam = userTO.getNewEncryptedStr();
                            }
                            if (hasAutoParam()) {
                                mLoginPasswordView.setText(fakePassword);
                            }
                            mSelectAccountView.setVisibility(View.VISIBLE);
                            if (LoginFragment2.USER_MARK == null
                                    || LoginFragment2.USER_MARK.isEmpty()
                                    || !LoginFragment2.USER_MARK.keySet().contains(userTO.getMid
                                    ())) {
                                // Passing userExists(userTO) makes the remark fetch reload the
                                // list from the database when the picked account is in the cached
                                // list.
                                getAllUserRemarks(userExists(userTO));
                            }
                        }

                        @Override
                        public void onAccountDeleteAll() {
                            mLoginNameView.setText("");
                            mLoginPasswordView.setText("");
                            // After delete-all the list is reloaded, and the selector arrow is
                            // hidden only when the database is really empty.
                            mUsers = DatabaseUtil.getInstance(mContext).getAllUserList();
                            if (mUsers.size() == 0) {
                                mSelectAccountView.setVisibility(View.GONE);
                            }
                        }
                    });
            // The list opens below the selector's parent, shifted left by 9 dp and down by 1 dp.
            int paddingLeft = -Util.dip2px(mContext, OFFSET_ACCOUNT_LIST);
            mAccountListPopupWindow.showAsDropDown(viewGroup, paddingLeft,
                    AccountListPopupWindow.dp2px(mContext, 1));

            rootView.findViewById(R.id.dcn_login_password_layout).setVisibility(View.INVISIBLE);
            passwordLine.setVisibility(View.INVISIBLE);
            mNameLoginButtonView.setVisibility(View.INVISIBLE);
            fragment.loginTypeUiHelper.setVisibility(View.INVISIBLE);
            mLoginNameView.setEnabled(false);

            fragment.userProtocolContainer.setVisibility(View.INVISIBLE);
            fragment.loginTypeUiHelper.setVisibility(View.INVISIBLE);
            fragment.userProtocolLine.setVisibility(View.INVISIBLE);
            // Arrow rotation around its centre: 0 to 180 degrees on open and 180 to 360 on close,
            // each taking 150 ms; setFillAfter keeps the arrow in its end pose.
            rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(150);
            rotateAnimation.setFillAfter(true);
            mSelectAccountView.startAnimation(rotateAnimation);
        } else {
            mAccountListPopupWindow.dismiss();
            // Clearing the field is what marks the list as closed for the next toggle, for
            // onBackView and for onConfigurationChanged.
            mAccountListPopupWindow = null;
            rootView.findViewById(R.id.dcn_login_password_layout).setVisibility(View.VISIBLE);
            passwordLine.setVisibility(View.VISIBLE);
            mNameLoginButtonView.setVisibility(View.VISIBLE);
            fragment.loginTypeUiHelper.setVisibility(View.VISIBLE);
            mLoginNameView.setEnabled(true);

            fragment.userProtocolContainer.setVisibility(View.VISIBLE);
            fragment.loginTypeUiHelper.setVisibility(View.VISIBLE);
            fragment.userProtocolLine.setVisibility(View.VISIBLE);
            rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(150);
            rotateAnimation.setFillAfter(true);
            mSelectAccountView.startAnimation(rotateAnimation);
        }
    }

    /**
     * Returns true only when a cached account has the same mid as userTO; a null userTO or an
     * empty cache gives false.
     */
    public boolean userExists(UserTO userTO) {
        if (userTO == null) {
            Log.e("com.dorrevik", "用户为null");
            return false;
        }
        if (mUsers == null || mUsers.isEmpty()) {
            return false;
        }

        for (UserTO user : mUsers) {
            if (user.getMid() == userTO.getMid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds a cached account whose mid string or username equals the input, or whose stored ph
     * equals DatabaseUtil.signParam applied to the input, so phone numbers are compared in their
     * transformed form. The first match wins; empty input or an empty cache returns null.
     */
    public UserTO getLoginUser(String midOrName) {
        if (TextUtils.isEmpty(midOrName)) {
            return null;
        }
        if (mUsers == null || mUsers.isEmpty()) {
            return null;
        }
        UserTO result = null;
        for (UserTO user : mUsers) {
            if (midOrName.equals(String.valueOf(user.getMid()))
                    || midOrName.equals(user.getUsername())
                    || (user.getPh() != null && user.getPh().equals(DatabaseUtil.signParam
                    (midOrName)))) {
                result = user;
                break;
            }
        }
        Log.i("usersize", "" + mUsers.size());
        return result;

    }

    /**
     * Short overloads pass empty ocr, validActionId and vParams and no captcha result, so only
     * verification callbacks send those values.
     */
    private void login(boolean isFast, boolean isAutoLogin) {
        login(isFast, isAutoLogin, "", null);
    }

    private void login(final boolean isFast, final boolean isAutoLogin, String ocr,
                       final GtSecondVerifyTO gtSecondVerifyTO) {
        login(isFast, isAutoLogin, ocr, gtSecondVerifyTO, "", "");
    }

    private void login(final boolean isFast, final boolean isAutoLogin, String ocr,
                       final GtSecondVerifyTO gtSecondVerifyTO, String validActionId, String vParams) {
        // A second call while an attempt is in flight is dropped with no message.
        if (sIsLogining) {
            return;
        }

        mIsCloseTest = false; // reset mIsCloseTest

        // Without an activity or network the attempt stops before sIsLogining is set, so a later
        // call can try again.
        if (fragment.getActivity() == null || !Util.checkNet(mContext)) {
            // A delayed retry can reach this while the first attempt's progress is still shown.
            fragment.dismissProgress();
            fragment.setContainerVisibility(View.VISIBLE);
            return;
        }
        sIsAutoLogin = isAutoLogin;
        // The name and password are read from the fields as typed, without trimming.
        final String userName = mLoginNameView.getText().toString();
        String password = mLoginPasswordView.getText().toString();
        final String pwd = password;
        String loginAutoParam = "";
        String newLoginAutoParam = "";
        if (TextUtils.isEmpty(userName)) {
            showMessage(mContext.getString(R.string.dcn_no_name_warning));
            return;
        }
        // The placeholder together with saved auto-login strings means "log in with the saved
        // strings": the field is cleared, the strings are copied into the locals that shadow the
        // fields, and the password sent is empty.
        if (fakePassword.equals(password) && hasAutoParam()) {
            mLoginPasswordView.setText("");
            loginAutoParam = this.loginAutoParam;
            newLoginAutoParam = this.newLoginAutoParam;
            password = "";
        } else {
            if (TextUtils.isEmpty(password)) {
                showMessage(mContext.getString(R.string.dcn_no_password_warning));
                return;
            }
            // Typed passwords must be 6 to 16 characters inclusive, so 5 characters is rejected
            // and 16 is accepted; accepted passwords are sent as SHA-256 hex, not as plain text.
            if (password.length() < 6 || password.length() > 16) {
                showMessage(mContext.getString(R.string.dcn_password_length_warning));
                return;
            }
            password = bin2hex(password);
        }

        sIsLogining = true;
        // Saved for the delayed retry message, which repeats the attempt in the same auto or
        // manual mode.
        this.selectAccount_stopLogin = isAutoLogin;
        // Auto-login posts the request with 0 ms delay and manual login with 1 ms; only manual
        // login shows the progress indicator.
        long delay = isAutoLogin ? 0 : 1l;

        if (!isAutoLogin) {
            fragment.showProgress("");
        }
        Uri uri = UriHelper.getNewLoginUri(mContext, userName, password, loginAutoParam,
                newLoginAutoParam, ocr,
                gtSecondVerifyTO, validActionId, vParams);
        final GsonRequest<UserTO> loginRequest = new GsonRequest<UserTO>(GsonRequest.Method.POST,
                uri.toString(), new Response.Listener<UserTO>() {
            @Override
            public void onResponse(UserTO response) {
                // Removing message 100025 cancels the 20-second timeout for this attempt.
                mHandler.removeMessages(100025);
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                    return;
                }

                fragment.dismissProgress();
                // login cleared the placeholder before sending, so it is put back when the attempt
                // used the saved strings, and the field stays ready for another auto-login.
                if (fakePassword.equals(pwd)) {
                    mLoginPasswordView.setText(fakePassword);
                }

                // A response arriving after the timeout or an account switch has already reset
                // sIsLogining is dropped here, after the progress indicator is dismissed.
                if (!sIsLogining) {
                    return;
                }

                // Each msg code routes to one follow-up: 2056 runs the valid-code flow; 2001 shows
                // the captcha dialog when verifyType is 2 and the picture-verify dialog otherwise;
                // 2000 is success; 3048, 3052 and 3049 open the close-test fragment with modes 0,
                // 2 and 1; codes accepted by needRealNameVerify open real-name verification; 6031
                // opens device protection; 7000 opens the banned view.
                if (response != null && response.getMsgCode() == 2056L) {
                    uniformValidCode(response, isAutoLogin);
                } else if (response != null && response.getMsgCode() == 2001L) {
                    if (response.getVerifyType() == 2) {
                        showGtDialog(response.getGtVerify(), isAutoLogin);
                    } else {
                        showVerifyDialog(response);
                    }
                } else if (response != null
                        && response.getMsgCode() == 2000L) {
                    response.setIsFast(isFast);
                    // Only manual logins are marked with last login type 0; an auto-login response
                    // keeps whatever type it carries.
                    if (!isAutoLogin) {
                        response.setLastLoginType(0);
                    }
                    fragment.onLoginSucceed(response, true);
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                } else if (response != null
                        && response.getMsgCode() == 3048L) {
                    fragment.showCloseTestFragment(response, "", 0,
                            true);
                } else if (response != null
                        && response.getMsgCode() == 3052L) {
                    fragment.showCloseTestFragment(response, "", 2,
                            true);
                } else if (response != null
                        && response.getMsgCode() == 3049L) {
                    fragment.showCloseTestFragment(response, pwd, 1,
                            true);
                } else if (response != null
                        && RealNameVerifyUiHelper.needRealNameVerify(response.getMsgCode())) {
                    // The tag carries everything onSuccess needs to finish the login after
                    // real-name verification, including the response itself and the captcha result
                    // used for this attempt.
                    Bundle tag = new Bundle();
                    tag.putString("type", "common_login");
                    tag.putParcelable("gtVerify", gtSecondVerifyTO);
                    tag.putParcelable("userTO", response);
                    tag.putLong("cert_type", response.getMsgCode());
                    tag.putString("token", response.getAccessToken());
                    tag.putLong("mid", response.getMid());
                    fragment.realNameVerifyUiHelper.setTag(tag);
                    fragment.realNameVerifyUiHelper
                            .setOnSaveRealNameListener(CommonLoginUiHelper.this);
                    fragment.switchView(fragment.realNameVerifyUiHelper);
                } else if (response != null
                        && response.getMsgCode() == 6031L) {
                    String bindPhone = response.getSecurityPhone();
                    // Device protection opens only when the response carries a bound phone;
                    // otherwise this code leaves the current view and shows no message.
                    if (!TextUtils.isEmpty(bindPhone)) {
                        StatUtil.logStatEvent(mContext, "C021");
                        fragment.deviceProtectUiHelper.setPhone(bindPhone);
                        fragment.switchView(fragment.deviceProtectUiHelper);
                    }
                } else if (response != null
                        && response.getMsgCode() == 7000L) {
                    LoginBannedTO loginBannedTO = new LoginBannedTO(response);
                    fragment.loginBannedUiHelper.show(CommonLoginUiHelper.this, loginBannedTO, isAutoLogin);
                } else {
                    // Any other result, including a null response, shows the server text or a
                    // generic failure and clears the password and both saved auto-login strings,
                    // so the next try needs a typed password.
                    if (response != null && !TextUtils.isEmpty(response.getMsgDesc())) {
                        showMessage(response.getMsgDesc());
                    } else {
                        showMessage(mContext.getString(R.string.dcn_login_failed));
                    }
                    mLoginPasswordView.setText("");
                    CommonLoginUiHelper.this.loginAutoParam = null;
                    CommonLoginUiHelper.this.newLoginAutoParam = null;
                    if (isAutoLogin) {
                        fragment.resetViewToLoginUi();
                    } else {
                        fragment.switchView(fragment.commonLoginUiHelper);
                    }

                    // The external listener gets code 2001 with the server text, or the default
                    // text when the response is null.
                    if (ConstantsListener.sLoginListener != null) {
                        String errorText = "未知错误";
                        if (response != null) {
                            errorText = response.getMsgDesc();
                        }
                        ConstantsListener.sLoginListener.callback(2001,
                                new InnerLoginInfo(errorText));
                    }

                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                }
                sIsLogining = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                mHandler.removeMessages(100025);
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                    return;
                }

                // Transport errors retry through message 100015 after 3000 ms while sHttpReqCount
                // is below 3; with the counter at 0 that gives three retries, and the fourth error
                // resets it to 0 and reports failure.
                if (LoginFragment2.sHttpReqCount < 3) {
                    if (fakePassword.equals(pwd)) {
                        mLoginPasswordView.setText(fakePassword);
                    }
                    // sIsLogining is cleared before the retry so the repeated login call is not
                    // dropped by its own guard.
                    sIsLogining = false;
                    LoginFragment2.sHttpReqCount++;
                    // The retry goes through the two-argument login, so ocr, captcha result and
                    // valid-code parameters from this attempt are not sent again.
                    mHandler.sendEmptyMessageDelayed(100015, 3000);
                } else {
                    LoginFragment2.sHttpReqCount = 0;
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                    fragment.dismissProgress();
                    showMessage(mContext.getString(R.string.dcn_login_failed));

                    // On the final failure the external listener gets code 2001 with the Volley
                    // error text, or an empty string when the error is null.
                    if (ConstantsListener.sLoginListener != null) {
                        String errorText = "";
                        if (volleyError != null) {
                            errorText = volleyError.getMessage();
                        }
                        ConstantsListener.sLoginListener.callback(2001,
                                new InnerLoginInfo(errorText));
                    }
                    if (fakePassword.equals(pwd)) {
                        mLoginPasswordView.setText(fakePassword);
                    }

                    sIsLogining = false;
                    if (isAutoLogin) {
                        fragment.resetViewToLoginUi();
                    } else {
                        fragment.switchView(fragment.commonLoginUiHelper);
                    }
                }
            }
        }, null, UserTO.class);

        mRequestRunnale = new LoginFragment2.RequestRunnable(mContext, loginRequest);
        // The request runs through the Handler, so the timeout handler and onSwitchAccount can
        // remove it before it fires; message 100025 is sent alongside it to end the attempt after
        // 20000 ms with no reply.
        mHandler.postDelayed(mRequestRunnale, delay);
        // 长时间没有响应，按登录超时处理
        mHandler.sendEmptyMessageDelayed(100025, 20000);
    }

    /**
     * Starts the valid-code flow with the type, action id, extend and content fields from the 2056
     * response. A callback code of 200 repeats login with the returned action id and vParams; any
     * other code returns to the login UI.
     */
    private void uniformValidCode(final UserTO user, final boolean isAutoLogin) {
        final ValidCodeHelper.ValidInParams in = new ValidCodeHelper.ValidInParams();
        in.setValidType(user.getValidType());
        in.setValidActionId(user.getValidActionId());
        in.setValidExtend(user.getValidExtend());
        in.setValidContent(user.getValidContent());
        validCodeHelper = new ValidCodeHelper(fragment.getActivity(), in,
                new ValidCodeHelper.ValidCodeCallback() {
                    @Override
                    public void onResult(int code, ValidCodeHelper.ValidInParams in,
                                         ValidCodeHelper.ValidOutParams out) {
                        if (code == 200) {
                            // The retry reads the sIsAutoLogin field rather than the isAutoLogin
                            // parameter, so it follows the mode of the most recent attempt.
                            login(false, sIsAutoLogin, "", null, out.getValidActionId(),
                                    out.getValidVParams());
                        } else {
                            if (isAutoLogin) {
                                fragment.resetViewToLoginUi();
                            } else {
                                fragment.switchView(fragment.commonLoginUiHelper);
                            }
                        }
                    }
                }
        );
        validCodeHelper.verify();
    }


    /**
     * 根据用户登录名获取相应用户的昵称
     */
    public String getNicknameByUser(String username) {
        // The input is matched against each cached account's mid string or username; no match, no
        // cache, or an empty nickname returns the input unchanged.
        if (mUsers == null || mUsers.isEmpty()) {
            return username;
        }
        for (UserTO userTO : mUsers) {

            if (username.equals(String.valueOf(userTO.getMid())) || username.equals(userTO
                    .getUsername())) {
                if (TextUtils.isEmpty(userTO.getNickname())) {
                    return username;
                }
                return userTO.getNickname();

            }
        }
        return username;
    }

    /**
     * 根据用户登录名获取相应用户的最后登录区服名
     */
    public String getLastZoneNameByUser(String username) {
        // The input is matched to a cached account by mid string or username, and the remark
        // stored for that mid gives the zone name; null when remarks or accounts are missing or no
        // remark exists.
        if (LoginFragment2.USER_MARK == null || LoginFragment2.USER_MARK.isEmpty()) {
            return null;
        }
        AccountRemarkTO temp;
        long mid;
        if (mUsers == null || mUsers.isEmpty()) {
            return null;
        }
        for (UserTO userTO : mUsers) {

            if (username.equals(String.valueOf(userTO.getMid())) || username.equals(userTO

                    .getUsername())) {
                mid = userTO.getMid();
                temp = LoginFragment2.USER_MARK.get(mid);
                return temp != null ? temp.getLastZoneName() : null;

            }
        }
        return null;
    }

    private void showVerifyDialog(UserTO response) {

        // A repeat 2001 response reuses the open dialog and shows the error in it instead of
        // stacking a new dialog.
        if (mVerifyDialog != null) {
            mVerifyDialog.verifyError(response);
        } else {
            mVerifyDialog = new VerifyDialog(fragment.getActivity(),
                    R.style.dcn_dialog_login, response);
        }

        mVerifyDialog.setOnSubmitListener(new VerifyLayout.IOnSubmitListener() {

            @Override
            public void onSubmit(String ocr) {
                // Submitting closes the dialog and retries login with the entered code as ocr.
                if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
                    mVerifyDialog.dismiss();
                }
                login(false, sIsAutoLogin, ocr, null);
            }
        });
        // Cancelling the dialog brings the login container back into view.
        fragment.showDialog(mVerifyDialog, VerifyDialog.class.getName(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fragment.setContainerVisibility(View.VISIBLE);
            }
        });

    }

    private void showGtDialog(GtVerifyTO gtVerifyTO, final boolean isAuto) {
        GtUtil gtUtil = new GtUtil(fragment);
        // The captcha dialog receives a success flag that is true only when the response's success
        // field equals 1.
        boolean success = gtVerifyTO.getSuccess() == 1;
        GtUtil.GtListener listener = new GtUtil.GtListener() {
            @Override
            public void onSuccess(String geetest_challenge, String geetest_validate,
                                  String geetest_seccode) {
                // The three strings from the captcha dialog travel in the second-verify object
                // through login into the login URI.
                final GtSecondVerifyTO gtSecondVerifyTO = new GtSecondVerifyTO();
                gtSecondVerifyTO.setGeetest_challenge(geetest_challenge);
                gtSecondVerifyTO.setGeetest_validate(geetest_validate);
                gtSecondVerifyTO.setGeetest_seccode(geetest_seccode);
                // The retry is posted with runOnUiThread because login reads and writes views.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login(false, isAuto, "", gtSecondVerifyTO);
                    }
                });
            }

            @Override
            public void onFailed(String err) {
                // Failure and cancel both go through onSwitchAccount, which cancels the pending
                // request and clears login state before returning to the login UI.
                onSwitchAccount();
                if (isAuto) {
                    fragment.resetViewToLoginUi();
                } else {
                    fragment.switchView(fragment.commonLoginUiHelper);
                }
            }

            @Override
            public void onCancel(int from) {
                // 3: 返回键取消
                if (from == 3) {
                    isGtBackPressed = true;
                }
                onSwitchAccount();
                if (isAuto) {
                    fragment.resetViewToLoginUi();
                } else {
                    fragment.switchView(fragment.commonLoginUiHelper);
                }
            }
        };
        gtUtil.showGtDialog(fragment.getActivity(), gtVerifyTO.getGt(),
                gtVerifyTO.getChallenge()
                , success, listener);
    }

    /**
     * Util.showTokenError gets the message first; when it returns true no toast is shown.
     * Otherwise a long toast appears at the centre of the screen.
     */
    private void showMessage(String message) {
        if (Util.showTokenError(fragment.getActivity(), message)) {
            return;
        }
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Formats the digest as upper-case hex padded to two digits per byte: a 32-byte SHA-256 digest
     * gives "%064X", so leading zero bytes are kept as "00".
     */
    private String bin2hex(String password) {
        byte[] digest = getHash(password);
        return String.format("%0" + (digest.length << 1) + "X", new BigInteger(1, digest));
    }

    /**
     * Hashes the password's bytes in the platform default charset with SHA-256; if the algorithm
     * is missing it returns a one-byte array instead of throwing.
     */
    private byte[] getHash(String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            return digest.digest(password.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new byte[1];
    }

    private void initCallback() {
        // Handles the two login messages: 100015 repeats login after a transport error, and 100025
        // ends an attempt that got no reply within 20 seconds.
        mCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 100015:
                        login(false, selectAccount_stopLogin);
                        break;
                    case 100025:
                        // The pending request is cancelled first, so a request still waiting in
                        // the queue never goes out after the timeout.
                        if (mRequestRunnale != null) {
                            mHandler.removeCallbacks(mRequestRunnale);
                            mRequestRunnale = null;
                        }

                        // Returns early when no attempt is running or a close-test flow has taken
                        // over, leaving state untouched.
                        if (!sIsLogining || mIsCloseTest) {
                            return true;
                        }
                        // Clearing sIsLogining also makes a late reply drop out in the response
                        // handler.
                        sIsLogining = false;
                        fragment.dismissProgress();
                        fragment.setContainerVisibility(View.VISIBLE);

                        if (ConstantsListener.sLoginListener != null) {
                            ConstantsListener.sLoginListener.callback(
                                    2001,
                                    new InnerLoginInfo(mContext
                                            .getString(R.string.dcn_login_timeout_warning)));
                        }
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Cancels a pending request and resets login state. Setting sHttpReqCount to 3 means a
     * transport error still in flight goes straight to the final-failure branch instead of
     * retrying, since 3 is not below 3.
     */
    public void onSwitchAccount() {
        if (mRequestRunnale != null) {
            mHandler.removeCallbacks(mRequestRunnale);
        }
        // The placeholder is restored unless a close-test flow is active.
        if (!mIsCloseTest) {
            mLoginPasswordView.setText(fakePassword);
        }
        LoginFragment2.sHttpReqCount = 3;
        sIsLogining = false;
        sIsAutoLogin = false;
        // reset userTO to null
        Util.cleanUserTO(mContext);
    }

    /**
     * Checks whether the app's manifest requests the permission, not whether it is granted; a null
     * list or a failed package lookup gives false.
     */
    private static boolean hasDeclaredPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String p : permissions) {
                    if (TextUtils.equals(permission, p)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a silent login when a valid IMEI, a non-empty name, saved auto-login strings, cached
     * accounts and no current login are all present. In every other case the login container is
     * shown so the user can log in by hand.
     */
    public void autoLogin() {
        // Without a valid IMEI the saved strings and password are cleared, and the permission hint
        // toast appears only when the manifest requests READ_PHONE_STATE.
        if (!UriHelper.hasValidImei()) {
            loginAutoParam = "";
            newLoginAutoParam = "";
            mLoginPasswordView.setText("");
            if (hasDeclaredPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(
                        mContext,
                        "如需自动登录，请在系统设置>应用管理中为当前应用开启“获取手机信息”权限",
                        Toast.LENGTH_LONG).show();
            }
            fragment.setContainerVisibility(View.VISIBLE);
            return;
        }
        if (!TextUtils.isEmpty(mLoginNameView.getText().toString()) && hasAutoParam()) {
            if (mUsers.size() > 0 && !Util.isLogined(mContext) && hasAutoParam()) {
                login(false, true);
            } else {
                fragment.setContainerVisibility(View.VISIBLE);
            }
        } else {
            fragment.setContainerVisibility(View.VISIBLE);
        }
    }

    private boolean hasAutoParam() {
        return !TextUtils.isEmpty(loginAutoParam) || !TextUtils.isEmpty(newLoginAutoParam);
    }

    public void setLoginName(String name) {
        // Names that match a cached account by mid or username are shown as that account's mid;
        // any other name is shown as given.
        String realName = getMidByUserName(name);
        mLoginNameView.setText(realName);
    }

    private String getMidByUserName(String username) {
        if (mUsers == null || mUsers.isEmpty()) {
            return username;
        }
        for (UserTO userTO : mUsers) {

            if (username.equals(String.valueOf(userTO.getMid())) || username.equals(userTO
                    .getUsername())) {
                return String.valueOf(userTO.getMid());

            }
        }
        return username;
    }

    public void setLoginPassword(String password) {
        mLoginPasswordView.setText(password);
    }

    public String getLoginName() {
        // Returns the name with surrounding whitespace trimmed, unlike the untrimmed text that
        // login sends.
        return mLoginNameView.getText().toString().trim();
    }

    /**
     * Finishes a login held back for real-name verification: the stored response is marked as a
     * success with code 2000 and last login type 0, then passed to onLoginSucceed. Real-info
     * fields are copied only when result is 0 and both real-info objects exist, and the status is
     * then set to 1. A tag without "isFast" yields false.
     */
    @Override
    public void onSuccess(Bundle tag, String realName, String visibility, int result,
                          RealInfoTo realInfoTo) {
        boolean isFast = tag.getBoolean("isFast");
        UserTO userTO = (UserTO) tag.getParcelable("userTO");
        userTO.setIsFast(isFast);
        userTO.setMsgCode(2000L);
        userTO.setLastLoginType(0);
        if (result == 0 && userTO.getRealInfo() != null && realInfoTo != null) {
            userTO.getRealInfo().setAdult(realInfoTo.getAdult());
            userTO.getRealInfo().setAge(realInfoTo.getAge());
            userTO.getRealInfo().setBirthday(realInfoTo.getBirthday());
            userTO.getRealInfo().setIdCardMd5(realInfoTo.getIdCardMd5());
            userTO.getRealInfo().setReal_result_status(1);
            userTO.getRealInfo().setGovPi(realInfoTo.getGovPi());
        }
        fragment.onLoginSucceed(userTO, true);
        if (mVerifyDialog != null) {
            mVerifyDialog = null;
        }
    }

    @Override
    public boolean onBackView() {
        if (isGtBackPressed) {
            isGtBackPressed = false;
            return true;
        }
        if (mAccountListPopupWindow != null) {
            showOrDismissAccountListPopupWindow();
            return true;
        }
        return super.onBackView();
    }

    @Override
    public void onViewSwitched() {
        // Each switch back to this view reapplies the shared fragment views and tab labels.
        super.onViewSwitched();
        changeUI();
    }

    /**
     * Shows the shared help, protocol and login-type views, hides the register-type view, and sets
     * the tab labels, passing 0 and this helper.
     */
    private void changeUI() {
        fragment.haveProblems.setVisibility(View.VISIBLE);
        fragment.userProtocolContainer.setVisibility(View.VISIBLE);
        fragment.loginTypeUiHelper.setVisibility(View.VISIBLE);
        fragment.registerTypeUiHelper.setVisibility(View.GONE);
        fragment.userProtocolLine.setVisibility(View.VISIBLE);
        fragment.updateTabStatus("密码登录", "手机登录", 0, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change an open account list is dismissed and shown again 100 ms
        // later against the same anchor with the same offsets; the field stays set, so the list
        // still counts as open.
        if (mAccountListPopupWindow != null) {
            final ViewGroup viewGroup = (ViewGroup) mSelectAccountView.getParent();
            mAccountListPopupWindow.dismiss();
            viewGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int paddingLeft = -Util.dip2px(mContext, OFFSET_ACCOUNT_LIST);
                    mAccountListPopupWindow.showAsDropDown(viewGroup, paddingLeft,
                            AccountListPopupWindow.dp2px
                                    (mContext, 1));
                }
            }, 100);
        }
    }

    @Override
    public int getLoginType() {
        // Both type getters return 0 for this password login view.
        return 0;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
