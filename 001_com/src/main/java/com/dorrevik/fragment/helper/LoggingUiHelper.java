/*
 * Drives the page shown while a login is in progress, filling in the user name, status text and
 * last zone that callers pass in. It offers a switch-user button that starts hidden until
 * setSwitchUserVisibility shows it. Clicking that button prepares the common login page for an
 * account switch, shows it and sets a flag that callers read and can reset.
 */
package com.dorrevik.fragment.helper;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.LoginFragment2;

public class LoggingUiHelper extends BaseUiHelper {
    private TextView txtUser;
    private TextView txtStatus;
    private TextView txtLastZonename;
    private Button btnSwitchUser;
    /**
     * Set to true only by the switch-user click; cleared only through setClickSwitchUser.
     */
    private boolean isClickSwitchUser = false;
    private boolean isRegisterSuccess;
    private ValueAnimator scaleAnimator;

    public LoggingUiHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        txtUser = (TextView) rootView.findViewById(R.id.dcn_logining_user);
        txtStatus = (TextView) rootView.findViewById(R.id.dcn_login_status);
        txtLastZonename = (TextView) rootView.findViewById(R.id.dcn_last_zone_name);
        btnSwitchUser = (Button) rootView.findViewById(R.id.dcn_login_change_user);
        btnSwitchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.commonLoginUiHelper.onSwitchAccount();
                fragment.switchView(fragment.commonLoginUiHelper);
                isClickSwitchUser = true;
            }
        });
        // INVISIBLE keeps the button's layout space while it is hidden.
        btnSwitchUser.setVisibility(View.INVISIBLE);
    }

    public boolean isClickSwitchUser() {
        return isClickSwitchUser;
    }

    public void setClickSwitchUser(boolean isClickSwitchUser) {
        this.isClickSwitchUser = isClickSwitchUser;
    }

    public void setUserName(String userName) {
        txtUser.setText(userName);
    }

    public void setStatusText(String status) {
        txtStatus.setText(status);
    }

    public void setSwitchUserVisibility(int visibility) {
        btnSwitchUser.setVisibility(visibility);
    }

    public void setLastZonename(String lastZonename) {
        // An empty or null zone hides the row with INVISIBLE, keeping its space; otherwise the
        // name is shown after the prefix.
        if (TextUtils.isEmpty(lastZonename)) {
            txtLastZonename.setVisibility(View.INVISIBLE);
        } else {
            txtLastZonename.setText(String.format("最近登录: %s", lastZonename));
            txtLastZonename.setVisibility(View.VISIBLE);
        }
    }

    public void setIsRegisterSuccess(boolean isRegisterSuccess) {
        this.isRegisterSuccess = isRegisterSuccess;
    }

    public boolean isRegisterSuccess() {
        return isRegisterSuccess;
    }

    /**
     * INVISIBLE rather than GONE, so the login-type row keeps its space while this page is shown.
     */
    private void updateView() {
        fragment.loginTypeUiHelper.setVisibility(View.INVISIBLE);
    }


    public void clearAnimation() {
        // Does nothing when no animator is held.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
    }

    @Override
    public void onViewSwitched() {
        super.onViewSwitched();
        updateView();
    }
}
