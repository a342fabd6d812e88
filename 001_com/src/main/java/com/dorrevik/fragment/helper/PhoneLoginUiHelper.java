/*
 * Drives the phone-number plus SMS-code login form inside LoginFragment2: it wires the two inputs,
 * requests an SMS code, and posts the login request. The nine-argument loginByPhoneNumAndCode is
 * where every login request is built and every response is routed. Depending on the response msg
 * code, the next step is success, a challenge (unified valid-code flow, geetest dialog or image
 * verify dialog), a real-name form, a closed-test screen or a banned screen. The challenge and
 * real-name steps end by calling the login method again with the extra proof added, so one login
 * can take several requests in a row. Failures show a message, report code 2001 to the static
 * ConstantsListener.sLoginListener when one is set, and switch back to this view.
 */
package com.dorrevik.fragment.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.dorrevik.data.to.AccountRemarkTO;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.validcode.ValidCodeHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.GetCodeCountdown;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.DeleteTextWatcher;
import com.dorrevik.widget.gt.GtUtil;
import com.dorrevik.widget.verify.VerifyDialog;
import com.dorrevik.widget.verify.VerifyLayout;

/**
 * Implements OnSaveRealNameListener so the real-name helper can hand the entered name and ID back
 * here, and the login resumes from the saved bundle.
 */
public class PhoneLoginUiHelper extends BaseUiHelper implements View.OnClickListener, RealNameVerifyUiHelper.OnSaveRealNameListener{


    private EditText mPhoneInputSecond;
    private EditText mSmsCodeView;
    /**
     * Clickable "get code" text; after a successful send, GetCodeCountdown is started on it.
     */
    private TextView mGetCodeSecond;
    private Button mPhoneLoginButtonView;

    /**
     * Kept across login attempts so that a repeated 2001 response calls verifyError on the
     * existing dialog instead of building a new one; set to null after success and after failures.
     */
    private VerifyDialog mVerifyDialog;

