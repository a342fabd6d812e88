/*
 * Runs an SMS-code login page inside LoginFragment2. The user enters a phone number, requests a
 * code, and then submits the number and the code to the login endpoint. Two layouts can hold the
 * number: a number-only entry layout and a number-plus-code layout. phoneMode records which one is
 * the source, and initViews starts in the code layout. The login response may ask for an image
 * captcha or a GtVerifyHelper challenge, real-name certification, an account-status step or the
 * ban page. The captcha and certification branches retry through loginWithSmsAndVerify with the
 * extra data collected. While a request is pending, the shared loading page shows the matching
 * saved account's name and remark.
 */
package com.dorrevik.fragment.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.AccountRemarkTO;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.sdk.LoginInfo2;
import com.dorrevik.util.ImageLoadHelper;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SdkState;
import com.dorrevik.util.SdkUtils;
import com.dorrevik.util.UsageStats;
import com.dorrevik.util.VerifyCodeCountdown;
import com.dorrevik.widget.DeleteTextWatcher;
import com.dorrevik.widget.geetest.GtVerifyHelper;
import com.dorrevik.widget.verify.ImageVerifyDialog;
import com.dorrevik.widget.verify.listener.OnVerifyListener;

import java.util.HashMap;

/**
 * Handles its own button clicks. It also implements CertificationPage.ResultListener2 so the
 * certification page can hand real-name data back here to retry the same login.
 */
public class PhoneLogin extends BaseFragmentPage implements View.OnClickListener, CertificationPage.ResultListener2 {
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private Button loginButton;
    private TextView getCodeText;
    private EditText inputPhoneEdit;
    private NetworkImageView avatarView;
    View loginByPhoneLayout;
    View smsCodeLayout;
    private Button inputPhoneButton;
    /**
     * True when the number is read from phoneEdit in the code layout, false when it is read from
     * inputPhoneEdit in the entry layout. getPhone and requestSmsCode both branch on it.
     */
    private boolean phoneMode;
    /**
     * Kept across captcha rounds so that a repeated 2001 response reuses the same dialog with the
     * new user data. It is set to null after a success or a final failure, so the next round
     * builds a new dialog.
     */
    private ImageVerifyDialog imageVerifyDialog;

    public PhoneLogin(LoginFragment2 loginFragment2, View rootView) {
        super(loginFragment2, rootView);

    }

