/*
 * Drives the login-device-protection page, where the user sees a masked phone number, can ask for
 * an SMS code and submits it to log in by phone and code. Every login attempt goes through
 * loginByPhone. Its response handler either finishes login, or reports a failure and returns to an
 * earlier login page, or opens a further check: the valid-code helper, the GtUtil dialog,
 * VerifyDialog or the real-name page. When that check succeeds it calls loginByPhone again with
 * the extra values it collected. setPhone must run before the page is switched in, because
 * onViewSwitched masks that number.
 */
package com.dorrevik.fragment.helper;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.validcode.ValidCodeHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.GetCodeCountdown;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.gt.GtUtil;
import com.dorrevik.widget.verify.VerifyDialog;
import com.dorrevik.widget.verify.VerifyLayout;

public class DeviceProtectUiHelper extends BaseUiHelper implements View.OnClickListener, RealNameVerifyUiHelper.OnSaveRealNameListener {
    private TextView title;
    private TextView deviceProtectPhone;
    private TextView deviceProtectSendAgain;
    private EditText deviceProtectCode;
    private Button deviceProtectLogin;
    private String phone;
    /**
     * Kept across retries: while non-null, a repeated 2001 response updates this dialog through
     * verifyError instead of building a new one; a final success or failure resets it to null.
     */
    private VerifyDialog mVerifyDialog;
    private ValidCodeHelper validCodeHelper;
    private TextView tips;
    private View codeLine;

    public DeviceProtectUiHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        deviceProtectPhone = (TextView) rootView.findViewById(R.id.dcn_device_protect_phone);
        deviceProtectSendAgain = (TextView) rootView.findViewById(R.id.dcn_device_protect_send_again);
        deviceProtectCode = (EditText) rootView.findViewById(R.id.dcn_device_protect_code);
        deviceProtectLogin = (Button) rootView.findViewById(R.id.dcn_device_protect_login);
        title = (TextView) rootView.findViewById(R.id.dcn_device_protect_title);
        tips = (TextView) rootView.findViewById(R.id.dcn_device_protect_tips);
        codeLine = rootView.findViewById(R.id.dcn_device_protect_code_line);

