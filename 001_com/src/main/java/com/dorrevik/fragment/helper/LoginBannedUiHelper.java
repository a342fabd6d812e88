/*
 * Shows why login is blocked, using a LoginBannedTO: type and code, description, an optional
 * deadline, and one or two buttons that open a URL in the floating web view and then close the
 * login fragment. show remembers which helper was shown before and whether the call came from auto
 * login. onBackView uses these to return to that helper or reset to the login screen.
 */
package com.dorrevik.fragment.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.StatUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginBannedUiHelper extends BaseUiHelper {
    private TextView txtType;
    private TextView txtDesc;
    private TextView txtDeadline;
    private Button btn1;
    private Button btn2;
    private View bannedLine;

    /**
     * The page back returns to; only read when isFromAutoLogin is false.
     */
    private BaseUiHelper preUiHelper;
    private boolean isFromAutoLogin;

    public LoginBannedUiHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        txtType = (TextView) rootView.findViewById(R.id.dcn_login_banned_type);
        txtDesc = (TextView) rootView.findViewById(R.id.dcn_login_banned_desc);
        txtDeadline = (TextView) rootView.findViewById(R.id.dcn_login_banned_deadline);
        btn1 = (Button) rootView.findViewById(R.id.dcn_login_banned_button1);
        btn2 = (Button) rootView.findViewById(R.id.dcn_login_banned_button2);
        bannedLine = rootView.findViewById(R.id.dcn_login_banned_line);
    }

    /**
     * Entry point for non-auto-login bans, so back returns to preUiHelper.
     */
    public void show(BaseUiHelper preUiHelper, LoginBannedTO bannedTO) {
        show(preUiHelper, bannedTO, false);
    }

    public void show(BaseUiHelper preUiHelper, LoginBannedTO bannedTO, boolean isFromAutoLogin) {
        this.preUiHelper = preUiHelper;
        this.isFromAutoLogin = isFromAutoLogin;
        // The page is switched in before its texts are filled.
        fragment.switchView(this);
        txtType.setText(mContext.getString(R.string.dcn_login_banned_type, bannedTO.getType(), bannedTO.getCode()));
        txtDesc.setText(bannedTO.getDesc());
        // A deadline above 0 is treated as epoch milliseconds and formatted as year-month-day
        // hour:minute in the device's default time zone; 0 or less hides the deadline text
        // (INVISIBLE) and removes its separator line (GONE).
        if (bannedTO.getDeadline() > 0) {
            Date date = new Date(bannedTO.getDeadline());
            String formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
            txtDeadline.setText(mContext.getString(R.string.dcn_login_banned_deadline, formatDate));
            txtDeadline.setVisibility(View.VISIBLE);
            bannedLine.setVisibility(View.VISIBLE);
        } else {
            txtDeadline.setVisibility(View.INVISIBLE);
            bannedLine.setVisibility(View.GONE);
        }
        // The first button is always set, so its text must not be null; the second appears only
        // when both its text and URL are non-empty.
        setButton(btn1, bannedTO.getButtonText(), bannedTO.getButtonUrl());
        if (!TextUtils.isEmpty(bannedTO.getButtonText2()) && !TextUtils.isEmpty(bannedTO.getButtonUrl2())) {
            setButton(btn2, bannedTO.getButtonText2(), bannedTO.getButtonUrl2());
            btn2.setVisibility(View.VISIBLE);
        } else {
            btn2.setVisibility(View.GONE);
        }
    }

    /**
     * Logs one stat event chosen by the first keyword found in the button text, checked in this
     * order; text with none of them logs nothing. A click opens buttonUrl and then finishes the
     * fragment.
     */
    private void setButton(Button button, String buttonText, final String buttonUrl) {
        if (buttonText.contains("申述")) {
            //通行证-账号停封页，申述
            StatUtil.logStatEvent(mContext, "C040-#");
        } else if (buttonText.contains("详情")) {
            //通行证-账号停封页，详情 (指的是封禁详情)
            StatUtil.logStatEvent(mContext, "C041-#");
        } else if (buttonText.contains("激活")) {
            //通行证-账号停封页，激活
            StatUtil.logStatEvent(mContext, "C042-#");
        }
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatFragment.openFloatWebView(mContext, buttonUrl, "");
                // 跳转到webview，关闭登录窗口
                fragment.finish();
            }
        });
    }

    @Override
    public boolean onBackView() {
        // Auto-login bans reset the fragment to its login UI instead of returning to preUiHelper.
        if (isFromAutoLogin) {
            fragment.resetViewToLoginUi();
        } else {
            fragment.switchView(preUiHelper);
        }
        return true;
    }

    /**
     * Hides the protocol, login-type and register-type rows and sets the tab title with no helper
     * argument.
     */
    @Override
    public void onViewSwitched() {
        super.onViewSwitched();
        fragment.userProtocolContainer.setVisibility(View.GONE);
        fragment.loginTypeUiHelper.setVisibility(View.GONE);
        fragment.registerTypeUiHelper.setVisibility(View.GONE);
        fragment.userProtocolLine.setVisibility(View.GONE);
        fragment.updateTabStatus("", "账号封停", 1, null);
    }
}
