/*
 * Runs the username-and-password registration page of the login flow. It sets up the name and
 * password fields, checks the input, posts the registration request and sends each server result
 * code to the right path: success, captcha, GeeTest, real-name certification, ban or error.
 * submitRegister saves the code, GeeTest data and real-name fields of each valid submission in the
 * last* fields, so a delayed handler message can resend them after a network error. Retries are
 * limited by a static counter on LoginFragment2. The captcha dialog, GeeTest dialog and
 * certification page all re-enter submitRegister through register or onResult, adding their extra
 * data.
 */
package com.dorrevik.fragment.login;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.sdk.LoginInfo2;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SdkState;
import com.dorrevik.util.SdkUtils;
import com.dorrevik.widget.PasswordWatcher;
import com.dorrevik.widget.SlipSwitch;
import com.dorrevik.widget.geetest.GtVerifyDialog;
import com.dorrevik.widget.verify.VerifyDialog;
import com.dorrevik.widget.verify.listener.OnVerifyListener;

/**
 * 用户名注册视图.
 * <p/>
 * 点击{@link R.id#dcn_complete_by_name}提交用户名和密码.
 */
public class NameRegisterFragment extends BaseFragmentPage
        implements View.OnClickListener, CertificationPage.ResultListener2,
        SlipSwitch.OnSwitchListener {
    /**
     * 请求失败后通过消息 100016 重新提交注册
     */
    private void initHandler() {
        // Message 100016 is sent by the request error handler after a delay. The retry resends
        // the code, GeeTest data and real-name fields of the last submission.
        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100016) {
                    LogUtil.logError("com.dorrevik",
                            "retry register by name");
                    submitRegister(lastVcode, lastGtVerify, lastRealname, lastIdcard,
                            lastAuthType);
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing for a plain Handler.
                return false;
            }
        };
    }

    public NameRegisterFragment(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void initViews() {
        // This must run before the Handler is built, because the Handler captures callback here;
        // in the other order it would get null, and message 100016 would never trigger a retry.
        initHandler();
        // With no Looper argument, the Handler binds to the looper of the thread running
        // initViews, so delayed retries run on that thread.
        handler = new Handler(callback);
        nameEdit = (EditText) rootView.findViewById(R.id.dcn_register_name);
        nameHintView = (TextView) rootView.findViewById(R.id.dcn_register_tv_name_hint);
        deleteNameButton = rootView.findViewById(R.id.dcn_delete_name);
        deleteNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the name also clears the password, so a fresh name never goes out with
                // an old password.
                nameEdit.setText("");
                passwordEdit.setText("");
                nameEdit.requestFocus();
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete button shows only while the field has focus and holds text; losing
                // focus always hides it.
                if (nameEdit.getText().length() > 0 && hasFocus) {
                    deleteNameButton.setVisibility(View.VISIBLE);
                } else {
                    deleteNameButton.setVisibility(View.GONE);
                }
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int length = nameEdit.getText().length();
                if (nameEdit.isFocused() && length > 0) {
                    deleteNameButton.setVisibility(View.VISIBLE);
                } else {
                    deleteNameButton.setVisibility(View.GONE);
                }

                // The hint is formatted with the current character count, so typing "ab" rebuilds
                // the hint with 2.
                String str = context.getString(R.string.dcn_name_register_name_hint, length);
                nameHintView.setText(str);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        passwordEdit = (EditText) rootView.findViewById(R.id.dcn_register_name_set_password);
        // The watcher is given the password delete view; its third argument is left null.
        PasswordWatcher pwWatcher = new PasswordWatcher(passwordEdit,
                rootView.findViewById(R.id.dcn_delete_password),
                null);
        passwordEdit.addTextChangedListener(pwWatcher);

        passwordSwitch = (SlipSwitch) rootView.findViewById(R.id.dcn_password_switch);
        passwordSwitch.setOnSwitchListener(this);

        completeButton = rootView.findViewById(R.id.dcn_complete_by_name);
        completeButton.setOnClickListener(this);
    }

    private Handler handler;
    private Handler.Callback callback;
    private String lastVcode;
    private GtSecondVerifyTO lastGtVerify;
    private String lastRealname;
    private String lastIdcard;
    private int lastAuthType;
    /**
     * {@link com.dorrevik.R.id#dcn_register_name}
     */
    private EditText nameEdit;
    /**
     * {@link com.dorrevik.R.id#dcn_register_name_set_password}
     */
    private EditText passwordEdit;
    /**
     * {@link com.dorrevik.R.id#dcn_register_tv_name_hint}
     */
    private TextView nameHintView;
    /**
     * {@link com.dorrevik.R.id#dcn_delete_name}
     */
    private View deleteNameButton;

    /**
     * 用户名注册Button
     * {@link R.id#dcn_complete_by_name}
     *
     * @see #onClick(android.view.View)
     */
    private View completeButton;

    /**
     * 密码显示{@link R.id#dcn_password_switch}
     */
    private SlipSwitch passwordSwitch;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dcn_complete_by_name) {
            String name = nameEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // Type 1 matches the value getPageType returns; validation and the request are left to
            // the hosting fragment.
            fragment.submitAccount(name, password, 1);
        }
    }

    @Override
    public void onSwitchChanged(SlipSwitch slipSwitch, boolean open) {
        if (open) {
            // When the switch is open, the password shows as plain text; when closed, it goes back
            // to masked dots.
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        // Changing the transformation redraws the text, so the caret is put back at the end when
        // the field has focus.
        if (passwordEdit.isFocused()) {
            Editable etable = passwordEdit.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * 刷新头像视图
     */
    @Override
    public void refreshView() {
        super.refreshView();
        NetworkImageView avatar = fragment.getAvatarView();
        // Setting an empty URL drops any loaded avatar so the default logo shows instead.
        avatar.setImageUrl("", null);
        avatar.setDefaultImageResId(R.drawable.dcn_logo);
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public int getButtonType() {
        return 2;
    }

    private VerifyDialog verifyDialog;

    public void register(String vcode, GtSecondVerifyTO gtVerifyTO) {
        // Plain entry point with no real-name data: empty name and ID, status 0.
        submitRegister(vcode, gtVerifyTO, "", "", 0);
    }

    /**
     * @param vcode      验证码
     * @param gtVerifyTO 极验二次验证
     * @param realname   真实姓名
     * @param idcard     身份证
     * @param authType   实名状态
     */
    private void submitRegister(String vcode, GtSecondVerifyTO gtVerifyTO, String realname,
                                String idcard, int authType) {
        // With no network, the method returns before any last* field changes, so nothing from this
        // call is saved for a retry.
        if (!SdkUtils.checkNetworkToast(context)) {
            return;
        }
        String name = nameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Name rules are a length of 2 to 10, a letter first, and only letters, digits and
        // underscore. For example, "a" fails the short check, "1abc" fails the first-letter check,
        // "ab-c" fails the pattern, and an 11-letter name also fails the pattern because of its
        // upper bound.
        if (TextUtils.isEmpty(name)) {
            fragment.showError(context.getString(R.string.dcn_no_name_warning));
            return;
        } else if (name.length() < 2) {
            fragment.showError(context.getString(R.string.dcn_name_too_short_warning));
            return;
        } else if (!name.substring(0, 1).matches("[a-zA-Z]")) {
            fragment.showError(context.getString(R.string.dcn_name_start_with_char_warning));
            //引号中是匹配用户名第一开首字符的正则表达式！
            return;
        } else if (!name.matches("^[A-Za-z0-9_]{2,10}$")) {
            fragment.showError(context.getString(R.string.dcn_name_char_num_warning));
            return;
        }
        // Password rules are 6 to 16 characters, letters and digits only. "abc12" fails on length
        // (5); "abc_123" has a valid length but fails the character check.
        if (TextUtils.isEmpty(password)) {
            fragment.showError(context.getString(R.string.dcn_no_password_warning));
            return;
        } else if (password.length() < 6 || password.length() > 16) {
            fragment.showError(context.getString(R.string.dcn_password_length_warning));
            return;
        } else if (!password.matches("[A-Za-z0-9]+")) {
            fragment.showError(context.getString(R.string.dcn_password_wrong_char_warning));
            return;
        }
        // Null real-name values become empty strings, so the stored retry data and the query
        // parameters never hold null.
        realname = realname == null ? "" : realname;
        idcard = idcard == null ? "" : idcard;
        // These are saved only after validation passes. A retry reuses them but reads the name and
        // password from the fields again at that moment.
        lastVcode = vcode;
        lastGtVerify = gtVerifyTO;
        lastRealname = realname;
        lastIdcard = idcard;
        lastAuthType = authType;
        fragment.showProgress(context.getString(R.string.dcn_registering_progress));

        // The base URL carries the code, name, password and GeeTest data; the three real-name
        // parameters are added after it, with authType as a decimal string.
        Uri openUri = ApiUrls.buildRegByUsernameUrl(context, vcode, name, password, gtVerifyTO);
        openUri = openUri.buildUpon().appendQueryParameter("real_name", realname)
                .appendQueryParameter("Id_card", idcard)
                .appendQueryParameter("real_status", authType + "")
                .build();
        JsonRequest<UserTO> registerRequest = new JsonRequest<UserTO>(JsonRequest.Method.POST,
                openUri.toString(), new Response.Listener<UserTO>() {

            @Override
            public void onResponse(final UserTO userTO) {
                // If the fragment is no longer attached to an activity, the response is dropped.
                if (fragment.getActivity() == null) {
                    return;
                }
                if (userTO == null) {
                    fragment.showError(context.getString(R.string.dcn_register_failed));
                } else if (userTO.getCode() == 2000) {//注册成功
                    SdkUtils.showToast((Context) fragment.getActivity(),
                            context.getString(R.string.dcn_register_success));
                    userTO.setPassword(passwordEdit.getText().toString());
                    fragment.userSession.setAccount(userTO.getAccount());
                    fragment.userSession.setUid(userTO.getUid());
                    fragment.loginStatus.setLoggedIn(true);

                    userTO.setLoginType(5);
                    fragment.finishLogin(userTO, true);
                } else if (userTO.getCode() == 2001) {
                    // Code 2001 asks for a challenge: certType 2 opens GeeTest, and any other
                    // value opens the captcha dialog.
                    if (userTO.getCertType() == 2) {
                        showGeeTestVerify(userTO.getGtVerify());
                    } else {
                        showVerifyDialog(userTO);
                    }
                } else if (userTO.getCode() == 3048) {
                    // Codes 3048, 3052 and 3049 map to certification modes 0, 2 and 1. They are
                    // checked before isCertificationType, so they take priority even if that
                    // method would also accept them.
                    fragment.showCertification(userTO, "", 0, true);
                } else if (userTO.getCode() == 3052) {
                    fragment.showCertification(userTO, "", 2, true);
                } else if (userTO.getCode() == 3049) {
                    fragment.showCertification(userTO, "", 1, true);

                } else if (CertificationPage.isCertificationType(userTO.getCode())) {
                    // The "vcode" and "gtVerify" entries are read back by onResult, so the
                    // certification result resubmits with the same challenge data. The int code is
                    // stored as a long under cert_type.
                    Bundle args = new Bundle();
                    args.putString("type", "name_register");
                    args.putString("vcode", vcode);
                    args.putParcelable("gtVerify", gtVerifyTO);

                    args.putString("token", userTO.getToken());
                    args.putLong("mid", userTO.getMid());
                    args.putLong("cert_type", userTO.getCode());
                    fragment.certPage.setCertBundle(args);
                    fragment.certPage.setResultListener(NameRegisterFragment.this);
                    fragment.showPage(fragment.certPage);
                } else if (userTO.getCode() == 7000) {
                    // Code 7000 means the account is banned; the ban dialog is shown with this
                    // page as its owner.
                    LoginBannedTO bannedTO = new LoginBannedTO(userTO);

                    fragment.bannedDialog.show(NameRegisterFragment.this, bannedTO);

                } else {
                    //最终失败
                    String msg = userTO.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.dcn_register_failed);
                    }
                    fragment.showError(msg);
                }
                // Every branch that gets past the activity check ends here, so the progress
                // indicator is hidden after success as well as after failure.
                fragment.hideProgress();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (fragment.getActivity() == null) {
                    return;
                }
                LogUtil.logError("com.dorrevik", "HttpReqCount register = " + LoginFragment2.registerRequestCount);
                // The counter is static on LoginFragment2, so it is shared. Starting from 0,
                // failures one, two and three each schedule a retry 3 seconds later; the fourth
                // consecutive failure finds 3, resets it to 0 and reports the error.
                if (LoginFragment2.registerRequestCount < 3) {
                    LoginFragment2.registerRequestCount++;

                    handler.sendEmptyMessageDelayed(100016, 3000);
                } else {
                    LoginFragment2.registerRequestCount = 0;
                    fragment.hideProgress();
                    fragment.showError(context.getString(R.string.dcn_register_failed));
                    if (SdkState.listeners != null) {
                        // Listeners get code 2001 with the Volley message, or an empty string when
                        // no error object was given.
                        String message = error != null ? error.getMessage() : "";
                        SdkState.listeners.callback(2001,
                                new LoginInfo2(message));
                    }
                }
            }
        }, null, UserTO.class);
        // The request only starts once added to the shared queue; both listeners are attached to
        // it.
        RequestQueueHolder.addRequest(context, registerRequest);
    }

    private void showVerifyDialog(UserTO userInfo) {
        // The dialog is reused with the new user data, and its listener is set again on every
        // call.
        if (verifyDialog != null) {
            verifyDialog.setUserInfo(userInfo);
        } else {
            verifyDialog = new VerifyDialog(fragment.getActivity(),
                    R.style.dcn_dialog_login, userInfo);
        }
        verifyDialog.setOnVerifyListener(new OnVerifyListener() {

            @Override
            public void onVerified(String vcode) {
                if (verifyDialog != null) {
                    if (verifyDialog.isShowing()) {
                        verifyDialog.dismiss();
                    }
                }
                // A solved captcha resubmits with its code and no GeeTest data, which also resets
                // the real-name fields to blank through register.
                register(vcode, null);
            }
        });
        fragment.showDialog(verifyDialog, VerifyDialog.class.getName());

    }

    private void showGeeTestVerify(GtVerifyTO gtVerifyTO) {
        GtVerifyDialog gtVerifyDialog = new GtVerifyDialog(fragment);
        // Mode 1 tells the dialog to show only the popup.
        boolean onlyShowPopup = gtVerifyTO.getMode() == 1;
        GtVerifyDialog.GtVerifyListener listener = new GtVerifyDialog.GtVerifyListener() {
            @Override
            public void onVerifySuccess(String challenge, String validate, String seccode) {
                final GtSecondVerifyTO gtSecondVerifyTO = new GtSecondVerifyTO();
                gtSecondVerifyTO.setChallenge(challenge);
                gtSecondVerifyTO.setValidate(validate);
                gtSecondVerifyTO.setSeccode(seccode);
                // The resubmit is posted to the UI thread because submitRegister reads the
                // EditTexts and updates views.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // GeeTest replaces the text code, so an empty code is sent with the
                        // second-verify data.
                        register("", gtSecondVerifyTO);
                    }
                });
            }

            @Override
            public void onVerifyFailed(String result) {
            }

        };
        gtVerifyDialog.show(fragment.getActivity(), gtVerifyTO.getGt(),
                gtVerifyTO.getChallenge(), onlyShowPopup, listener);
    }

    @Override
    public void onResult(Bundle args, String realname, String idcard, int authType) {
        // The certification page returns the bundle built in the response handler, and the saved
        // code and GeeTest data are resent with the real-name details the user entered.
        submitRegister(args.getString("vcode"),
                args.<GtSecondVerifyTO>getParcelable("gtVerify"), realname, idcard, authType);
    }
}
