/*
 * Runs a phone-number dialog in one of two modes taken from the "type" argument: Type_Bind links a
 * phone to the current user, and any other value logs in by phone. Both modes share one flow:
 * checkPhone validates the input and network, getVerCode requests an SMS code and starts a
 * 90-second resend countdown, and the confirm button posts either the bind or the switch-login
 * request through RequestManager. A successful bind goes straight to the caller's
 * PhoneBindOrLoginListener. A successful login first passes optional real-name verification and an
 * anti-addiction check, then the user is saved and the listener is told. Failures show toasts and,
 * when the static listeners in ConstantsListener are set, report code 2001 to them.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.ThirdBindInfoListTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.helper.AntiAddictionHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.plugin.EventLoggerPluginManager;
import com.dorrevik.service.PollingService;
import com.dorrevik.skin.SkinResFileUtil;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.PollingUtils;
import com.dorrevik.util.RetentionUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.pulltorefresh.internal.ViewCompat;

public class BindPhoneDialog extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned by showBindPhoneDialog after the fragment is created rather than through arguments,
     * so it can be null and every use checks it.
     */
    private PhoneBindOrLoginListener phoneBindOrLoginListener;

    /**
     * Arguments key for the mode, written by showBindPhoneDialog and read in initView.
     */
    private static final String TYPE = "type";

    public static final int Type_Bind = 1;
    public static final int Type_Switch = 2;
    /**
     * The countdown lasts 90 000 ms and ticks every 1000 ms; onTick shows whole seconds by integer
     * division.
     */
    private static final int CountDownTotalTime = 90 * 1000;
    private static final int CountDownTime = 1000;

    /**
     * Keeps Type_Bind only when there are no arguments; if arguments exist without the key, getInt
     * returns 0, which selects the switch-login branch.
     */
    private int showType = Type_Bind;
    private View mContentView;

    /**
     * Loaded in initView; both confirm paths refuse to run while it is null, and bindPhone sends
     * its access token.
     */
    private UserTO userTO;

    private ImageView closeBtn;
    private EditText bindPhoneEd;
    private EditText verCodeEd;
    private TextView title;
    private TextView desc;
    private TextView getVerCode;
    private Button cancelBtn;
    private Button bindBtn;

    /**
     * Sent to the server with the code request; initView overwrites it to match showType whenever
     * arguments are present.
     */
    private String getVerCodeType = "1"; //1：切换登录获取验证码  2：绑定手机获取验证码

    /**
     * Non-null only while a countdown runs; getVerCode's null check prevents a second timer, and
     * onFinish clears it.
     */
    private CountDownTimer timer;

    public static void showBindPhoneDialog(Activity fragmentActivity,
                                           int type,
                                           PhoneBindOrLoginListener phoneBindOrLoginListener
    ) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);

        BindPhoneDialog fragment = (BindPhoneDialog) show(fragmentActivity, BindPhoneDialog.class, bundle, null);
        // If show returns null there is no fragment to attach the listener to, and the callback is
        // dropped.
        if (fragment!=null){
            fragment.phoneBindOrLoginListener = phoneBindOrLoginListener;
        }

    }

    public BindPhoneDialog(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_dialog_bind_phone, container, false);
        }
        // Detaches a reused root from its previous container before it is returned again.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        initView();
        return mContentView;
    }

    private void initView() {

        // Width is 340dp or the screen width, whichever is smaller; e.g. at density 3, 340dp is
        // 1020px, so a 1080px screen gets 1020px and a 900px screen gets 900px.
        int dialogWidth = Math.min(Util.dip2px(mContext, 340), Util.getScreenWidth(mContext));
        LinearLayout mDialog = (LinearLayout) mContentView.findViewById(R.id.dcn_container);
        ViewGroup.LayoutParams layoutParams = mDialog.getLayoutParams();
        layoutParams.width = dialogWidth;
        mDialog.setLayoutParams(layoutParams);

        closeBtn = (ImageView) mContentView.findViewById(R.id.dcn_close_btn);
        bindPhoneEd = (EditText) mContentView.findViewById(R.id.dcn_bind_phone_ed);
        verCodeEd = (EditText) mContentView.findViewById(R.id.dcn_ver_code_ed);
        title = (TextView) mContentView.findViewById(R.id.dcn_phone_title);
        desc = (TextView) mContentView.findViewById(R.id.dcn_bind_phone_desc);
        getVerCode = (TextView) mContentView.findViewById(R.id.dcn_get_ver_code);
        cancelBtn = (Button) mContentView.findViewById(R.id.dcn_bind_cancel);
        bindBtn = (Button) mContentView.findViewById(R.id.dcn_bind);

        // Starts with the enabled background; the countdown swaps it to the disabled shape and
        // back.
        ViewCompat.setBackground(getVerCode, SkinResFileUtil.dcn_get_ver_code_enable_shape());

        closeBtn.setOnClickListener(this);
        getVerCode.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            showType = bundle.getInt(TYPE);

            if (showType == Type_Bind) {
                title.setText(R.string.dcn_bind_phone_bind_title);
                desc.setText(R.string.dcn_bind_phone_bind_desc);
                bindBtn.setText(R.string.dcn_bind_phone_bind);
                // The code-type string tracks the mode, so a code requested here is for binding
                // rather than for login.
                getVerCodeType = "2";
            } else {
                title.setText(R.string.dcn_bind_phone_switch_title);
                desc.setText(R.string.dcn_bind_phone_switch_desc);
                bindBtn.setText(R.string.dcn_bind_phone_login);
                getVerCodeType = "1";
            }
        }

        userTO = Util.getUserTO(mContext);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read on every click, but only the get-code and confirm branches use it.
        String phone = bindPhoneEd.getText().toString();
        if (id == R.id.dcn_close_btn) {
            finish();
        } else if (id == R.id.dcn_get_ver_code) {
            getVerCode(phone);
        } else if (id == R.id.dcn_bind_cancel) {
            finish();
        } else if (id == R.id.dcn_bind) {
            String verCode = verCodeEd.getText().toString();
            if (showType == Type_Bind) {
                bindPhone(phone, verCode);
            } else {
                switchPhoneLogin(phone, verCode);
            }
        }
    }

    private void getVerCode(String phone) {

        // checkPhone shows its own toast, so returning here needs no further message.
        if (!checkPhone(phone)) return;

        showWaitProgress("正在获取验证码", null, false);
        final String getVerCodeUri = UriHelper.getVerCodeByMaiLiang(mContext, phone, getVerCodeType);

        GsonRequest<BaseTO> gsonRequest = new GsonRequest<BaseTO>(GsonRequest.Method.POST, getVerCodeUri, new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO response) {
                dismissProgress();
                // A msgCode of 2000 is treated as success; anything else, or a null response, goes
                // to the error toast.
                if (response != null && response.getMsgCode() == 2000) {
                    showMyToast(mContext.getString(R.string.dcn_send_code_success));

                    // The button is disabled and greyed until onFinish re-enables it, which blocks
                    // repeat requests during the countdown.
                    getVerCode.setEnabled(false);
                    getVerCode.setTextColor(Color.parseColor("#7c819c"));
                    ViewCompat.setBackground(getVerCode, SkinResFileUtil.dcn_get_ver_code_disable_shape());

                    // If a countdown is already running, a new success leaves it running instead
                    // of restarting it.
                    if (timer == null) {
                        timer = new CountDownTimer(CountDownTotalTime, CountDownTime) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division of the remaining milliseconds, e.g. 45 300 ms
                                // shows 45.
                                getVerCode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
                            }

                            @Override
                            public void onFinish() {
                                getVerCode.setEnabled(true);
                                getVerCode.setTextColor(Color.parseColor("#d3d9f6"));
                                getVerCode.setText("重新发送");
                                ViewCompat.setBackground(getVerCode, SkinResFileUtil.dcn_get_ver_code_enable_shape());
                                // Clearing the field lets the next successful request start a
                                // fresh timer.
                                timer = null;
                            }
                        };
                        timer.start();
                    }

                } else {
                    // Falls back to the resource string when the server gives no description.
                    String errMsg = response == null ? null : response.getMsgDesc();
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = mContext.getString(R.string.dcn_send_code_failed);
                    }
                    showMyToast(errMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                showMyToast(mContext.getString(R.string.dcn_send_code_failed));

                dismissProgress();
            }
        }, null, BaseTO.class);
        // The request runs asynchronously, so the callbacks above fire later and may find the
        // dialog already closed.
        RequestManager.startRequest(mContext, gsonRequest);
    }


    /**
     * Checks the phone, then the code, then the user, in that order; the first failure shows a
     * toast and stops.
     */
    private void bindPhone(String phone, String verCode) {

        if (!checkPhone(phone)) return;

        if (TextUtils.isEmpty(verCode)) {
            showMyToast("请输入验证码");
            return;
        }

        if (userTO == null) {
            showMyToast("未获取到用户信息");
            return;
        }

        showWaitProgress("正在绑定", null, false);

        // The bind URL carries the user's access token together with the phone and the code.
        final String bindPhoneByMaiLiang = UriHelper.bindPhoneByMaiLiang(mContext, userTO.getAccessToken(), phone, verCode);
        GsonRequest<ThirdBindInfoListTo> bindInfoRequest = new GsonRequest<ThirdBindInfoListTo>(GsonRequest.Method.POST, bindPhoneByMaiLiang, new Response.Listener<ThirdBindInfoListTo>() {
            @Override
            public void onResponse(ThirdBindInfoListTo response) {
                dismissProgress();
                if (response != null && response.getMsgCode() == 2000) {
                    // On success the listener gets the parsed response and the dialog closes; on
                    // failure it stays open so the user can retry.
                    if (phoneBindOrLoginListener != null) phoneBindOrLoginListener.onPhoneBind(response);
                    finish();
                } else {
                    String toast = response == null ? null : response.getMsgDesc();
                    if (TextUtils.isEmpty(toast)) {
                        toast = "绑定失败";
                    }
                    showMyToast(toast);
                    // The global bind callback is told only about failures here, always with 0 and
                    // 2001 plus a message.
                    if (ConstantsListener.sBindCallback != null) {
                        ConstantsListener.sBindCallback.onBindFailure(0, 2001, toast);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMyToast("绑定失败");
                dismissProgress();
                if (ConstantsListener.sBindCallback != null) {
                    ConstantsListener.sBindCallback.onBindFailure(0, 2001, "绑定错误");
                }
            }
        }, null, ThirdBindInfoListTo.class);
        RequestManager.startRequest(mContext, bindInfoRequest);
    }

    private void switchPhoneLogin(String phone, String verCode) {

        if (!checkPhone(phone)) return;

        if (TextUtils.isEmpty(verCode)) {
            showMyToast("请输入验证码");
            return;
        }

        // The user must be loaded even though the switch-login URL uses only the phone and the
        // code.
        if (userTO == null) {
            showMyToast("未获取到用户信息");
            return;
        }

        showWaitProgress("正在切换", null, false);
        String url = UriHelper.switchPhoneLoginByMaiLiang(mContext, phone, verCode);
        GsonRequest<UserTO> gsonRequest = new GsonRequest<UserTO>(GsonRequest.Method.POST, url, new Response.Listener<UserTO>() {
            @Override
            public void onResponse(UserTO response) {
                dismissProgress();
                // A null context means the fragment is no longer attached, so the response is
                // dropped.
                if (mContext == null) {
                    return;
                }
                // loginSuccess also handles responses whose code is not 2000, so no check is made
                // here.
                loginSuccess(response, "phone");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();

                showMyToast("很抱歉，登录失败…");

                if (ConstantsListener.sLoginListener != null) {
                    // Passes an empty string to the login listener when Volley gives no error
                    // object.
                    String message = error == null ? "" : error.getMessage();
                    ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(message));
                }
            }
        }, null, UserTO.class);
        RequestManager.startRequest(mContext, gsonRequest);
    }

    /**
     * Checks run in order: empty input, then network, then format. An empty field therefore
     * reports "enter phone" even when offline.
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showMyToast("请输入手机号码");
            return false;
        }
        if (!Util.hasConnectedNetwork(mContext)) {
            showMyToast(mContext.getString(R.string.dcn_no_network));
            return false;
        }

        // Adds an 11-character cap on top of Util.isPhone, so any longer input is rejected.
        if (!Util.isPhone(phone) || phone.length() > 11) {
            showMyToast(mContext.getString(R.string.dcn_wrong_phone_num_warning));
            return false;
        }

        return true;
    }

    /**
     * A msgCode of 2000 counts as success and is logged as a register event when getFirstLoginGame
     * is 1, otherwise as a login event. Any other result toasts, notifies the login listener with
     * 2001 and stops.
     */
    private void loginSuccess(final UserTO response, String type) {

        if (response != null && response.getMsgCode() == 2000L) {
            if (response.getFirstLoginGame() == 1) {
                EventLoggerPluginManager.getInstance().logRegisterEvent(type);
            } else {
                EventLoggerPluginManager.getInstance().logLoginEvent(type);
            }
            RetentionUtil.logLogin(getActivity(), response);
        } else {
            if (response == null || TextUtils.isEmpty(response.getMsgDesc())) {
                Util.showToast(mContext, mContext.getResources().getString(R.string.dcn_login_failed));
            } else {
                Util.showToast(mContext, response.getMsgDesc());
            }

            if (ConstantsListener.sLoginListener != null) {
                // Sends the fixed text only when the response is null; otherwise it sends the
                // server description, even if empty.
                String msg = response == null ? "未知错误" : response.getMsgDesc();
                ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(msg));
            }
            return;
        }

        // Real-name states (0,1) open mode 1, which continues only when the result is 2000. State
        // (0,2) opens mode 2, which continues whatever the result. Any other state, or no
        // real-name info, continues directly.
        RealInfoTo realInfo = response.getRealInfo();
        if (realInfo != null) {
            if (realInfo.getReal_result_status() == 0 && realInfo.getReal_setting_status() == 1) {
                RealNameDialog.showRealNameDialog(getActivity(), response, 1, new RealNameDialog.RealNameResultCallback() {
                    @Override
                    public void onRealNameResult(int rt, RealInfoTo realInfo) {
                        if (rt == 2000) {
                            onLoginSuccessAfterRealNameVerified(response);
                        } else {
                            if (ConstantsListener.sLoginListener != null) {
                                ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo("未实名认证"));
                            }
                        }
                    }
                });
            } else if (realInfo.getReal_result_status() == 0 && realInfo.getReal_setting_status() == 2) {
                RealNameDialog.showRealNameDialog(getActivity(), response, 2, new RealNameDialog.RealNameResultCallback() {
                    @Override
                    public void onRealNameResult(int rt, RealInfoTo realInfo) {
                        // This mode does not gate the login: the flow goes on whatever rt is.
                        onLoginSuccessAfterRealNameVerified(response);
                    }
                });
            } else {
                onLoginSuccessAfterRealNameVerified(response);
            }
        } else {
            onLoginSuccessAfterRealNameVerified(response);
        }
    }

    /**
     * The steps in the Runnable run only after AntiAddictionHelper reports 2000; any other result
     * goes to the login listener with its message.
     */
    private void onLoginSuccessAfterRealNameVerified(final UserTO response) {
        final Runnable onAntiAddictionPassed = new Runnable() {
            @Override
            public void run() {
                // The previously stored user is cleared before the new one is saved below.
                Util.cleanUserTO(mContext);
                // The stored value is read in minutes and defaults to 30, so by default 30 * 60 =
                // 1800 is passed to the polling service.
                int sec = Util.getFromSharedPreferences("dj_key_fqcy_msg", mContext, 30);
                PollingUtils.startPollingService(mContext, sec * 60, PollingService.class, "action.dorrevik.polling.service");

                StatUtil.startOnlineLog(mContext);

                // The login time is stamped before the database save so the stored user carries
                // it.
                response.setLastLoginTime(System.currentTimeMillis());
                DatabaseUtil.getInstance(mContext).saveUser(response);
                LoginFragment2.sIsLogined = true;


                Util.saveUser(mContext, response);

                // The dialog closes before the listener is called, so the listener runs after this
                // dialog is gone.
                finish();

                if (phoneBindOrLoginListener != null) {
                    phoneBindOrLoginListener.onPhoneLogin(response);
                }
            }
        };

        AntiAddictionHelper.checkLogin(getActivity(), response, new AntiAddictionHelper.CheckLoginListener() {

            @Override
            public void onCheckLogin(int rt, String msg) {
                if (rt == 2000) {
                    onAntiAddictionPassed.run();
                } else {
                    if (ConstantsListener.sLoginListener != null) {
                        ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Falls back to getActivity when mContext is null.
     */
    private void showMyToast(String toast){
        if (mContext != null){
            Util.showToast(mContext, toast);
        }else {
            Util.showToast(getActivity(), toast);
        }
    }

    /**
     * onPhoneBind receives the bind response in Type_Bind mode; onPhoneLogin receives the user
     * only after the full login chain has passed.
     */
    public interface PhoneBindOrLoginListener{
        void onPhoneBind(ThirdBindInfoListTo bindInfo);

        void onPhoneLogin(UserTO userTO);
    }
}