    @Override
    protected void initViews() {
        // The avatar view belongs to the fragment and other pages share it. This page only changes
        // which image it shows.
        avatarView = loginFragment.getAvatarView();
        loginByPhoneLayout = rootView.findViewById(R.id.dcn_login_by_phone_input);
        inputPhoneEdit = (EditText) rootView.findViewById(R.id.dcn_login_phone_input);
        inputPhoneEdit.addTextChangedListener(new DeleteTextWatcher(inputPhoneEdit, rootView
                .findViewById(R.id.dcn_delete_login_phone_input), null));
        // One watcher instance is added to both phone fields, so typing in either field refreshes
        // the avatar from the saved accounts.
        TextWatcher phoneAvatatWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshAvatar();
            }
        };
        inputPhoneEdit.addTextChangedListener(phoneAvatatWatcher);
        inputPhoneButton = (Button) rootView.findViewById(R.id.dcn_login_by_phone_bt_input);
        inputPhoneButton.setOnClickListener(this);
        smsCodeLayout = rootView.findViewById(R.id.dcn_login_by_phone_smscode);
        phoneEdit = (EditText) rootView.findViewById(R.id.dcn_login_phone);
        phoneEdit.addTextChangedListener(new DeleteTextWatcher(phoneEdit, rootView
                .findViewById(R.id.dcn_delete_login_phone), new View.OnClickListener() {

            // The delete button on phoneEdit also clears the SMS code and the avatar, because a
            // code only makes sense for the number it was sent to.
            @Override
            public void onClick(View v) {
                smsCodeEdit.setText("");
                avatarView.setImageUrl("", null);
            }
        }));
        phoneEdit.addTextChangedListener(phoneAvatatWatcher);
        smsCodeEdit = (EditText) rootView.findViewById(R.id.dcn_login_smscode);
        smsCodeEdit.addTextChangedListener(new DeleteTextWatcher(smsCodeEdit, rootView
                .findViewById(R.id.dcn_delete_login_smscode), null));
        loginButton = (Button) rootView.findViewById(R.id.dcn_login_by_phone_bt);
        loginButton.setOnClickListener(this);
        getCodeText = (TextView) rootView.findViewById(R.id.dcn_phone_login_get_code);
        getCodeText.setOnClickListener(this);
        // The page opens in the code layout with phoneMode true. showSmsInput is the only step
        // here that animates from the entry layout to the code layout, and only when phoneMode is
        // false.
        loginByPhoneLayout.setVisibility(View.GONE);
        smsCodeLayout.setVisibility(View.VISIBLE);
        phoneMode = true;
    }

    /**
     * Returns the trimmed number from whichever field phoneMode selects. refreshAvatar uses it to
     * look up a saved account.
     */
    public String getPhone() {
        if (phoneMode)
            return phoneEdit.getText().toString().trim();
        else
            return inputPhoneEdit.getText().toString().trim();
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both the entry-layout button and the get-code link request a code. requestSmsCode
        // decides which field to read.
        if (id == R.id.dcn_login_by_phone_bt_input || id == R.id.dcn_phone_login_get_code) {
            requestSmsCode();
        } else if (id == R.id.dcn_login_by_phone_bt) {
            UsageStats.recordClick(context, "C009");
            // The first attempt reads phoneEdit directly, untrimmed, and sends an empty image code
            // and no Gt result. Captcha retries reuse this path with those filled in.
            loginWithSms(phoneEdit.getText().toString(), smsCodeEdit.getText().toString(), "", null);
        }
    }

    /**
     * Checks the network and validates the number, then posts the send-SMS request with all values
     * in the URL. On success it switches to the code layout if needed and starts a countdown on
     * the get-code link.
     */
    private void requestSmsCode() {
        if (!SdkUtils.isNetworkAvailable(context)) {
            loginFragment.showToast(context.getString(R.string.dcn_no_network));
            return;
        }
        String phoneNum = inputPhoneEdit.getText().toString();
        if (phoneMode)
            phoneNum = phoneEdit.getText().toString();
        // Copies the chosen number into phoneEdit so the code layout shows the number the code
        // went to. The login button reads from phoneEdit too.
        phoneEdit.setText(phoneNum);
        if (TextUtils.isEmpty(phoneNum)) {
            loginFragment.showToast(context.getString(R.string.dcn_no_phone_num_warning));
            return;
        }
        // Both checks must pass: a 12-character string is rejected by the length cap even if
        // isPhoneNumber accepts it.
        if (!SdkUtils.isPhoneNumber(phoneNum) || phoneNum.length() > 11) {
            loginFragment.showToast(context.getString(R.string.dcn_wrong_phone_num_warning));
            return;
        }
        loginFragment.showProgress(context.getString(R.string.dcn_gt_get_verification_code));
        Uri uri = ApiUrls.buildSendSmsUrl(context, phoneNum, 1);

        Response.Listener<BaseTO> responseListener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO result) {
                loginFragment.hideProgress();
                // Only msg code 2000 counts as sent. A null result or any other code takes the
                // failure branch.
                if (result != null && result.getMsgCode() == 2000) {
                    if (!phoneMode) {
                        phoneMode = true;
                        showSmsInput();

                    }
                    loginFragment.showToast(context.getString(R.string.dcn_send_code_success));
                    // A new countdown is built for each successful send. It is bound to
                    // getCodeText, the same link that calls this method.
                    VerifyCodeCountdown countDown = new VerifyCodeCountdown(loginFragment.getActivity(), getCodeText, null);
                    countDown.start();
                } else {
                    // Uses the server's message when one is present and falls back to the generic
                    // send-failed string when it is null or empty.
                    String error = null;
                    if (result != null) {
                        error = result.getMsg();
                    }
                    if (TextUtils.isEmpty(error)) {
                        error = context.getString(R.string.dcn_send_code_failed);
                    }
                    loginFragment.showToast(error);
                    // SDK listeners get callback 2001 with the error text only when they are
                    // registered. With no listeners, only the toast is shown.
                    if (SdkState.listeners != null) {
                        LoginInfo2 loginInfo = new LoginInfo2(error);
                        SdkState.listeners.callback(2001, loginInfo);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginFragment.hideProgress();
                loginFragment.showToast(context.getString(R.string.dcn_send_code_failed));
                if (SdkState.listeners != null) {
                    // Starts as an empty string so that a null VolleyError still produces a
                    // LoginInfo2.
                    String errorStr = "";
                    if (error != null)
                        errorStr = error.getMessage();
                    LoginInfo2 loginInfo = new LoginInfo2(errorStr);
                    SdkState.listeners.callback(2001, loginInfo);
                }
            }
        };
        // The params are null because every value travels in the URL.
        JsonRequest<BaseTO> request = new JsonRequest<BaseTO>(JsonRequest.Method.POST, uri.toString(), responseListener,
                errorListener, null, BaseTO.class);
        RequestQueueHolder.addRequest(context, request);
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    /**
     * Starts the slide-out and slide-in animations and sets the final visibility right away, so
     * the end state does not depend on the animations running.
     */
    private void showSmsInput() {
        loginByPhoneLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dcn_to_left));
        loginByPhoneLayout.setVisibility(View.GONE);
        smsCodeLayout
                .startAnimation(AnimationUtils.loadAnimation(context, R.anim.dcn_from_right));
        smsCodeLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Entry point for the first attempt and for captcha retries. It sends no certification data:
     * null name and ID, and status 0.
     */
    private void loginWithSms(String phone, String smsCode, String imageVerify,
            GtSecondVerifyTO gtVerify) {
        loginWithSmsAndVerify(phone, smsCode, imageVerify, gtVerify, null, null, 0);
    }

    /**
     * Checks the network, the phone and the code through the fragment, and returns silently here
     * when a check fails. It then builds the URL, enqueues the POST, and swaps this page for the
     * loading page.
     */
    private void loginWithSmsAndVerify(String phone, String smsCode, String imageVerify,
            GtSecondVerifyTO gtVerify, String realName, String idCard, int certificateStatus) {
        if (!SdkUtils.isNetworkAvailable(context)) {
            loginFragment.showToast(context.getString(R.string.dcn_no_network));
            return;
        }
        boolean phoneValid = loginFragment.checkPhone(phone);
        if (!phoneValid) {
            return;
        }
        boolean codeValid = loginFragment.checkSmsCode(smsCode);
        if (!codeValid) {
            return;
        }
        // Null real name and ID become empty strings so the three certification parameters are
        // always present. For example, a first attempt appends real_name=, Id_card= and
        // real_status=0.
        if (realName == null) {
            realName = "";
        }
        if (idCard == null) {
            idCard = "";
        }

        Uri uri = ApiUrls.buildLoginPhoneUrl(context, phone, smsCode, imageVerify, gtVerify);
        uri = uri.buildUpon().appendQueryParameter("real_name", realName).appendQueryParameter("Id_card", idCard)
                .appendQueryParameter("real_status", certificateStatus+"").build();
        // Logs the URI with its query cleared, so the phone number, SMS code and ID card number
        // stay out of the log.
        LogUtil.logInfo("loginByPhoneNumAndCode uri = " + uri.buildUpon().clearQuery().build());

        Response.Listener<UserTO> responseListener = new Response.Listener<UserTO>() {

            @Override
            public void onResponse(UserTO result) {
                LogUtil.logInfo("result.msg_code = "
                        + (result != null ? (result.getMsgCode()) : 0));
                // A response that arrives after the fragment has lost its activity is dropped
                // without touching any UI.
                if (loginFragment.getActivity() == null)
                    return;
                // 2001: a captcha is required before the login can go on
                if (result != null && result.getMsgCode() == 2001) {
                    // Verify type 2 selects GtVerifyHelper. Any other value falls through to the
                    // image dialog.
                    if (result.getVerifyType() == 2) {
                        GtVerifyTO gtVerifyTO = result.getGtVerify();
                        showGtVerify(gtVerifyTO, phone, smsCode);
                    } else {
                        showImageVerify(result, phone, smsCode);
                    }
                } else if (result != null && result.getMsgCode() == 2000) {
                    LogUtil.logError("com.dorrevik", "success mUser");
                    // Phone logins are tagged with login type 1. QqLogin uses 2.
                    result.setLoginType(1);
                    loginFragment.onLoginSuccess(result, true);
                    if(imageVerifyDialog != null){
                        imageVerifyDialog = null;
                    }
                } else if (result != null && result.getMsgCode() == 3048) {
                    // Msg codes 3048, 3052 and 3049 map to handleAccountStatus with 0, 2 and 1.
                    // This page passes true as the last argument, while QqLogin passes false.
                    loginFragment.handleAccountStatus(result, "", 0, true);
                } else if (result != null && result.getMsgCode() == 3052) {
                    loginFragment.handleAccountStatus(result, "", 2, true);
                } else if (result != null && result.getMsgCode() == 3049) {
                    loginFragment.handleAccountStatus(result, "", 1, true);
                } else if (result != null
                        && CertificationPage.needsCertification(result.getMsgCode())) {
                    // The bundle holds everything needed to replay this request. onResult reads
                    // back phone, smscode, vcode and gtVerify. cert_type stores the msg code as a
                    // long.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "phone_login");
                    bundle.putString("phone", phone);
                    bundle.putString("smscode", smsCode);
                    bundle.putString("vcode", imageVerify);
                    bundle.putParcelable("gtVerify", gtVerify);
                    bundle.putString("token", result.getToken());
                    bundle.putLong("mid", result.getMid());
                    bundle.putLong("cert_type", result.getMsgCode());
                    loginFragment.certificationPage.setLoginData(bundle);
                    loginFragment.certificationPage.setResultListener(PhoneLogin.this);
                    loginFragment.showPage(loginFragment.certificationPage);
                } else if(result != null && result.getMsgCode() == 7000){
                	LoginBannedTO to = new LoginBannedTO(result);
                    // The ban page is given this page as the one it hands control back to.
                    loginFragment.bannedPage.showBanned(PhoneLogin.this, to);
                } else {
                    if(result!= null && !TextUtils.isEmpty(result.getMsg())){
                        loginFragment.showToast(result.getMsg());
                    }else{
                        loginFragment.showToast(
                                context.getString(R.string.dcn_login_failed));
                    }
                    // Generic failure: shows the server message or a default toast, notifies
                    // listeners with the message (empty when the result is null), and returns to
                    // the default page.
                    if (SdkState.listeners != null) {
                        LoginInfo2 loginInfo = new LoginInfo2(result != null ? result.getMsg() : "");
                        SdkState.listeners.callback(2001, loginInfo);
                    }
                    if(imageVerifyDialog != null){
                        imageVerifyDialog = null;
                    }
                    loginFragment.showPage(loginFragment.defaultPage);
                }
                // Reached by every branch that did not return early, including the captcha
                // branches, so the progress indicator is hidden before a dialog or page takes
                // over.
                loginFragment.hideProgress();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also ignores callbacks that arrive after the fragment has
                // detached.
                if (loginFragment.getActivity() == null)
                    return;
                loginFragment.hideProgress();
                loginFragment.showToast(context.getString(R.string.dcn_login_failed));
                if (SdkState.listeners != null) {
                    String errorStr = "";
                    if (error != null)
                        errorStr = error.getMessage();
                    LoginInfo2 loginInfo = new LoginInfo2(errorStr);
                    SdkState.listeners.callback(2001, loginInfo);
                }
                if(imageVerifyDialog != null){
                    imageVerifyDialog = null;
                }
                loginFragment.showPage(loginFragment.defaultPage);
            }
        };

        JsonRequest<UserTO> request = new JsonRequest<UserTO>(JsonRequest.Method.POST, uri.toString(),
                responseListener, errorListener, null, UserTO.class);
        RequestQueueHolder.addRequest(context, request);
        // If the number matches a saved account, the loading page shows that account's display
        // name and remark instead of the raw number.
        UserTO oldAccount = loginFragment.accountPage.findAccount(phone);
        String userName = phone;
        String remark = null;
        if (oldAccount != null) {
            userName = oldAccount.getDisplayName();
            remark = getRemark(oldAccount.getMid());
        }
        loginFragment.loadingPage.setAccount(userName);
        loginFragment.loadingPage.setMessage(context.getResources().getString(R.string.dcn_logining));
        loginFragment.loadingPage.setCancelVisibility(View.GONE);
        loginFragment.loadingPage.setRemark(remark);
        loginFragment.showPage(loginFragment.loadingPage);
    }

    /**
     * Looks up the shared static remark map by account mid. Returns null when the map is null or
     * empty, or when it has no entry for that mid.
     */
    private String getRemark(long mid) {
        HashMap<Long, AccountRemarkTO> remarks = com.dorrevik.fragment.LoginFragment2.accountRemarks;
        String remark = null;
        if (remarks == null || com.dorrevik.fragment.LoginFragment2.accountRemarks.isEmpty()) {
            return null;
        }
        AccountRemarkTO accountRemark = com.dorrevik.fragment.LoginFragment2.accountRemarks.get(mid);
        if (accountRemark != null) {
            remark = accountRemark.getRemark();
        }
        return remark;
    }

    /**
     * Status 1 on the Gt data is passed on as the test-server flag. onSuccess packs the three
     * returned values into a GtSecondVerifyTO and retries the login. runOnUiThread makes the retry
     * run on the UI thread whichever thread calls onSuccess.
     */
    private void showGtVerify(GtVerifyTO gtVerifyTO, final String phone, final String smsCode) {
        GtVerifyHelper dlg = new GtVerifyHelper(loginFragment);
        boolean isTestServer = gtVerifyTO.getStatus() == 1;

        GtVerifyHelper.Callback listener = new GtVerifyHelper.Callback() {

            @Override
            public void onSuccess(String validate, String seccode, String challenge) {
                final GtSecondVerifyTO gtVerify = new GtSecondVerifyTO();
                gtVerify.setValidate(validate);
                gtVerify.setSeccode(seccode);
                gtVerify.setChallenge(challenge);
                loginFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginWithSms(phone, smsCode, "", gtVerify);
                    }
                });
            }

            @Override
            public void onFailure(String error) {

            }
        };
        dlg.show(loginFragment.getActivity(), gtVerifyTO.getGtId(), gtVerifyTO.getChallenge(), isTestServer, listener);
    }

    /**
     * Reuses an existing dialog by giving it the new result, and otherwise creates one. The
     * listener is replaced each time so it captures the current phone and code. Each submit
     * dismisses the dialog and retries with the typed code and no Gt result.
     */
    private void showImageVerify(UserTO result, final String phone, final String smsCode) {
        if(imageVerifyDialog != null){
        	imageVerifyDialog.setUser(result);
        }else{
        	imageVerifyDialog = new ImageVerifyDialog(loginFragment.getActivity(), R.style.dcn_dialog_login, result);
        }
        imageVerifyDialog.setOnVerifyListener(new OnVerifyListener() {
            @Override
            public void onVerify(String code) {
                if(imageVerifyDialog != null && imageVerifyDialog.isShowing()) {
                    imageVerifyDialog.dismiss();
                }
                loginWithSms(phone, smsCode, code, null);
            }
        });
        loginFragment.showDialog(imageVerifyDialog,
                ImageVerifyDialog.class.getName());
    }

    /**
     * Replays the login from the bundle built in the certification branch, adding the name, ID and
     * status the certification page collected.
     */
    @Override
    public void onResult(Bundle bundle, String realName, String idCard, int certificateStatus) {
        loginWithSmsAndVerify(bundle.getString("phone"), bundle.getString("smscode"),
                bundle.getString("vcode"),
                (GtSecondVerifyTO) bundle.getParcelable("gtVerify"),
                realName, idCard, certificateStatus);
    }

    /**
     * Refreshes the avatar each time the page is shown, since the field or the saved accounts may
     * have changed while it was hidden.
     */
    @Override
    public void onShow() {
        super.onShow();
        refreshAvatar();
    }

    /**
     * Shows the saved account's avatar, with the logo as the default, when the current number
     * matches a saved account. Otherwise it clears the image and falls back to the logo.
     */
    private void refreshAvatar() {
        String phoneNum = getPhone();
        UserTO phoneAccount = loginFragment.accountPage.findAccount(phoneNum);
        if (phoneAccount != null) {
            ImageLoadHelper.displayImage(context, this.avatarView, phoneAccount.getAvatarUrl(),
                    R.drawable.dcn_logo, false);
        } else {
            this.avatarView.setImageUrl("", null);
            this.avatarView.setDefaultImageResId(R.drawable.dcn_logo);
        }
    }

    @Override
    public int getPageType() {
        return 3;
    }
}
