/*
 * Drives a two-step email registration screen inside LoginFragment2. The first step takes an email
 * and password, checks them locally, asks the server whether the account can be registered and
 * then requests a verification email. The second step takes the emailed code and submits the
 * registration. The isCodeLayout flag records which step is showing and steers the shared button,
 * the back action and the visibility of the fragment's bars. The email and password captured at
 * step one are kept in fields and reused for the code request and the final registration,
 * including a repeat registration after the real-name screen reports back through onSuccess.
 */
package com.dorrevik.fragment.helper;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.GetCodeCountdown;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.DeleteTextWatcher;
import com.dorrevik.widget.SlipSwitch;

/**
 * 邮箱注册UI帮助类
 *
 */
public class EmailRegisterUiHelper extends BaseUiHelper implements View.OnClickListener,
        SlipSwitch.OnSwitchListener, RealNameVerifyUiHelper.OnSaveRealNameListener {

    /**
     * Notice panel for the second step (verification code entry); it is shown by
     * switchToCodeLayout and hidden by switchToEmailLayout.
     */
    private View mRegisterByEmailNoticeView;
    private EditText mRegisterByEmailEmailView;
    private EditText mRegisterByEmailPasswordView;
    private Button mEmailRegisterButtonView;
    /**
     * Container for the first step's email and password inputs; it is hidden while the code step
     * is showing.
     */
    private View mRegisterByEmailLayout;
    private SlipSwitch mRegisterByEmailSwitchView;
    private TextView mPwdLengthView;
    private TextView mRegisterResendEmailView;
    private TextView emailAbbr;
    private View emailVerCodeLine;
    private View registerEmailLine;
    private View registerEmailSetPasswordLine;

    /**
     * At most one countdown exists at a time: a successful send closes and replaces the previous
     * one, and returning to the email step closes it and sets the field to null.
     */
    private GetCodeCountdown codeCountdown;
    /**
     * Email captured when the first step's button is pressed; the final registration uses this
     * value, not the current text of the email field.
     */
    private String mRegisterEmailName;
    /**
     * Password captured at the same moment as the email; it is also sent with the
     * verification-email request in getVerifyCode.
     */
    private String mRegisterPassword;
    private EditText mVerifyCodeView;
    /**
     * True while the verification-code step is showing; onClick, onBackView and onViewSwitched
     * branch on it.
     */
    private boolean isCodeLayout;
    private ImageView deleteNameIcon;
    private ImageView deleteEmailVercodeIcon;
    private TextView registerDesc;


    public EmailRegisterUiHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        // The same button serves both steps; its label starts as "next step" and
        // switchToCodeLayout changes it to "finish register".
        mEmailRegisterButtonView = (Button) rootView.findViewById(R.id.dcn_complete_by_email);
        mEmailRegisterButtonView.setOnClickListener(this);
        mEmailRegisterButtonView.setText(R.string.dcn_next_step);

        mRegisterByEmailLayout = rootView.findViewById(R.id.dcn_email_edit_ly);
        mRegisterByEmailNoticeView = rootView.findViewById(R.id.dcn_get_email_ver_code_notice_ly);
        mRegisterByEmailEmailView = (EditText) rootView.findViewById(R.id.dcn_register_email);
        registerEmailLine = rootView.findViewById(R.id.dcn_register_email_line);
        registerEmailSetPasswordLine = rootView.findViewById(R.id.dcn_register_email_set_password_line);
        emailVerCodeLine = rootView.findViewById(R.id.dcn_email_ver_code_line);
        registerDesc = (TextView) rootView.findViewById(R.id.dcn_dcn_email_register_desc);
        deleteNameIcon = (ImageView) rootView.findViewById(R.id.dcn_delete_name);
        deleteEmailVercodeIcon = (ImageView) rootView.findViewById(R.id.dcn_delete_email_ver_code);
        // The click listener handed to DeleteTextWatcher for the email field clears the password
        // field, not the email field, so the email and password are reset together.
        mRegisterByEmailEmailView.addTextChangedListener(new DeleteTextWatcher(mRegisterByEmailEmailView, deleteNameIcon, registerEmailLine, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRegisterByEmailPasswordView.setText("");
            }
        }));
        mRegisterByEmailPasswordView = (EditText) rootView
                .findViewById(R.id.dcn_register_email_set_password);
        mPwdLengthView = (TextView) rootView.findViewById(R.id.dcn_password_count);

        // The underline under the password field is repainted on focus changes: one colour while
        // focused, and when unfocused a colour chosen by LoginFragment2.isUsedDarkTheme.
        mRegisterByEmailPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    registerEmailSetPasswordLine.setBackgroundColor(Color.parseColor("#fffb6600"));
                } else{
                    if(LoginFragment2.isUsedDarkTheme){
                        registerEmailSetPasswordLine.setBackgroundColor(Color.parseColor("#33ffffff"));
                    } else{
                        registerEmailSetPasswordLine.setBackgroundColor(Color.parseColor("#1e000000"));
                    }
                }
            }
        });

        mRegisterByEmailPasswordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the length from the field on every change, and an empty field counts
                // as 0. For example, typing "secret" shows "6/16", where 16 matches the upper
                // bound enforced in verifyPassword.
                String pwd = mRegisterByEmailPasswordView.getText().toString();
                int pwdLen = 0;
                if(!TextUtils.isEmpty(pwd)){
                    pwdLen = pwd.length();
                }
                mPwdLengthView.setText(pwdLen + "/16");
            }
        });

        mRegisterByEmailSwitchView = (SlipSwitch) rootView.findViewById(R.id.dcn_password_switch);
        mRegisterByEmailSwitchView.setOnSwitchListener(this);

        mRegisterResendEmailView = (TextView) rootView.findViewById(R.id.dcn_resend_email);
        emailAbbr = (TextView) rootView.findViewById(R.id.dcn_email_abbr);
        mRegisterResendEmailView.setOnClickListener(this);

        mVerifyCodeView = (EditText) rootView.findViewById(R.id.dcn_email_ver_code);
        // This delete listener clears only the code field, unlike the one on the email field.
        mVerifyCodeView.addTextChangedListener(new DeleteTextWatcher(mVerifyCodeView, deleteEmailVercodeIcon, emailVerCodeLine, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVerifyCodeView.setText("");
            }
        }));

    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // The shared button either finishes registration (code step) or starts the account check
        // (email step), depending on isCodeLayout.
        if(R.id.dcn_complete_by_email == viewId){
            if (isCodeLayout) { // 完成注册
                String code = mVerifyCodeView.getText().toString().trim();
                // Registration is sent only when the code passes the local check; the stat event
                // below is logged either way. The first attempt passes null real-name data and
                // status 0.
                if (checkVerifyCode(code)) {
                    registerByEmail(mRegisterEmailName, mRegisterPassword, code, null, null, 0);
                }
                StatUtil.logStatEvent(mContext, "C011");
            } else { // 获取验证码
                // The field reads and the account check are wrapped in a runnable handed to
                // fragment.tryLogin, so they happen only when that runnable is run. The check is
                // called with login type 3.
                fragment.tryLogin(new Runnable() {
                    @Override
                    public void run() {
                        mRegisterPassword = mRegisterByEmailPasswordView.getText().toString();
                        mRegisterEmailName = mRegisterByEmailEmailView.getText().toString();
                        checkRegAccountValid(mRegisterEmailName, mRegisterPassword, 3);
                    }
                });
                StatUtil.logStatEvent(mContext, "C010");
            }
        }else if(R.id.dcn_resend_email == viewId){
            // 重新获取验证码
            getVerifyCode(mRegisterByEmailEmailView.getText().toString(),false);
        } else if(R.id.dcn_function_tip_container_1 == viewId){
            StatUtil.logStatEvent(mContext, "C048");
            // Both tip containers hand control to the fragment's switchView, one targeting this
            // helper and the other the name-registration helper.
            fragment.switchView(fragment.emailRegisterUiHelper);

        } else if(R.id.dcn_function_tip_container_2 == viewId){
            StatUtil.logStatEvent(mContext, "C047");
            fragment.switchView(fragment.nameRegisterUiHelper);

        }
    }


    @Override
    public void onSwitched(SlipSwitch view, boolean status) {

        // A switch status of true shows the password as plain text; false masks it.
        if (status) {
            mRegisterByEmailPasswordView
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mRegisterByEmailPasswordView
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // When the field has focus, the selection is moved to the end of the text so the cursor
        // stays after the last character once the transformation method changes.
        if (mRegisterByEmailPasswordView.isFocused()) {
            CharSequence cs = mRegisterByEmailPasswordView.getText();
            if (cs instanceof Spannable) {
                Spannable sp = (Spannable) cs;
                Selection.setSelection(sp, cs.length());
            }
        }
    }

    /**
     * 邮箱注册
     */
    private void registerByEmail(final String email, final String password, final String vcode, String realName, String id, int realStatus) {
        // Returns without any message or request when Util.checkNet reports no network.
        if (!Util.checkNet(fragment.getActivity())) {
            return;
        }
        fragment.showProgress("正在校验");
        // Null real-name values become empty strings before the URI is built. This lets the first
        // attempt from onClick pass nulls while the repeat attempt from onSuccess passes real
        // values.
        if (realName == null)
            realName = "";
        if (id == null)
            id = "";
        Uri uri = UriHelper.getNewVerifyRegisterAccountUri(mContext,"", email, vcode, password,
                realName, id).buildUpon().appendQueryParameter("real_status", realStatus + "").build();
        Response.Listener<UserTO> listener = new Response.Listener<UserTO>() {

            @Override
            public void onResponse(final UserTO response) {
                // Drops the response if the fragment is no longer attached to an activity. In that
                // case the progress dialog is not dismissed here.
                if (fragment.getActivity() == null)
                    return;

                if (response != null && response.getMsgCode()==(2000)) {
                    Util.showToast(fragment.getActivity(), mContext
                            .getString(R.string.dcn_register_success));
                    // After a successful registration the user is logged in only when the server's
                    // flow path is "login". The login type is set to 4 before the result is handed
                    // to the fragment.
                    if ("login".equals(response.getFlowPath())) {
                        response.setLastLoginType(4);
                        fragment.onLoginSucceed(response, true);
                    }
                } else if(response!=null && response.getMsgCode()==3048){
                    // Codes 3048, 3052 and 3049 each open the same fragment screen, differing only
                    // in the integer passed (0, 2, 1).
                    fragment.showCloseTestFragment(response, "", 0, true);
                }else if(response!=null && response.getMsgCode()==3052){
                    fragment.showCloseTestFragment(response, "", 2, true);
                }else if(response!=null && response.getMsgCode()==3049){
                    fragment.showCloseTestFragment(response, "", 1, true);
                }else if(response != null && RealNameVerifyUiHelper.needRealNameVerify(response.getMsgCode())){
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "email_register");
                    bundle.putString("email", email);
                    bundle.putString("password", password);
                    bundle.putString("vcode", vcode);
                    bundle.putString("token", response.getAccessToken());
                    bundle.putLong("mid", response.getMid());
                    bundle.putLong("cert_type", response.getMsgCode());
                    fragment.realNameVerifyUiHelper.setTag(bundle);
                    fragment.realNameVerifyUiHelper.setOnSaveRealNameListener(EmailRegisterUiHelper.this);
                    // Codes 6070 and 6069 also show the server description, or a fixed message
                    // about the real name or ID number being wrong when the description is empty,
                    // before switching views.
                    if(response.getMsgCode()==6070 || response.getMsgCode()==6069){
                        fragment.showMessage(TextUtils.isEmpty(response.getMsgDesc())?"实名认证名称或者身份证号码错误"
                                :response.getMsgDesc());
                    }
                    fragment.switchView(fragment.realNameVerifyUiHelper);
                } else if(response!=null && response.getMsgCode()==7000){
                    // Code 7000 wraps the response in a LoginBannedTO and hands it to the
                    // banned-login helper with this helper as the caller.
                    LoginBannedTO  loginBannedTO = new LoginBannedTO(response);
                    fragment.loginBannedUiHelper.show(EmailRegisterUiHelper.this, loginBannedTO);
                }else {
                    // Every other outcome, including a null response, shows the server description
                    // or a generic failure string. It then reports code 2001 to the global login
                    // listener when one is set, with an empty message if the response was null.
                    if (response != null && !TextUtils.isEmpty(response.getMsgDesc())) {
                        fragment.showMessage(response.getMsgDesc());
                    } else {
                        fragment.showMessage(mContext.getString(R.string.dcn_send_code_failed));
                    }
                    if (ConstantsListener.sLoginListener != null) {
                        ConstantsListener.sLoginListener.callback(2001,
                                new InnerLoginInfo(response != null ? response.getMsgDesc() : ""));
                    }
                }
                // Reached by every branch above, so the progress dialog is closed whatever the
                // server code was.
                fragment.dismissProgress();
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (fragment.getActivity() == null)
                    return;
                // Network or parse errors close the progress dialog, show a generic failure and
                // forward the error message, or an empty string when the error is null, to the
                // global login listener.
                fragment.dismissProgress();
                fragment.showMessage(mContext.getString(R.string.dcn_send_code_failed));
                if (ConstantsListener.sLoginListener != null) {
                    String data = "";
                    if (error != null) {
                        data = error.getMessage();
                    }
                    ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(
                            data));
                }
            }

        };

        GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, uri.toString(),
                listener, errorListener, null, UserTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * 获得邮箱验证码
     */
    public void getVerifyCode(final String email,  final boolean isSwitchView) {
        if (!Util.checkNet(fragment.getActivity())) {
            return;
        }
        fragment.showProgress(mContext.getString(R.string.dcn_gt_get_verification_code), null, false);
        Uri uri = UriHelper.getNewSendEmailUri(mContext, email, mRegisterPassword);

        Response.Listener<BaseTO> listener = new Response.Listener<BaseTO>() {

            @Override
            public void onResponse(final BaseTO response) {

                // The progress dialog is dismissed first, so it closes on both success and
                // failure. This listener does not check whether the activity is still attached.
                fragment.dismissProgress();
                String data = null;
                if (response != null && response.getMsgCode()==(2000)) {
                    if (isSwitchView) {
                        switchToCodeLayout();
                    }
                    fragment.showMessage(mContext.getString(R.string.dcn_send_email_success));
                    // Any countdown already running is closed before a new one is attached to the
                    // resend link, so only one timer drives that view.
                    if (codeCountdown != null) {
                        codeCountdown.close();
                        codeCountdown = null;
                    }
                    codeCountdown = new GetCodeCountdown(
                            fragment.getActivity(), mRegisterResendEmailView,"");
                    codeCountdown.start();
                } else {
                    if (response != null) {
                        data = response.getMsgDesc();
                    }
                    // A null response or an empty description falls back to the generic failure
                    // string, which is both shown and passed to the global listener.
                    if (TextUtils.isEmpty(data)) {
                        data = mContext.getString(R.string.dcn_send_code_failed);
                    }
                    fragment.showMessage(data);
                    if (ConstantsListener.sLoginListener != null) {
                        ConstantsListener.sLoginListener.callback(2001,
                                new InnerLoginInfo(data));
                    }
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                fragment.dismissProgress();
                fragment.showMessage(mContext.getString(R.string.dcn_send_code_failed));
                if (ConstantsListener.sLoginListener != null) {
                    String data = "";
                    if (error != null) {
                        data = error.getMessage();
                    }
                    ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(
                            data));
                }
            }

        };

        GsonRequest<BaseTO> request = new GsonRequest<BaseTO>(GsonRequest.Method.POST, uri.toString(),
                listener, errorListener, null, BaseTO.class);
        RequestManager.startRequest(mContext, request);
    }

    @Override
    public boolean onBackView() {
        StatUtil.logStatEvent(mContext, "C012");
        // In the code step, Back returns to the email step and reports the event as handled with
        // true. Otherwise the base class decides.
        if (isCodeLayout) {
            switchToEmailLayout();
            return true;
        } else {
            return super.onBackView();
        }
    }

    /**
     * Hides the email inputs and shows the code panel with slide animations. It focuses the code
     * field and masks the email in the heading.
     */
    private void switchToCodeLayout(){
        isCodeLayout = true;
        mRegisterByEmailLayout.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.dcn_to_left));
        mRegisterByEmailLayout.setVisibility(View.GONE);

        mRegisterByEmailNoticeView.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.dcn_from_right));
        mRegisterByEmailNoticeView.setVisibility(View.VISIBLE);
        // Focus moves to the code field so the user can type the emailed code right away.
        mVerifyCodeView.setFocusable(true);
        mVerifyCodeView.requestFocus();
        fragment.registerTypeUiHelper.setVisibility(View.GONE);
        mRegisterByEmailLayout.setVisibility(View.GONE);
        mRegisterByEmailNoticeView.setVisibility(View.VISIBLE);
        mEmailRegisterButtonView.setText(R.string.dcn_finish_register);

        String eamil = mRegisterByEmailEmailView.getText().toString().trim();
        String prefix = eamil.substring(0, 2);
        String[] domains = eamil.split("@");
        String domainName = domains[1].substring(0, 1);
        emailAbbr.setText("注册邮箱（"+prefix+"**@"+domainName+"*.com）");
       // The code step hides the protocol and login/register bars, matching what onViewSwitched
       // does while isCodeLayout is true.
       hideView();
    }
    private void switchToEmailLayout(){

        // Closes the timer on the resend link when leaving the code step. A later successful send
        // starts a fresh one.
        if (codeCountdown != null) {
            codeCountdown.close();
            codeCountdown = null;
        }
        isCodeLayout = false;
        fragment.loginTypeUiHelper.setVisibility(View.GONE);
        fragment.registerTypeUiHelper.setVisibility(View.VISIBLE);
        mEmailRegisterButtonView.setText(R.string.dcn_label_register);
        mRegisterByEmailLayout.setVisibility(View.VISIBLE);
        mRegisterByEmailPasswordView.setVisibility(View.VISIBLE);
        mRegisterByEmailNoticeView.setVisibility(View.GONE);
        // This later setText overrides the label set a few lines above, so the email step ends
        // with the "next step" label.
        mEmailRegisterButtonView.setText(R.string.dcn_next_step);
        showView();
    }
    @Override
    public void onSuccess(Bundle extras, String realName, String id, int realStatus, RealInfoTo realName1) {
        String eamil = extras.getString("email");
        String password = extras.getString("password");
        String vcode = extras.getString("vcode");
        registerByEmail(eamil, password, vcode, realName, id, realStatus);
    }

    @Override
    public void onViewSwitched() {
        super.onViewSwitched();
        // Each time this view is shown, the password switch is re-initialised and the help link is
        // made invisible. The bars are then set to match the current step.
        mRegisterByEmailSwitchView.init();
        fragment.haveProblems.setVisibility(View.INVISIBLE);
        fragment.loginTypeUiHelper.setVisibility(View.GONE);
        if(isCodeLayout){
            hideView();
        } else{
            showView();
        }

        // If the stored third-party registration list contains type 2, two tabs are shown with
        // this helper passed along. Otherwise a single email-registration tab is shown with index
        // 1 and no helper.
        if (LoginTypeUiHelper.hasRegisterType(DatabaseUtil
                .getInstance(mContext).getAllThirdRegists(), 2)) {
            fragment.updateTabStatus("邮箱注册", "快捷注册", 0, this);
        } else {
            fragment.updateTabStatus("", "邮箱注册", 1, null);
        }
    }

    /**
     * Shows the user protocol container and line plus the register-type bar and hides the
     * login-type bar; hideView hides all four.
     */
    private void showView(){
        fragment.userProtocolContainer.setVisibility(View.VISIBLE);
        fragment.loginTypeUiHelper.setVisibility(View.GONE);
        fragment.registerTypeUiHelper.setVisibility(View.VISIBLE);
        fragment.userProtocolLine.setVisibility(View.VISIBLE);
    }

    private void hideView(){

        fragment.userProtocolContainer.setVisibility(View.GONE);
        fragment.loginTypeUiHelper.setVisibility(View.GONE);
        fragment.registerTypeUiHelper.setVisibility(View.GONE);
        fragment.userProtocolLine.setVisibility(View.GONE);
    }

    @Override
    public int getRegisterType() {
        return 1;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * 注册账号名验证
     */
    public void checkRegAccountValid(final String username, final String pwd, final int loginType) {
        // Unlike the other requests, which use Util.checkNet, this check uses
        // Util.hasConnectedNetwork and shows a no-network message itself.
        if (!Util.hasConnectedNetwork(mContext)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_network));
            return;
        }

        if (!verifyEmailAddress(username)) {
            return;
        }

        if (!verifyPassword(pwd)) {
            return;
        }

        fragment.showProgress(
                mContext.getString(R.string.dcn_register_check_account), null);
        Uri uri = UriHelper.getNewCheckRegAccountValidUri(mContext, username, String.valueOf(loginType));
        GsonRequest<BaseTO> request = new GsonRequest<BaseTO>(GsonRequest.Method.POST, uri.toString(),
                new Response.Listener<BaseTO>() {

                    @Override
                    public void onResponse(final BaseTO response) {

                        if (fragment.getActivity() == null)
                            return;
                        if (response != null && response.getMsgCode()==(2000)) {
                            getVerifyCode(username, true);
                        } else {
                            String data = null;
                            if(response!=null && !TextUtils.isEmpty(response.getMsgDesc())){
                                data = response.getMsgDesc();
                            }else{
                                data = mContext.getString(R.string.dcn_send_code_failed);
                            }

                            // Code 3028 replaces the server description with a fixed prompt saying
                            // the account is already registered and suggesting the
                            // existing-account login. The listener still receives the original
                            // description or fallback.
                            if(response != null && response.getMsgCode()==(3028)){
                                fragment.showMessage("该账号已注册，点击“已有帐号”马上登录吧");
                            }else{
                                fragment.showMessage(data);
                            }
                            if (ConstantsListener.sLoginListener != null) {

                                    ConstantsListener.sLoginListener.callback(
                                            2001, new InnerLoginInfo(data));
                                }

                            }
                        // Dismissed after every branch, except when the activity is gone and the
                        // method returned early.
                        fragment.dismissProgress();

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (fragment.getActivity() == null)
                            return;
                        fragment.dismissProgress();
                        fragment.showMessage(mContext.getString(R.string.dcn_send_code_failed));
                        if (ConstantsListener.sLoginListener != null) {
                            String data = "";
                            if (error != null) {
                                data = error.getMessage();
                            }
                            ConstantsListener.sLoginListener.callback(2001,
                                    new InnerLoginInfo(data));
                        }
                    }

                }, null, BaseTO.class);
        RequestManager.startRequest(mContext, request);

    }

    /**
     * 校验注册用户名
     */
    public boolean verifyUserName(String name){
        if (TextUtils.isEmpty(name)) {
            fragment.showMessage(mContext.getString(R.string.dcn_register_no_user_name));
            return false;
        }

        if (name.length() < 2) {
            fragment.showMessage(mContext.getString(R.string.dcn_name_too_short_warning));
            return false;
        }

        // Only the first character is tested against ASCII letters, so a name starting with a
        // digit or underscore gets the specific "start with a letter" message rather than the
        // general one.
        if (!name.substring(0, 1).matches("[a-zA-Z]")) {
            fragment.showMessage(mContext.getString(R.string.dcn_name_start_with_char_warning));
            return false;
        }

        if (!name.matches("^[A-Za-z0-9_]{2,10}$")) {
            fragment.showMessage(mContext.getString(R.string.dcn_name_char_num_warning));
            return false;
        }

        return true;
    }

    /**
     * 校验邮箱
     */
    public boolean verifyEmailAddress(String email){
        if (TextUtils.isEmpty(email)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_email_address_warning));
            return false;
        }

        if (!Util.isEmail(email)) {
            fragment.showMessage(mContext.getString(R.string.dcn_wrong_email_address_warning));
            return false;
        }
        return true;
    }

    /**
     * 密码校验
     */
    public boolean verifyPassword(String password){
        if (TextUtils.isEmpty(password)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_password_warning));
            return false;
        }

        // Length must be 6 to 16 inclusive: "abc12" (5) fails, while "abc123" (6) passes this
        // check.
        if (password.length() < 6 || password.length() > 16) {
            fragment.showMessage(mContext.getString(R.string.dcn_password_length_warning));
            return false;
        }

        // The character class spans ASCII '!' through '~', so every printable ASCII character
        // except space is allowed. For example, "abc 1234" fails because of the space.
        if (!password.matches("[!-~]+")) {
            fragment.showMessage(mContext.getString(R.string.dcn_password_wrong_char_warning));
            return false;
        }

        return true;
    }

    /**
     * 校验验证码
     */
    private boolean checkVerifyCode(String vcode) {
        if (TextUtils.isEmpty(vcode)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_code_warning));
            return false;
        }

        // Only emptiness and an exact length of 6 are checked locally; the digits themselves are
        // not validated here. For example, "12345" is rejected, while "abcdef" passes and is left
        // for the server to judge.
        if (vcode.length() != 6) {
            fragment.showMessage(mContext.getString(R.string.dcn_wrong_code_warning));
            return false;
        }
        return true;
    }


}