    public PhoneLoginUiHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        // The line views and delete icons are passed to DeleteTextWatcher together with their
        // fields.
        phoneLine =rootView.findViewById(R.id.dcn_login_phone_line);
        codeLine= rootView.findViewById(R.id.dcn_login_smscode_line);
        deleteLoginPhoneIcon =(ImageView) rootView.findViewById(R.id.dcn_delete_login_phone);
        deleteLoginSmscodeIcon =(ImageView) rootView.findViewById(R.id.dcn_delete_login_smscode);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        mPhoneInputSecond = (EditText) rootView.findViewById(R.id.dcn_login_phone);
        // The listener handed to this watcher empties the SMS code field; the code field's own
        // watcher gets null instead.
        mPhoneInputSecond.addTextChangedListener(new DeleteTextWatcher(
                mPhoneInputSecond,deleteLoginPhoneIcon,phoneLine, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSmsCodeView.setText("");
            }
        }));
        mPhoneInputSecond.addTextChangedListener(textWatcher);

        mSmsCodeView = (EditText) rootView.findViewById(R.id.dcn_login_smscode);
        mSmsCodeView.addTextChangedListener(new DeleteTextWatcher(mSmsCodeView,deleteLoginSmscodeIcon,codeLine,null));

        mPhoneLoginButtonView = (Button) rootView.findViewById(R.id.dcn_login_by_phone_bt);
        mPhoneLoginButtonView.setOnClickListener(this);

        mGetCodeSecond = (TextView) rootView.findViewById(R.id.dcn_phone_login_get_code);
        mGetCodeSecond.setOnClickListener(this);
    }

    /**
     * Routes clicks by view id. The login button goes through fragment.tryLogin with a Runnable
     * that reads both fields only when it runs, so it uses the text present at that moment.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dcn_phone_login_get_code) {
            getVerifyCode();
            return;
        }
        if (id == R.id.dcn_login_by_phone_bt) {
            StatUtil.logStatEvent(mContext, "C009");
            fragment.tryLogin(new Runnable() {
                @Override
                public void run() {
                    String phone = mPhoneInputSecond.getText().toString();
                    String smscode = mSmsCodeView.getText().toString();
                    loginByPhoneNumAndCode(phone, smscode, "", null);
                }
            });
            return;
        }

        if (id == R.id.dcn_function_tip_container_1) {
            StatUtil.logStatEvent(mContext, "C045");
          fragment.switchView(fragment.commonLoginUiHelper);
            return;
        }
        if (id == R.id.dcn_function_tip_container_2) {
            StatUtil.logStatEvent(mContext, "C046");
            fragment.switchView(fragment.phoneLoginUiHelper);
            return;
        }

    }

    /**
     * Sends the SMS code request. It checks network, then the phone number, shows progress and
     * POSTs; both listeners dismiss the progress.
     */
    private void getVerifyCode() {
        if (!Util.hasConnectedNetwork(mContext)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_network));
            return;
        }
        String phone = mPhoneInputSecond.getText().toString();
        // Writing the same text back fires the field's text watchers again.
        mPhoneInputSecond.setText(phone);

        if (TextUtils.isEmpty(phone)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_phone_num_warning));
            return;

        }
        // Rejects anything Util.isPhone refuses and anything over 11 characters, so a 12-digit
        // string fails even if Util.isPhone accepts it.
        if (!Util.isPhone(phone) || phone.length() > 11) {
            fragment.showMessage(mContext.getString(R.string.dcn_wrong_phone_num_warning));
            return;

        }
        fragment.showProgress(mContext.getString(R.string.dcn_gt_get_verification_code));
        Uri uri = UriHelper.getNewRegisterByPhoneGetVerificationCodeUri(mContext, phone, 1);

        Response.Listener<BaseTO> listener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO result) {
                fragment.dismissProgress();

                // Only msg code 2000 counts as sent. A null result or any other code shows the
                // server's msgDesc, or the fixed "send failed" text when that is empty, and passes
                // the same text to the login listener.
                if (result == null || result.getMsgCode() != 2000) {
                    String res = null;
                    if (result != null) {
                        res = result.getMsgDesc();
                    }
                    if (TextUtils.isEmpty(res)) {
                        res = mContext.getString(R.string.dcn_send_code_failed);
                    }
                    fragment.showMessage(res);
                    if (ConstantsListener.sLoginListener != null) {
                        InnerLoginInfo info = new InnerLoginInfo(res);
                        ConstantsListener.sLoginListener.callback(2001,  info);
                    }
                } else {
                    fragment.showMessage(mContext.getString(R.string.dcn_send_code_success));
                    new GetCodeCountdown(fragment.getActivity(), mGetCodeSecond, null).start();
                    // The code field is made focusable and focused first, and the keyboard is
                    // shown 200 ms later.
                    mSmsCodeView.setFocusable(true);
                    mSmsCodeView.setFocusableInTouchMode(true);
                    mSmsCodeView.requestFocus();
                    mSmsCodeView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity can be gone by the time the delayed Runnable runs, so
                            // it is checked before the system service is fetched.
                            Activity activity = fragment.getActivity();
                            if (activity == null) {
                                return;
                            }
                            InputMethodManager inputManager =
                                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Flag 2 is InputMethodManager.SHOW_FORCED.
                            inputManager.showSoftInput(mSmsCodeView, 2);
                        }
                    }, 200);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error the toast text is fixed. The listener gets
                // error.getMessage(), or an empty string when error is null.
                fragment.dismissProgress();
                fragment.showMessage(mContext.getString(R.string.dcn_send_code_failed));
                if (ConstantsListener.sLoginListener != null) {
                    String msg = "";
                    if (error!=null){
                        msg = error.getMessage();
                    }
                    InnerLoginInfo info = new InnerLoginInfo(msg);
                    ConstantsListener.sLoginListener.callback(2001,  info);
                }
            }
        };
        // The request is only queued here; the listeners run later. Focus moves to the code field
        // at once, whatever the outcome.
        GsonRequest<BaseTO> request = new GsonRequest<BaseTO>(GsonRequest.Method.POST, uri.toString(), listener, errorListener, null, BaseTO.class);
        RequestManager.startRequest(mContext, request);
        mSmsCodeView.requestFocus();
    }

    /**
     * 手机号 + 验证码 登录
     */
    private void loginByPhoneNumAndCode(final String phone, final String smscode, final String vcode, final GtSecondVerifyTO gtVerify) {
        // Entry point without real-name data: empty name and ID, status 0.
        loginByPhoneNumAndCode(phone, smscode, vcode, gtVerify, null, null, 0);
    }

    private void loginByPhoneNumAndCode(final String phone, final String smscode, final String vcode, final GtSecondVerifyTO gtVerify, String real_name, String Id_card, int real_status) {
        // Adds an empty action id and empty v_params; the real-name resume path comes in through
        // here.
        loginByPhoneNumAndCode(phone, smscode, vcode, gtVerify, real_name, Id_card, real_status, "", "");
    }

    /**
     * Checks network, phone and code, appends the real-name and valid-code parameters to the base
     * login URI, then POSTs and routes the UserTO response. vcode is the image verify code and is
     * empty when none was asked for.
     */
    private void loginByPhoneNumAndCode(final String phone, final String smscode, final String vcode, final GtSecondVerifyTO gtVerify, String real_name, String Id_card, final int real_status, String action_id, String vparams) {
        if (!Util.hasConnectedNetwork(mContext)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_network));
            return;
        }
        if (!verifyPhoneNumber(phone)) {
            return;
        }
        if (!checkVerifyCode(smscode)) {
            return;
        }
        // Null name and ID become empty strings, so all five extra query parameters are always
        // appended, even when empty.
        if (real_name == null) {
            real_name = "";
        }
        if (Id_card == null) {
            Id_card = "";
        }

        Uri originUri = UriHelper.getLoginByPhoneAndCodeUri(mContext, phone, smscode, vcode, gtVerify);
        Uri uri = originUri.buildUpon()
                .appendQueryParameter("real_name", real_name)
                .appendQueryParameter("Id_card", Id_card)
                .appendQueryParameter("real_status", real_status + "")
                .appendQueryParameter("action_id", action_id)
                .appendQueryParameter("v_params", vparams)
                .build();
        LogUtil.d("loginByPhoneNumAndCode");
        // real_name and Id_card are reassigned above, so they are not effectively final; these
        // copies let the anonymous listener capture them.
        final String tmpName = real_name;
        final String tmpIdCard = Id_card;
        Response.Listener<UserTO> listener = new Response.Listener<UserTO>() {
            @Override
            public void onResponse(UserTO result) {
                LogUtil.d("result.msg_code = " + (null == result ? 0 : result.getMsgCode()));
                // If the fragment has lost its activity, the response is dropped without touching
                // the UI, including the progress dismissal.
                if(fragment.getActivity() == null) {
                    return;
                }
                // The explicit codes are tested before needRealNameVerify, so 2056, 2001, 2000,
                // 3048, 3052 and 3049 are handled by their own branches even if that check would
                // also match them. 2056 starts the unified valid-code flow and carries the
                // real-name values forward.
                if (null != result && result.getMsgCode() == 2056) {
                    uniformValidCode(result, phone, smscode, vcode, gtVerify, tmpName, tmpIdCard, real_status);
                } else if (null != result && result.getMsgCode() == 2001) {
                    // verify type 2 means a geetest challenge; any other type opens the image
                    // verify dialog with the response.
                    if (result.getVerifyType() == 2) {
                        GtVerifyTO gtVerify = result.getGtVerify();
                        showGtDialog(gtVerify, phone, smscode);
                    } else {
                        showVerifyDialog(result, phone, smscode);
                    }
                } else if (null != result && result.getMsgCode() == 2000) {
                    LogUtil.i("com.dorrevik", "success mUser");
                    // The last login type is set to 1 before the user is handed to onLoginSucceed.
                    result.setLastLoginType(1);
                    fragment.onLoginSucceed(result, true);
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                } else if (null != result && result.getMsgCode() == 3048) {
                    // The three closed-test codes open the same screen with modes 0 (3048), 2
                    // (3052) and 1 (3049).
                    fragment.showCloseTestFragment(result, "", 0, true);
                } else if (null != result && result.getMsgCode() == 3052) {
                    fragment.showCloseTestFragment(result, "", 2, true);
                } else if (null != result && result.getMsgCode() == 3049) {
                    fragment.showCloseTestFragment(result, "", 1, true);

                } else if (null != result && RealNameVerifyUiHelper.needRealNameVerify(result.getMsgCode())) {
                    // The bundle keeps everything onSuccess needs to replay this login: phone,
                    // smscode, vcode and the geetest values. The token, mid and the msg code (as
                    // cert_type) go along to the real-name helper through setTag.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "phone_login");
                    bundle.putString("phone", phone);
                    bundle.putString("smscode", smscode);
                    bundle.putString("vcode", vcode);
                    bundle.putParcelable("gtVerify", gtVerify);
                    bundle.putString("token", result.getAccessToken());
                    bundle.putLong("mid", result.getMid());
                    bundle.putLong("cert_type", result.getMsgCode());

                    fragment.realNameVerifyUiHelper.setTag(bundle);
                    fragment.realNameVerifyUiHelper.setOnSaveRealNameListener(PhoneLoginUiHelper.this);
                    // For 6070 and 6069 the server's text, or a fixed fallback, is shown before
                    // switching to the real-name view.
                    if (result.getMsgCode() == 6070 || result.getMsgCode() == 6069) {
                        fragment.showMessage(TextUtils.isEmpty(result.getMsgDesc()) ? "实名认证名称或者身份证号码错误" : result.getMsgDesc());
                    }
                    fragment.switchView(fragment.realNameVerifyUiHelper);

                } else if(null != result && result.getMsgCode() == 7000) {
                    LoginBannedTO loginBannedTO = new LoginBannedTO(result);
                    fragment.loginBannedUiHelper.show(PhoneLoginUiHelper.this, loginBannedTO);
                } else {
                    // Fallback for every other code and for a null result. It shows a message,
                    // reports 2001 with msgDesc (null when result is null), drops the verify
                    // dialog reference and returns to the phone view.
                    if (null != result && !TextUtils.isEmpty(result.getMsgDesc()))
                        fragment.showMessage(result.getMsgDesc());
                    else
                        fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
                    if (ConstantsListener.sLoginListener != null) {
                        InnerLoginInfo info = new InnerLoginInfo(null == result ? null : result.getMsgDesc());
                        ConstantsListener.sLoginListener.callback(2001,  info);
                    }
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                    fragment.switchView(fragment.phoneLoginUiHelper);
                }
                // Runs after every branch of this listener, once the activity check has passed.
                fragment.dismissProgress();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A detached fragment ignores the error. Otherwise the progress is dismissed, a
                // fixed failure message is shown, the listener gets the error message, and the
                // view returns to phone login.
                if(fragment.getActivity() == null) {
                    return;
                }
                fragment.dismissProgress();
                fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
                if (ConstantsListener.sLoginListener != null) {
                    String msg = "";
                    if (error!=null){
                        msg = error.getMessage();
                    }
                    InnerLoginInfo info = new InnerLoginInfo(msg);
                    ConstantsListener.sLoginListener.callback(2001,  info);
                }

                if (mVerifyDialog != null) {
                    mVerifyDialog = null;
                }
                fragment.switchView(fragment.phoneLoginUiHelper);
            }
        };

        GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, uri.toString(), listener, errorListener, null, UserTO.class);
        RequestManager.startRequest(mContext, request);
    }


    /**
     * Reads the last zone name for a mid from the static USER_MARK map. It returns null when the
     * map is null or empty or has no entry for that mid.
     */
    private String getLastZoneNameByMid(long mid) {
        String zone_name = null;
        if (LoginFragment2.USER_MARK != null && !LoginFragment2.USER_MARK.isEmpty()) {
            AccountRemarkTO remarkTo = LoginFragment2.USER_MARK.get(mid);
            if (remarkTo != null) {
                zone_name = remarkTo.getLastZoneName();
            }
        }
        return zone_name;
    }

    /**
     * Copies the four valid-* fields from the response into ValidInParams and runs
     * ValidCodeHelper.verify(). On callback code 200 it replays the login with the returned action
     * id and v_params, keeping the phone, codes, geetest and real-name values. Any other code
     * switches to the common login view.
     */
    private void uniformValidCode(final UserTO result, final String phone, final String smscode, final String vcode, final GtSecondVerifyTO gtVerify, final String real_name, final String Id_card, final int real_status) {
        ValidCodeHelper.ValidInParams param = new ValidCodeHelper.ValidInParams();
        param.setValidType(result.getValidType());
        param.setValidActionId(result.getValidActionId());
        param.setValidExtend(result.getValidExtend());
        param.setValidContent(result.getValidContent());
        validCodeHelper = new ValidCodeHelper(fragment.getActivity(), param, new ValidCodeHelper.ValidCodeCallback() {
            @Override
            public void onResult(int code, ValidCodeHelper.ValidInParams params, ValidCodeHelper.ValidOutParams outParams) {
                if (code == 200) {
                    loginByPhoneNumAndCode(phone, smscode, vcode, gtVerify, real_name, Id_card, real_status, outParams.getValidActionId(), outParams.getValidVParams());
                } else {
                    fragment.switchView(fragment.commonLoginUiHelper);
                }
            }
        });
        validCodeHelper.verify();
    }

    /**
     * Holds a reference to the running helper until its callback fires, and the next
     * uniformValidCode call replaces it.
     */
    private ValidCodeHelper validCodeHelper;

    /**
     * Shows the geetest dialog; a success value of 1 becomes the boolean flag. On success the
     * three geetest strings are packed into a GtSecondVerifyTO, and the login is replayed on the
     * UI thread with an empty vcode and no real-name fields. Failure and cancel do nothing, so the
     * user stays on the form.
     */
    private void showGtDialog(GtVerifyTO gtVerify, final String phone, final String smscode) {
        GtUtil gtUtil = new GtUtil(fragment);
        boolean isSuccess = gtVerify.getSuccess() == 1 ? true : false;
        GtUtil.GtListener listener = new GtUtil.GtListener() {
            @Override
            public void onSuccess(String challenge, String validate, String seccode) {
                final GtSecondVerifyTO gtVerify = new GtSecondVerifyTO();
                gtVerify.setGeetest_challenge(challenge);
                gtVerify.setGeetest_validate(validate);
                gtVerify.setGeetest_seccode(seccode);
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginByPhoneNumAndCode(phone, smscode, "", gtVerify);
                    }
                });
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onCancel(int code) {
            }
        };
        gtUtil.showGtDialog(fragment.getActivity(), gtVerify.getGt(), gtVerify.getChallenge(), isSuccess, listener);
    }

    /**
     * Reuses an open verify dialog by calling verifyError with the new response, or creates one. A
     * fresh submit listener is set each time. On submit, the dialog is dismissed if showing and
     * the login is replayed with the typed text as vcode and no geetest data.
     */
    private void showVerifyDialog(UserTO result, final String phone, final String smscode) {

        if (mVerifyDialog != null) {
            mVerifyDialog.verifyError(result);
        } else {
            mVerifyDialog = new VerifyDialog(fragment.getActivity(), R.style.dcn_dialog_login, result);
        }
        mVerifyDialog.setOnSubmitListener(new VerifyLayout.IOnSubmitListener() {
            @Override
            public void onSubmit(String code) {
                if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
                    mVerifyDialog.dismiss();
                }
                loginByPhoneNumAndCode(phone, smscode, code, null);
            }

        });
        fragment.showDialog(mVerifyDialog, VerifyDialog.class.getName());
    }

    /**
     * Same phone rules as getVerifyCode: not empty, accepted by Util.isPhone, at most 11
     * characters. Each failure shows its own warning.
     */
    private boolean verifyPhoneNumber(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_phone_num_warning));
            return false;
        }
        if (!Util.isPhone(phone) || phone.length() > 11) {
            fragment.showMessage(mContext.getString(R.string.dcn_wrong_phone_num_warning));
            return false;
        }
        return true;
    }

    /**
     * Requires exactly six characters; the content itself is not checked. For example, "" shows
     * the missing-code warning and "12345" the wrong-code warning.
     */
    private boolean checkVerifyCode(final String code) {
        if (TextUtils.isEmpty(code)) {
            fragment.showMessage(mContext.getString(R.string.dcn_no_code_warning));
            return false;
        }
        if (code.length() != 6) {
            fragment.showMessage(mContext.getString(R.string.dcn_wrong_code_warning));
            return false;
        }
        return true;
    }

    /**
     * Called by the real-name helper with the bundle built in the real-name branch. It replays the
     * login with the entered name, ID number and status, through the overload that leaves action
     * id and v_params empty.
     */
    @Override
    public void onSuccess(Bundle tag, String name, String idNumber, int status, RealInfoTo accountInfo) {
        loginByPhoneNumAndCode(tag.getString("phone"), tag.getString("smscode"), tag.getString("vcode"),
                (GtSecondVerifyTO) tag.getParcelable("gtVerify"), name, idNumber, status);
    }

    /**
     * changeUI runs after the base class handling, on every switch to this view.
     */
    @Override
    public void onViewSwitched() {
        super.onViewSwitched();
        changeUI();
    }

    private View codeLine,phoneLine;

    private ImageView deleteLoginPhoneIcon ,deleteLoginSmscodeIcon ;

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getLoginType() {
        return 3;
    }

    /**
     * Shows the help link, the user protocol, its line and the login-type area, and hides the
     * register-type area. It then updates the tabs with the password-login and phone-login titles,
     * index 1 and this helper.
     */
    private void changeUI(){
        fragment.haveProblems.setVisibility(View.VISIBLE);
        fragment.userProtocolContainer.setVisibility(View.VISIBLE);
        fragment.loginTypeUiHelper.setVisibility(View.VISIBLE);
        fragment.registerTypeUiHelper.setVisibility(View.GONE);
        fragment.userProtocolLine.setVisibility(View.VISIBLE);

        fragment.updateTabStatus("密码登录", "手机登录", 1, this);
    }
}
