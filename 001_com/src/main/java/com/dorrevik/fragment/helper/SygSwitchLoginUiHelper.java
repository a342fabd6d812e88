/*
 * Drives the quick-login screen for accounts already stored on the device. It loads saved users
 * that have at least one encrypted credential string, shows the first one on a card, and lets the
 * user pick another from a drop-down list or jump to the other login view. Logging in posts the
 * chosen account's stored strings to the login URI and routes the response code to the next step:
 * a unified validation flow, a captcha or slider dialog, real-name verification, device
 * protection, a ban screen or success. Every follow-up step calls doLogin again with the data it
 * collected, always for mCurrentUser, so bindUserInfo must run before any login starts.
 */
package com.dorrevik.fragment.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.validcode.ValidCodeHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.AccountListPopupWindow;
import com.dorrevik.widget.gt.GtUtil;
import com.dorrevik.widget.verify.VerifyDialog;
import com.dorrevik.widget.verify.VerifyLayout;
import com.dorrevik.widget.vollyextend.CircleRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class SygSwitchLoginUiHelper extends BaseUiHelper implements View.OnClickListener, RealNameVerifyUiHelper.OnSaveRealNameListener {

    /**
     * Arrow beside the account name. It toggles the account list and turns 180 degrees each time
     * the list opens or closes.
     */
    private ImageView mSelectAccountView;

    private TextView switchOther_tv;
    private CircleRoundImageView userAvatar;
    private TextView remark_tv;
    private TextView name_tv;
    private TextView date_tv;
    private TextView mid_tv;
    private TextView last_app_tv;
    private TextView lastZoneName_tv;
    //切换账号
    private AccountListPopupWindow mAccountListPopupWindow;
    /**
     * Kept between responses so that a second captcha request calls verifyError on the same dialog
     * instead of building a new one. It is set to null after success and after the generic failure
     * path.
     */
    private VerifyDialog mVerifyDialog;
    private ValidCodeHelper validCodeHelper;
    //分隔线
    private View underLine;
    private CheckBox radio_cb;
    /**
     * Account last bound to the card. The login button and the retries from the captcha, slider
     * and validation callbacks all log in as this user.
     */
    private UserTO mCurrentUser;
    /**
     * Set when the slider dialog reports cancel type 3. onBackView then consumes the next back
     * press once instead of leaving the view.
     */
    private boolean isGtBackPressed = false;
    /**
     * Tells onViewSwitched whether the full setupViews has already completed or only a rebind is
     * needed.
     */
    private boolean hasInitView = false;
    /**
     * Usable accounts from getAllAvailableUser. It is reloaded on each later switch to this view
     * and by getAllUserRemarks when asked.
     */
    private List<UserTO> mUsers;
    /**
     * Horizontal drop-down shift in dp. It is negated and converted to pixels, so at a density of
     * 2.0 the list is shifted about 18 px to the left.
     */
    private static final float OFFSET_ACCOUNT_LIST = 9f;

    //用户协议
    private CheckBox userProtocolText;
    private View userProtocolLine;
    private LinearLayout userProtocolContainer;
    private Button loginButton;

    private TextView haveProblems;
    private TextView userProtocol;
    private TextView userPrivacy;

    /**
     * Holds whichever arrow rotation ran last. Each open or close replaces it with a new
     * animation.
     */
    private RotateAnimation rotateAnimation;


    public SygSwitchLoginUiHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);

    }


    @Override
    protected void setupViews() {
        // The flag is set after the empty check, so a later onViewSwitched calls setupViews again
        // until the views below have been looked up.
        mUsers = getAllAvailableUser();
        // With no usable account there is nothing to show, so control passes to the auth login
        // view and none of the views below are looked up.
        if (mUsers == null || mUsers.size() == 0) {
            fragment.switchView(fragment.sygAuthLoginUiHelper);
            return;
        }
        hasInitView = true;
        // The user card is bound before the arrow and button listeners are set. It takes
        // mUsers.get(0), which the empty check above guarantees exists.
        setupUserInfoView();
        setupProtocolView();

        mSelectAccountView = (ImageView) rootView.findViewById(R.id.dcn_select_name);
        mSelectAccountView.setOnClickListener(this);

        loginButton = (Button) this.rootView.findViewById(R.id.dcn_syg_login);
        loginButton.setOnClickListener(this);

        switchOther_tv = (TextView) rootView.findViewById(R.id.dcn_syg_switch_account);
        switchOther_tv.setOnClickListener(this);

        // Uses the same view id as userProtocolLine in setupProtocolView, so both fields refer to
        // one view.
        underLine = rootView.findViewById(R.id.dcn_syg_user_protocol_line);

    }

    /**
     * Finds the card's text views and avatar, hides the default radio box, then fills the card
     * from the first usable account.
     */
    private void setupUserInfoView() {
        name_tv = (TextView) rootView.findViewById(R.id.dcn_select_account_tv_username);
        mid_tv = (TextView) rootView.findViewById(R.id.dcn_select_account_tv_mid);
        last_app_tv = (TextView) rootView.findViewById(R.id.dcn_select_account_tv_lastapp);
        date_tv = (TextView) rootView.findViewById(R.id.dcn_select_account_tv_date);
        radio_cb = (CheckBox) rootView.findViewById(R.id.dcn_select_account_default_radio);
        remark_tv = (TextView) rootView.findViewById(R.id.dcn_select_account_tv_remark);
        lastZoneName_tv = (TextView) rootView.findViewById(R.id.dcn_select_account_last_zone_name);
        userAvatar = (CircleRoundImageView) rootView.findViewById(R.id.dcn_user_avatar);
        radio_cb.setVisibility(View.GONE);
        bindUserInfo(mUsers.get(0));
    }

    private void setupProtocolView() {
        userProtocolText = (CheckBox) rootView.findViewById(R.id.dcn_syg_user_protocol_text);
        userProtocolLine = rootView.findViewById(R.id.dcn_syg_user_protocol_line);
        userProtocolContainer = (LinearLayout) rootView.findViewById(R.id.dcn_syg_user_protocol_container);

        haveProblems = (TextView) rootView.findViewById(R.id.dcn_syg_have_problems);
        userProtocol = (TextView) rootView.findViewById(R.id.dcn_syg_user_protocol);
        userPrivacy = (TextView) rootView.findViewById(R.id.dcn_syg_privacy);

        // textview点击事件
        haveProblems.setOnClickListener(this);
        userProtocol.setOnClickListener(this);
        userPrivacy.setOnClickListener(this);

        // The box starts unchecked on every setup, whatever value the preference holds. tryLogin
        // reads this box directly, not the preference.
        userProtocolText.setChecked(false);
        userProtocolText.setEnabled(true);
        userProtocolText.setClickable(true);
        userProtocolText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each tick or untick is written to shared preferences under
                // "dj_user_protocol_checked" through Util.
                Util.sharedPreferencesSave(mContext, "dj_user_protocol_checked", isChecked);
            }
        });

    }

    /**
     * Makes the user current and fills the card. The remark and last zone come from the shared
     * USER_MARK map keyed by mid. A missing or empty remark shows "暂无备注". A missing zone shows a
     * resource string, and a present one shows "最近登录: " followed by the zone name.
     */
    private void bindUserInfo(UserTO user) {
        mCurrentUser = user;

        AccountRemarkTO markTO = LoginFragment2.USER_MARK.get(user.getMid());
        //姓名
        String nickname = user.getNickname();
        if (!TextUtils.isEmpty(nickname)) {
            // The nickname is cut at the end to fit 130 dp at the name view's paint, so a long
            // name ends in an ellipsis before " - " is appended.
            String result = (String) TextUtils.ellipsize(nickname,
                    name_tv.getPaint(), Util.dip2px(mContext, 130), TextUtils.TruncateAt.END);
            nickname = result;
        }
        name_tv.setText((nickname == null ? "" : nickname) + " - ");
        //mid
        String mid = user.getMid() + "";
        mid_tv.setText(mid);
        String remak = null;
        if (markTO != null) {
            remak = markTO.getRemark();
        }
        if (TextUtils.isEmpty(remak)) {
            remak = "暂无备注";
        }
        remark_tv.setText(remak);
        String lastZoneName = null;
        if (markTO != null) {
            lastZoneName = markTO.getLastZoneName();
        }
        if (TextUtils.isEmpty(lastZoneName)) {
            lastZoneName = mContext.getString(R.string.dcn_select_account_last_zone_name_none);
        } else {
            lastZoneName = String.format("最近登录: %s", lastZoneName);
        }
        lastZoneName_tv.setText(lastZoneName);
        // The avatar loads from its network URL, with the default avatar drawable given to the
        // binder.
        BitmapBinder.bindNetImage(mContext, userAvatar, user.getAvatar(),
                R.drawable.dcn_user_avatar_defalt, false);

    }


    @Override
    public void onViewSwitched() {
        super.onViewSwitched();

        // The fragment's own protocol bar, tabs and line are hidden because this view shows its
        // own protocol row. The tab header is then set to "账号切换".
        fragment.userProtocolContainer.setVisibility(View.GONE);
        fragment.loginTypeUiHelper.setVisibility(View.GONE);
        fragment.registerTypeUiHelper.setVisibility(View.GONE);
        fragment.userProtocolLine.setVisibility(View.GONE);
        fragment.updateTabStatus("", "账号切换", 1, this);

        try {
            // The first visit runs the full setup. Later visits reload the users and rebind the
            // first one, so any account picked earlier goes back to the first. Exceptions from
            // either path are printed and swallowed.
            if (!hasInitView) {
                setupViews();
            } else {
                mUsers = getAllAvailableUser();
                if (mUsers == null || mUsers.size() == 0) {
                    fragment.switchView(fragment.sygAuthLoginUiHelper);
                } else {
                    bindUserInfo(mUsers.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Handles clicks by view id. Only one branch runs for each click.
        int resId = view.getId();
        if (resId == R.id.dcn_select_name) {
            // A tap that Util.isFastDoubleClick flags as a repeat is ignored, so the list is not
            // opened and closed by one double tap.
            if (Util.isFastDoubleClick()) {
                return;
            }
            // When no remarks are cached, a background bulk fetch starts unless
            // UriHelper.isReserve is true. The list opens at once without waiting for the fetch.
            if (LoginFragment2.USER_MARK.size() == 0) {
                if (!UriHelper.isReserve()) {
                    getAllUserRemarks(false);
                }
            }
            showOrDismissAccountListPopupWindow();

        } else if (resId == R.id.dcn_syg_have_problems) {
            // Each help link reads its URL from shared preferences with a built-in default. It
            // logs a stat event, then opens the URL in the floating web view with a title.
            String url = Util.getFromSharedPreferences("dj_have_problems", mContext, "https://help.example/");
            StatUtil.logStatEvent(mContext, "C030");
            FloatFragment.openFloatWebView(mContext, url, "遇到问题");

        } else if (resId == R.id.dcn_syg_user_protocol) {
            StatUtil.logStatEvent(mContext, "C031");
            String url = Util.getFromSharedPreferences("dj_user_protocol", mContext,
                    "https://sdk.example/faq/user_agmt.html");
            FloatFragment.openFloatWebView(mContext, url, "用户协议");

        } else if (resId == R.id.dcn_syg_privacy) {
            StatUtil.logStatEvent(mContext, "C043");
            String url = Util.getFromSharedPreferences("dj_secret_url", mContext, "https://sdk.example/faq/user_privacy.html");
            FloatFragment.openFloatWebView(mContext, url, "隐私政策");

        } else if (resId == R.id.dcn_syg_switch_account) {
            // Leaves the saved-account card for the auth login view.
            fragment.switchView(fragment.sygAuthLoginUiHelper);

        } else if (resId == R.id.dcn_syg_login) {
            // The first attempt goes through tryLogin's agreement check and sends no captcha,
            // slider or validation data.
            if (mCurrentUser == null) return;
            tryLogin(new Runnable() {
                @Override
                public void run() {
                    doLogin(mCurrentUser, "", null, null, null);
                }
            });
        }

    }


    /**
     * Sends a bulk remark request for mUsers, reloading the list from the database first when the
     * flag is true. A null URI means no request is sent. With msg code 2000 each remark is put
     * into USER_MARK by mid, replacing any older one, and a refresh broadcast goes out only if the
     * list was non-empty. Other codes are logged, and network errors are ignored.
     */
    private void getAllUserRemarks(boolean needReGetDatabaseData) {
        if (needReGetDatabaseData) {
            mUsers = getAllAvailableUser();
        }
        Uri bulkGetRemark = UriHelper.getNewGetRemarkUri(mContext, mUsers);
        if (bulkGetRemark == null) {
            return;
        }
        GsonRequest<RemarkListTO> remarkRequest = new GsonRequest<RemarkListTO>(GsonRequest.Method.POST, bulkGetRemark.toString(),
                new Response.Listener<RemarkListTO>() {
                    @Override
                    public void onResponse(RemarkListTO response) {
                        if (response != null && response.getMsgCode() == 2000L) {
                            List<AccountRemarkTO> dataList = response.getData();
                            if (dataList != null && dataList.size() > 0) {
                                for (AccountRemarkTO remark : dataList) {
                                    LoginFragment2.USER_MARK.put(remark.getMid(), remark);
                                }
                                fragment.sendBroadcast(new Intent("com.dorrevik.action.refresh_user_mark"));
                            }
                        } else {
                            LogUtil.e("getAllUserRemarks:" + (response != null ? response.getMsgDesc() : null));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, null, RemarkListTO.class);

        RequestManager.startRequest(mContext, remarkRequest);
    }


    public void showOrDismissAccountListPopupWindow() {
        // With no accounts there is no list to open or close.
        if (mUsers == null || mUsers.size() == 0) return;
        // A non-null popup field means the list is showing. Opening builds a new popup each time,
        // and closing dismisses it and clears the field.
        if (mAccountListPopupWindow == null) {
            final ViewGroup parent = (ViewGroup) mSelectAccountView.getParent();

            mAccountListPopupWindow = new AccountListPopupWindow(fragment, mContext, true, new AccountListPopupWindow.OnAccountChangeListener() {

                @Override
                public void onAccountChange(UserTO user) {
                    // Binds the chosen user, then checks the remark cache. If USER_MARK has no
                    // entry for this mid, userExists decides whether to reload mUsers from the
                    // database before refetching. For example, a listed user without a remark
                    // leads to a reload and a request.
                    if (user == null) {
                        return;
                    }
                    bindUserInfo(user);
                    mSelectAccountView.setVisibility(View.VISIBLE);
                    boolean accountExist = true;
                    if (LoginFragment2.USER_MARK == null || LoginFragment2.USER_MARK.isEmpty() || !LoginFragment2.USER_MARK.containsKey(user.getMid())) {
                        accountExist = userExists(user);
                        getAllUserRemarks(accountExist);
                    }
                }

                @Override
                public void onAccountDeleteAll() {
                    // When every account has been deleted from the list, a simulated click on the
                    // switch link moves to the auth login view.
                    switchOther_tv.performClick();
                }


            });

            // The list is anchored under the arrow's parent, shifted left by the offset and down
            // by 1 dp. The card below is then hidden.
            int dx = -Util.dip2px(mContext, OFFSET_ACCOUNT_LIST);
            mAccountListPopupWindow.showAsDropDown(parent, dx,
                    AccountListPopupWindow.dp2px(mContext, 1));
            this.onAccountListShow();
        } else {
            mAccountListPopupWindow.dismiss();
            mAccountListPopupWindow = null;
            this.onAccountListHide();
        }
    }

    /**
     * Restores the protocol row, button, line and switch link. The arrow turns from 180 back to
     * 360 degrees over 150 ms, and fillAfter keeps the final angle.
     */
    private void onAccountListHide() {
        // 重新显示用户协议相关内容
        userProtocolContainer.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        userProtocolLine.setVisibility(View.VISIBLE);
        switchOther_tv.setVisibility(View.VISIBLE);

        rotateAnimation = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(150);
        rotateAnimation.setFillAfter(true);
        mSelectAccountView.startAnimation(rotateAnimation);

    }

    /**
     * INVISIBLE keeps these views' space in the layout. tryLogin treats a non-VISIBLE container as
     * needing no agreement tick, but the login button is hidden along with it here.
     */
    private void onAccountListShow() {
        // 隐藏用户协议相关内容
        userProtocolContainer.setVisibility(View.INVISIBLE);
        loginButton.setVisibility(View.INVISIBLE);
        userProtocolLine.setVisibility(View.INVISIBLE);
        switchOther_tv.setVisibility(View.INVISIBLE);

        // Turns the arrow from 0 to 180 degrees over 150 ms and holds that angle, so the close
        // animation can start from 180.
        rotateAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(150);
        rotateAnimation.setFillAfter(true);
        mSelectAccountView.startAnimation(rotateAnimation);

    }

    /**
     * Scans mUsers for a matching mid. A null user is logged, and it and an empty list both return
     * false.
     */
    private boolean userExists(UserTO user) {
        if (user == null) {
            Log.e("com.dorrevik", "用户为null");
            return false;
        }
        if (mUsers == null || mUsers.isEmpty()) {
            return false;
        }
        for (UserTO userTO : mUsers) {
            long mid = userTO.getMid();
            if (mid == user.getMid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the login URI from the mid, an empty fourth argument, both encrypted strings and the
     * optional captcha, slider result or validation ids. A progress indicator shows until either
     * callback runs, and both callbacks stop early if the activity is gone or finishing.
     */
    private void doLogin(UserTO user, String otpCaptcha, GtSecondVerifyTO validate, String validActionId, String validVParams) {
        String mid = String.valueOf(user.getMid());
        String rg = user.getEncryptedStr();
        String newRg = user.getNewEncryptedStr();
        fragment.showProgress("");
        Uri uri = UriHelper.getNewLoginUri(mContext, mid, "", rg, newRg, otpCaptcha, validate, validActionId, validVParams);
        Response.Listener<UserTO> listener = new Response.Listener<UserTO>() {
            @Override
            public void onResponse(UserTO response) {
                fragment.dismissProgress();
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;
                // Branches on the response msg code. A null response skips every coded branch and
                // reaches the generic failure path.
                if (response != null && response.getMsgCode() == 2056L) {
                    uniformValidCode(response);
                } else if (response != null && response.getMsgCode() == 2001L) {
                    // Verify type 2 opens the slider dialog with the response's data. Any other
                    // type opens the captcha dialog.
                    if (response.getVerifyType() == 2) {
                        showGtDialog(response.getGtVerify());
                    } else {
                        showVerifyDialog(response);
                    }
                } else if (response != null && response.getMsgCode() == 2000L) {
                    // Marks the response as a non-fast login of type 0 before handing it to the
                    // fragment.
                    response.setIsFast(false);
                    response.setLastLoginType(0);
                    // 成功后需要重置
                    fragment.onLoginSucceed(response, true);
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                } else if (response != null && response.getMsgCode() == 3048L) {
                    // Codes 3048, 3052 and 3049 open the same close-test screen, with mode 0, 2
                    // and 1.
                    fragment.showCloseTestFragment(response, "", 0, true);
                } else if (response != null && response.getMsgCode() == 3052L) {
                    fragment.showCloseTestFragment(response, "", 2, true);
                } else if (response != null && response.getMsgCode() == 3049L) {
                    fragment.showCloseTestFragment(response, "", 1, true);
                } else if (response != null && RealNameVerifyUiHelper.needRealNameVerify(response.getMsgCode())) {
                    // The bundle carries the slider result, the response, the msg code as cert
                    // type, the token and the mid. This helper becomes the save listener, so
                    // onSuccess below finishes the login after verification.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "common_login");
                    bundle.putParcelable("gtVerify", validate);
                    bundle.putParcelable("userTO", response);
                    bundle.putLong("cert_type", response.getMsgCode());
                    bundle.putString("token", response.getAccessToken());
                    bundle.putLong("mid", response.getMid());
                    fragment.realNameVerifyUiHelper.setTag(bundle);
                    fragment.realNameVerifyUiHelper.setOnSaveRealNameListener(SygSwitchLoginUiHelper.this);

                    fragment.switchView(fragment.realNameVerifyUiHelper);

                } else if (response != null && response.getMsgCode() == 6031L) {
                    String dpPhone = response.getSecurityPhone();
                    // Only a non-empty security phone opens device protection. Otherwise nothing
                    // else happens and the progress indicator is already gone.
                    if (!TextUtils.isEmpty(dpPhone)) {

                        StatUtil.logStatEvent(mContext, "C021");

                        fragment.deviceProtectUiHelper.setPhone(dpPhone);
                        fragment.switchView(fragment.deviceProtectUiHelper);
                    }
                } else if (response != null && response.getMsgCode() == 7000L) {

                    // The ban screen is built from the response and gets this helper as the view
                    // to return to.
                    LoginBannedTO loginBan = new LoginBannedTO(response);
                    fragment.loginBannedUiHelper.show(SygSwitchLoginUiHelper.this, loginBan);

                } else {
                    // Shows the server description, or the generic failed string if there is none.
                    // It then returns to this view and reports code 2001 to the global login
                    // listener, with "未知错误" when the response is null.
                    if (response != null && !TextUtils.isEmpty(response.getMsgDesc())) {
                        showMessage(response.getMsgDesc());
                    } else {
                        showMessage(mContext.getString(R.string.dcn_login_failed));
                    }
                    fragment.switchView(fragment.sygSwitchLoginUiHelper);
                    if (ConstantsListener.sLoginListener != null) {
                        String msg = response != null ? response.getMsgDesc() : "未知错误";
                        ConstantsListener.sLoginListener.callback(2001,
                                new InnerLoginInfo(msg));
                    }
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure follows the generic failure path, but the listener receives
                // the VolleyError message, or an empty string if the error is null.
                fragment.dismissProgress();
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;
                showMessage(mContext.getString(R.string.dcn_login_failed));
                if (ConstantsListener.sLoginListener != null) {
                    String message = error != null ? error.getMessage() : "";
                    ConstantsListener.sLoginListener.callback(2001,
                            new InnerLoginInfo(message));
                }

                fragment.switchView(fragment.sygSwitchLoginUiHelper);
            }
        };
        // A POST whose response is parsed into a UserTO. Both listeners above run for this
        // request.
        GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, uri.toString(), listener, errorListener, null, UserTO.class);
        RequestManager.startRequest(mContext, request);
    }

    private void showMessage(String message) {
        // Util.showTokenError gets the first chance to handle the message. Only if it declines is
        // a short toast shown at the center of the screen.
        if (Util.showTokenError(fragment.getActivity(), message)) {
            return;
        }
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showVerifyDialog(UserTO user) {
        // A repeat captcha request updates the open dialog with the new response. The submit
        // listener is set again either way.
        if (mVerifyDialog != null) {
            mVerifyDialog.verifyError(user);
        } else {
            mVerifyDialog = new VerifyDialog(fragment.getActivity(), R.style.dcn_dialog_login, user);
        }
        mVerifyDialog.setOnSubmitListener(new VerifyLayout.IOnSubmitListener() {
            @Override
            public void onSubmit(String captcha) {
                // Submitting closes the dialog and retries the login for mCurrentUser with the
                // typed captcha.
                if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
                    mVerifyDialog.dismiss();
                }
                doLogin(mCurrentUser, captcha, null, null, null);
            }
        });
        fragment.showDialog(mVerifyDialog, VerifyDialog.class.getName(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog makes the fragment's container visible again.
                fragment.setContainerVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 展示gt
     */
    private void showGtDialog(GtVerifyTO gtVerify) {
        // Success value 1 from the server selects the helper's new API mode. Any other value
        // leaves it false.
        final GtUtil gtUtil = new GtUtil(fragment);
        boolean newApi = false;
        if (gtVerify.getSuccess() == 1) {
            newApi = true;
        }
        GtUtil.GtListener gtListener = new GtUtil.GtListener() {
            @Override
            public void onSuccess(String geetest_challenge, String geetest_validate, String geetest_seccode) {
                final GtSecondVerifyTO validate = new GtSecondVerifyTO();
                validate.setGeetest_challenge(geetest_challenge);
                validate.setGeetest_validate(geetest_validate);
                validate.setGeetest_seccode(geetest_seccode);
                // The retry is posted to the UI thread with runOnUiThread, carrying the three
                // slider values and empty validation ids.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        doLogin(mCurrentUser, "", validate, "", "");
                    }
                });
            }

            @Override
            public void onFailed(String error) {
            }

            @Override
            public void onCancel(int type) {
                // Only cancel type 3 arms the back-press flag. Failures and other cancel types do
                // nothing here.
                if (type == 3) {
                    isGtBackPressed = true;
                }
            }
        };
        gtUtil.showGtDialog(fragment.getActivity(), gtVerify.getGt(), gtVerify.getChallenge(),
                newApi, gtListener);
    }

    @Override
    public boolean onBackView() {
        // The order matters. The slider flag is used up first, then an open account list is
        // closed, and only then does the base class handle back.
        if (isGtBackPressed) {
            isGtBackPressed = false;
            return true;
        }

        if (mAccountListPopupWindow != null) {
            this.showOrDismissAccountListPopupWindow();
            return true;
        }

        return super.onBackView();
    }


    private void uniformValidCode(UserTO user) {
        // Copies the four validation fields from the login response into the helper's input.
        ValidCodeHelper.ValidInParams validInParams = new ValidCodeHelper.ValidInParams();
        validInParams.setValidType(user.getValidType());
        validInParams.setValidActionId(user.getValidActionId());
        validInParams.setValidExtend(user.getValidExtend());
        validInParams.setValidContent(user.getValidContent());

        validCodeHelper = new ValidCodeHelper(fragment.getActivity(), validInParams, new ValidCodeHelper.ValidCodeCallback() {
            @Override
            public void onResult(int code, ValidCodeHelper.ValidInParams validInParams, ValidCodeHelper.ValidOutParams validOutParams) {
                // Result 200 retries the login with the returned action id and vparams. Any other
                // result returns to this view.
                if (code == 200) {
                    doLogin(mCurrentUser, "", null, validOutParams.getValidActionId(), validOutParams.getValidVParams());

                } else {
                    fragment.switchView(fragment.sygSwitchLoginUiHelper);
                }
            }
        });

        validCodeHelper.verify();
    }

    @Override
    public void onSuccess(Bundle bundle, String actionId, String vParams, int status, RealInfoTo realInfoTo) {
        // Called by the real-name helper. The bundle built in doLogin has no isFast key, so
        // getBoolean gives false unless that key was added later. The user is marked with code
        // 2000 and type 0 before success is reported.
        boolean isFast = bundle.getBoolean("isFast");
        UserTO user = (UserTO) bundle.getParcelable("userTO");
        user.setIsFast(isFast);
        user.setMsgCode(2000L);
        user.setLastLoginType(0);
        // Only status 0 with both real-info objects present copies the verified age data and sets
        // the real result status to 1.
        if (status == 0 && user.getRealInfo() != null && realInfoTo != null) {
            //实名信息赋值
            user.getRealInfo().setAdult(realInfoTo.getAdult());
            user.getRealInfo().setAge(realInfoTo.getAge());
            user.getRealInfo().setBirthday(realInfoTo.getBirthday());
            user.getRealInfo().setIdCardMd5(realInfoTo.getIdCardMd5());
            user.getRealInfo().setReal_result_status(1);
            user.getRealInfo().setGovPi(realInfoTo.getGovPi());

        }
        fragment.onLoginSucceed(user, true);
        if (mVerifyDialog != null) {
            mVerifyDialog = null;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // An open list is dismissed and shown again after 100 ms under the arrow's parent with the
        // same offsets. The field stays non-null, so the list still counts as open.
        if (mAccountListPopupWindow != null) {
            final ViewGroup parent = (ViewGroup) mSelectAccountView.getParent();
            mAccountListPopupWindow.dismiss();

            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int dx = -Util.dip2px(mContext, OFFSET_ACCOUNT_LIST);
                    mAccountListPopupWindow.showAsDropDown(parent, dx,
                            AccountListPopupWindow.dp2px(mContext, 1));
                }
            }, 100);
        }
    }

    /**
     * 尝试登录
     */
    private void tryLogin(Runnable runnable) {

        // With the protocol row hidden, login runs without a check. With it visible, the box must
        // be ticked, otherwise a toast asks for agreement.
        if (userProtocolContainer.getVisibility() != View.VISIBLE) {
            runnable.run();
            return;
        }

        if (!userProtocolText.isChecked()) {
            showMessage("请阅读并同意用户协议、隐私政策");
            return;
        }
        runnable.run();
    }

    /**
     * Rebinds the current account so that remarks fetched later appear on the card. It does
     * nothing if no account is bound.
     */
    public void refreshUserMark() {
        if (mCurrentUser != null) {
            bindUserInfo(mCurrentUser);
        }
    }

    @Override
    public int getViewType() {
        // This helper reports view type 0.
        return 0;
    }

    /**
     * Keeps database users that have at least one non-empty encrypted string. A user with both
     * strings empty is skipped, and a user with only the new string is kept. A null context gives
     * an empty list, so the result is never null.
     */
    private List<UserTO> getAllAvailableUser() {
        ArrayList<UserTO> users = new ArrayList<>();
        if (mContext != null) {
            List<UserTO> allUserList = DatabaseUtil.getInstance(mContext).getAllUserList();
            for (UserTO userTO : allUserList) {
                if (TextUtils.isEmpty(userTO.getEncryptedStr()) && TextUtils.isEmpty(
                        userTO.getNewEncryptedStr())) {
                    // skip user
                } else {
                    users.add(userTO);
                }
            }
        }
        return users;
    }
}
