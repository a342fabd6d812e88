/*
 * Shows one authorise button beside the icon of the installed app named in setupViews, and on
 * click starts a LoginByThird with type "syg". When switched to, it shows the login-type strip and
 * hides the register strip.
 */
package com.dorrevik.fragment.helper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorrevik.R;
import com.dorrevik.fragment.LoginFragment2;

public class SygAuthLoginUiHelper extends BaseUiHelper implements View.OnClickListener {
	
	private Button authBtn;
	private ImageView icon;
	private LoginByThird loginByThird;

	public SygAuthLoginUiHelper(LoginFragment2 root, View rootView) {
		super(root, rootView);
	}

	@Override
	protected void setupViews() {
		icon = (ImageView) rootView.findViewById(R.id.dcn_my_icon);
		authBtn = (Button) rootView.findViewById(R.id.dcn_syg_auth);
		// If that package is not installed, getApplicationIcon throws and the icon keeps its
		// layout default.
		try {
			Drawable drawable = mContext.getPackageManager().getApplicationIcon("com.dorrevik.syg");
			icon.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		authBtn.setOnClickListener(this);
	}

	@Override
	public int getViewType() {
		return 0;
	}
	
	@Override
	public void onViewSwitched() {
		super.onViewSwitched();
		fragment.userProtocolContainer.setVisibility(View.INVISIBLE);
		fragment.loginTypeUiHelper.setVisibility(View.VISIBLE);
		fragment.registerTypeUiHelper.setVisibility(View.GONE);
		fragment.userProtocolLine.setVisibility(View.VISIBLE);
		fragment.updateTabStatus("", "快速登录", 1, this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.dcn_syg_auth) {
			getTokenFromApp("syg");
		}
	}
	
	/**
     * 第三方 认证登录
     * @param type 第三方登录类型
     */
    private void getTokenFromApp(String type) {
        // Built lazily once, with this helper as its last argument, so the type from the first
        // call stays fixed for later calls.
        if(loginByThird == null) {
            loginByThird = new LoginByThird(fragment, this, type, this);
        }
        loginByThird.startAuth();
    }
    

}