        deviceProtectLogin.setOnClickListener(this);
        deviceProtectSendAgain.setOnClickListener(this);
        // Recolors the underline under the code field: the highlight color while focused,
        // otherwise a theme-dependent color read from the static LoginFragment2.isUsedDarkTheme
        // flag at the moment focus is lost.
        deviceProtectCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeLine.setBackgroundColor(Color.parseColor("#fffb6600"));
                } else {
                    if (LoginFragment2.isUsedDarkTheme) {
                        codeLine.setBackgroundColor(Color.parseColor("#33ffffff"));
                    } else {
                        codeLine.setBackgroundColor(Color.parseColor("#1e000000"));
                    }
                }
            }
        });
    }

    /**
     * The same number is used for the masked label, the code request and every login attempt made
     * from this page.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Keeps the first three characters and everything from index 9 on, with six asterisks between;
     * for 12345678901 that gives 123******01. phone must be non-null and at least 9 characters
     * long, or substring throws.
     */
    private void refreshUI() {
        String mobile = phone.substring(0, 3) + "******" + phone.substring(9);
        String content = "安全手机：" + mobile;
        deviceProtectPhone.setText(content);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_device_protect_login) {
            // Both buttons check connectivity first and show a message instead of sending a
            // request when offline.
            if (!Util.hasConnectedNetwork(mContext)) {
                fragment.showMessage(mContext.getString(R.string.dcn_no_network));
                return;
            }
            // The input is trimmed, so whitespace-only input counts as empty and is rejected with
            // a toast.
            String code = deviceProtectCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Util.showToast(mContext, "请输入验证码");
                return;
            }
            StatUtil.logStatEvent(mContext, "C022");
            // First attempt: no picture code, no GT result, no real-name data and real status 0;
            // extra values are added only on later retries.
            loginByPhone(phone, code, "", null, "", "", 0);
        } else if (id == R.id.dcn_device_protect_send_again) {
            if (!Util.hasConnectedNetwork(mContext)) {
                fragment.showMessage(mContext.getString(R.string.dcn_no_network));
                return;
            }
            getVerificationCode();
        }
    }

    /**
     * Requests a new SMS code for the stored phone; the progress shown here is dismissed by
     * whichever listener runs.
     */
    private void getVerificationCode() {
        fragment.showProgress(mContext.getString(R.string.dcn_gt_get_verification_code));
        //获取新手机注册短信验证码
        Uri.Builder uriBuilder = UriHelper.getNewRegisterByPhoneGetVerificationCodeUri(mContext, phone, 2).buildUpon();
        Response.Listener<BaseTO> responseListener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO baseTO) {
                fragment.dismissProgress();
                // Only msg code 2000 counts as sent; a null body or any other code takes the
                // failure branch.
                if (baseTO != null && baseTO.getMsgCode() == 2000) {
                    // 获取验证码成功
                    fragment.showMessage(mContext.getString(R.string.dcn_send_code_success));
                    // Starts the resend countdown on the send-again view, then makes the code
                    // field focusable and focuses it so the keyboard opens on it.
                    new GetCodeCountdown(fragment.getActivity(), deviceProtectSendAgain, null).start();
                    deviceProtectCode.setFocusable(true);
                    deviceProtectCode.setFocusableInTouchMode(true);
                    deviceProtectCode.requestFocus();
                    // The keyboard is opened 200 ms later from a posted runnable, which checks the
                    // activity again because the fragment may have lost it in the meantime.
                    deviceProtectCode.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (fragment.getActivity() == null) {
                                return;
                            }
                            InputMethodManager inputManager =
                                    (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(deviceProtectCode, 0x02);
                        }
                    }, 200);
                } else {
                    // 获取验证码失败
                    String errorMsg = baseTO != null ? baseTO.getMsgDesc() : null;
                    // Prefers the server's description and falls back to the generic send-failed
                    // text when it is null or empty.
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = mContext.getString(R.string.dcn_send_code_failed);
                    }
                    fragment.showMessage(errorMsg);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                fragment.dismissProgress();
                fragment.showMessage(mContext.getString(R.string.dcn_send_code_failed));
            }
        };
        GsonRequest<BaseTO> sendCodeRequest = new GsonRequest<BaseTO>(
                1,
                uriBuilder.build().toString(),
                responseListener,
                errorListener, null, BaseTO.class);
        RequestManager.startRequest(mContext, sendCodeRequest);

    }

    /**
     * Shorter form used for first attempts and for retries after a picture code, GT check or
     * real-name entry; it passes empty action_id and v_params, which only the 2056 valid-code path
     * fills in.
     */
    private void loginByPhone(String phone, String smscode, String vcode, GtSecondVerifyTO gtSecondVerifyTO, String realName, String idCard, int isReal) {
        loginByPhone(phone, smscode, vcode, gtSecondVerifyTO, realName, idCard, isReal, "", "");
    }

    private void loginByPhone(final String phone, final String smscode, final String vcode, final GtSecondVerifyTO gtSecondVerifyTO, final String realName, final String idCard,
                              final int isReal, String action_id, String v_params) {
        // The login URI carries phone, code, picture code and GT result, then gets real-name
        // fields, real_status as a decimal string and the valid-code action id and params
        // appended, even when they are empty.
        fragment.showProgress("");
        //通过手机登录
        Uri uri = UriHelper.getLoginByPhoneAndCodeUri(mContext, phone, smscode, vcode, gtSecondVerifyTO).buildUpon()
                .appendQueryParameter("real_name", realName)
                .appendQueryParameter("Id_card", idCard)
                .appendQueryParameter("real_status", "" + isReal)
                .appendQueryParameter("action_id", action_id)
                .appendQueryParameter("v_params", v_params)
                .build();
        Response.Listener<UserTO> responseListener = new Response.Listener<UserTO>() {
            @Override
            public void onResponse(UserTO userTO) {
                // Ignores the response once the fragment is no longer attached to an activity.
                if (fragment.getActivity() == null) {
                    return;
                }
                // Branches on msg code in order: 2056 runs the valid-code check, 2001 asks for a
                // picture or GT check, 3037 reports the code error, 2000 completes login, 3048,
                // 3052 and 3049 open the close-test page with modes 0, 2 and 1, real-name codes
                // open the real-name page, and anything else, including a null body, is a failure.
                if (userTO != null && userTO.getMsgCode() == 2056) {
                    uniformValidCode(userTO, phone, smscode, vcode, gtSecondVerifyTO, realName, idCard, isReal);
                } else if (userTO != null && userTO.getMsgCode() == 2001) {
                    // Verify type 2 passes the GT data to GtUtil; any other type hands the whole
                    // response to VerifyDialog.
                    if (userTO.getVerifyType() == 2) {
                        final GtVerifyTO gtVerify = userTO.getGtVerify();
                        showGtDialog(gtVerify, smscode);
                    } else {
                        showVerifyDialog(userTO, smscode);
                    }
                } else if (userTO != null && userTO.getMsgCode() == 3037) {
                    // Stays on this page with the server text, or a default wrong-code text when
                    // that is empty, so the user can enter the code again.
                    fragment.showMessage(TextUtils.isEmpty(userTO.getMsgDesc()) ? "验证码错误" : userTO.getMsgDesc());
                } else if (userTO != null && userTO.getMsgCode() == 2000) {
                    // Records login type 1 on the user before handing it to the fragment, and
                    // drops the dialog reference so a later login starts fresh.
                    userTO.setLastLoginType(1);
                    fragment.onLoginSucceed(userTO, true);
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                } else if (userTO != null && userTO.getMsgCode() == 3048) {
                    fragment.showCloseTestFragment(userTO, "", 0, true);
                } else if (userTO != null && userTO.getMsgCode() == 3052) {
                    fragment.showCloseTestFragment(userTO, "", 2, true);
                } else if (userTO != null && userTO.getMsgCode() == 3049) {
                    fragment.showCloseTestFragment(userTO, "", 1, true);
                } else if (userTO != null && RealNameVerifyUiHelper.needRealNameVerify(userTO.getMsgCode())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "phone_login");
                    bundle.putString("phone", phone);
                    bundle.putString("smscode", smscode);
                    bundle.putString("vcode", vcode);
                    bundle.putParcelable("gtVerify", gtSecondVerifyTO);
                    bundle.putString("token", userTO.getAccessToken());
                    bundle.putLong("mid", userTO.getMid());
                    bundle.putLong("cert_type", userTO.getMsgCode());
                    fragment.mContainerLayout.setVisibility(View.VISIBLE);
                    fragment.realNameVerifyUiHelper.setTag(bundle);
                    fragment.realNameVerifyUiHelper.setOnSaveRealNameListener(DeviceProtectUiHelper.this);
                    fragment.switchView(fragment.realNameVerifyUiHelper);
                } else {
                    // Failure: show the server text or a default, report code 2001 to the global
                    // login listener if one is set, clear the dialog reference and return to the
                    // previous login page.
                    if (userTO != null && !TextUtils.isEmpty(userTO.getMsgDesc())) {
                        fragment.showMessage(userTO.getMsgDesc());
                    } else {
                        fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
                    }
                    if (ConstantsListener.sLoginListener != null) {
                        ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(userTO != null ? userTO.getMsgDesc() : ""));
                    }
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                    // 登录失败界面显示
                    fragment.mContainerLayout.setVisibility(View.VISIBLE);
                    onBackView();
                }
                // Runs after every branch above, including those that only start another check,
                // which then show their own dialogs or pages.
                fragment.dismissProgress();
            }
        };
        // Network or parse errors end like the generic failure branch, passing the error message,
        // or an empty string, to the global listener.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (fragment.getActivity() == null) {
                    return;
                }
                fragment.dismissProgress();
                fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
                if (ConstantsListener.sLoginListener != null) {
                    ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(volleyError != null ? volleyError.getMessage() : ""));
                }
                if (mVerifyDialog != null) {
                    mVerifyDialog = null;
                }
                // 登录失败界面显示
                fragment.mContainerLayout.setVisibility(View.VISIBLE);
                onBackView();
            }
        };
        GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST,
                uri.toString(),
                responseListener,
                errorListener,
                null,
                UserTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * Copies the four valid-code fields from the response into the helper's input and starts
     * verification. On result code 200 login is repeated with the same arguments plus the returned
     * action id and v params; any other code returns to the previous login page.
     */
    private void uniformValidCode(UserTO userTO, final String phone, final String smscode, final String vcode, final GtSecondVerifyTO gtSecondVerifyTO, final String realName, final String idCard, final int isReal) {
        final ValidCodeHelper.ValidInParams validInParams = new ValidCodeHelper.ValidInParams();
        validInParams.setValidType(userTO.getValidType());
        validInParams.setValidActionId(userTO.getValidActionId());
        validInParams.setValidExtend(userTO.getValidExtend());
        validInParams.setValidContent(userTO.getValidContent());

        validCodeHelper = new ValidCodeHelper(fragment.getActivity(), validInParams, new ValidCodeHelper.ValidCodeCallback() {
            @Override
            public void onResult(int code, ValidCodeHelper.ValidInParams inParams, ValidCodeHelper.ValidOutParams outParams) {
                if (code == 200) {
                    loginByPhone(phone, smscode, vcode, gtSecondVerifyTO, realName, idCard, isReal, outParams.getValidActionId(), outParams.getValidVParams());
                } else {
                    onBackView();
                }
            }
        });
        validCodeHelper.verify();
    }

    private void showVerifyDialog(UserTO userTO, final String smscode) {
        // Reuses an existing dialog by reporting the new error to it; only the first 2001 response
        // of a sequence creates one.
        if (mVerifyDialog != null) {
            mVerifyDialog.verifyError(userTO);
        } else {
            mVerifyDialog = new VerifyDialog(fragment.getActivity(), R.style.dcn_dialog_login, userTO);
        }
        // The listener is set again on each call so it captures this call's smscode.
        mVerifyDialog.setOnSubmitListener(new VerifyLayout.IOnSubmitListener() {
            @Override
            public void onSubmit(String code) {
                // Closes the dialog before retrying but keeps the reference, so if the retry fails
                // with 2001 again the same dialog shows the error.
                if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
                    mVerifyDialog.dismiss();
                }
                // Retries with the typed picture code and no GT or real-name data.
                loginByPhone(phone, smscode, code, null, "", "", 0);
            }
        });
        fragment.showDialog(mVerifyDialog, VerifyDialog.class.getName());
    }

    private void showGtDialog(GtVerifyTO gtVerifyTO, final String smscode) {
        GtUtil gtUtil = new GtUtil(fragment);
        // A getSuccess value of 1 maps to true and any other value to false; it is passed to
        // GtUtil together with the gt and challenge strings.
        boolean success = gtVerifyTO.getSuccess() == 1 ? true : false;
        gtUtil.showGtDialog(fragment.getActivity(), gtVerifyTO.getGt(), gtVerifyTO.getChallenge(), success, new GtUtil.GtListener() {
            @Override
            public void onSuccess(String challenge, String validate, String seccode) {
                final GtSecondVerifyTO gtSecondVerifyTO = new GtSecondVerifyTO();
                gtSecondVerifyTO.setGeetest_challenge(challenge);
                gtSecondVerifyTO.setGeetest_validate(validate);
                gtSecondVerifyTO.setGeetest_seccode(seccode);
                // Posts the retry to the activity's UI thread because the request and the view
                // switches it triggers touch views.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginByPhone(phone, smscode, "", gtSecondVerifyTO, "", "", 0);
                    }
                });
            }

            // Failure and cancel leave the page unchanged, so the user can submit the code again.
            @Override
            public void onFailed(String success) {
            }

            @Override
            public void onCancel(int code) {
                //空实现，不处理
            }
        });
    }

    /**
     * Returns to the phone login page, the syg switch page or the common login page, checking the
     * fragment flags in that order, and always reports the back event as handled.
     */
    @Override
    public boolean onBackView() {
        if (fragment.showPhoneLoginPage) {
            fragment.switchView(fragment.phoneLoginUiHelper);
        } else if (fragment.showSygSwitchLoginPage) {
            fragment.switchView(fragment.sygSwitchLoginUiHelper);
        } else {
            fragment.switchView(fragment.commonLoginUiHelper);
        }
        return true;
    }

    /**
     * Each time the page is shown it hides the protocol, login-type and register-type rows, sets
     * the tab title and refreshes the masked number.
     */
    @Override
    public void onViewSwitched() {
        super.onViewSwitched();
        fragment.userProtocolContainer.setVisibility(View.GONE);
        fragment.loginTypeUiHelper.setVisibility(View.GONE);
        fragment.registerTypeUiHelper.setVisibility(View.GONE);
        fragment.userProtocolLine.setVisibility(View.GONE);
        fragment.updateTabStatus("", "登录设备保护", 1, this);
        refreshUI();
    }

    /**
     * Called by the real-name page with the bundle saved on the real-name branch; it repeats the
     * login with the entered name, ID and status but without action_id or v_params.
     */
    @Override
    public void onSuccess(Bundle data, String realName, String idCard, int isReal, RealInfoTo realInfoTo) {
        String phone = data.getString("phone");
        String smscode = data.getString("smscode");
        String vcode = data.getString("vcode");
        GtSecondVerifyTO gtSecondVerifyTO = data.getParcelable("gtVerify");
        loginByPhone(phone, smscode, vcode, gtSecondVerifyTO, realName, idCard, isReal);
    }
}
