/*
 * Shows the registration choices (name, phone and email) together with QQ and Weibo login, and
 * routes each tap to the matching page of LoginFragment2 or to a third-party login. Which icons
 * appear depends on the registration list and the third-party login list loaded from DatabaseUtil
 * in onInit. refreshThirdPartyIcons loads the icon of each enabled entry by type and hides the
 * name, email, QQ and Weibo icons that have no enabled entry. updateLayoutForMode sets a per-mode
 * visibility and then reruns that refresh. The Weibo link built during the refresh is what
 * openWeiboLink later opens.
 */
package com.dorrevik.fragment.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.sdk.IntentBuilder;
import com.dorrevik.util.ImageLoadHelper;
import com.dorrevik.util.SdkUtils;
import com.dorrevik.util.UsageStats;

import java.util.List;

public class RegisterPage extends BaseFragmentPage implements View.OnClickListener {

    /** 名称注册按钮 */
    private NetworkImageView nameLoginIcon;
    /** 手机注册按钮 */
    private NetworkImageView phoneLoginIcon;
    /** 邮箱注册按钮 */
    private NetworkImageView emailLoginIcon;
    /** qq登录按钮 */
    private NetworkImageView qqLoginIcon;
    /** 微博登录按钮 */
    private NetworkImageView weiboLoginIcon;
    // 右下角有账号登录按钮
    private TextView haveAccountText;
    /** 所支持的注册方式集合信息 */
    private List<ThirdRegistTO> registeredThirds;
    /** 所支持的第三方登录渠道集合信息 */
    private List<ThirdLoginTO> thirdLogins;
    /** 微博登录地址 */
    private String weiboLink;
    
    public RegisterPage(LoginFragment2 fragment, View view) {
        super(fragment, view);
    }

    @Override
    protected void onInit() {
        // Both lists are read before any icon is wired, because refreshThirdPartyIcons at the end
        // of this method iterates over them.
        registeredThirds = DatabaseUtil.getInstance(context).getThirdRegists();
        thirdLogins = DatabaseUtil.getInstance(context).getThirdLogins();
        
        // 第三方图标
        nameLoginIcon = (NetworkImageView) rootView.findViewById(R.id.dcn_register_ext_name_iv);
        nameLoginIcon.setOnClickListener(this);
        phoneLoginIcon = (NetworkImageView) rootView.findViewById(R.id.dcn_register_ext_phone_iv);
        phoneLoginIcon.setOnClickListener(this);
        emailLoginIcon = (NetworkImageView) rootView.findViewById(R.id.dcn_register_ext_email_iv);
        emailLoginIcon.setOnClickListener(this);
        haveAccountText = (TextView) rootView.findViewById(R.id.dcn_register_have_account);
        haveAccountText.setOnClickListener(this);
        qqLoginIcon = (NetworkImageView) rootView.findViewById(R.id.dcn_register_ext_qq_iv);
        qqLoginIcon.setOnClickListener(this);
        weiboLoginIcon = (NetworkImageView) rootView.findViewById(R.id.dcn_register_ext_weibo_iv);
        weiboLoginIcon.setOnClickListener(this);

        /** 根据登录渠道配置创建登录按钮 */
        refreshThirdPartyIcons();
    }

    /**
     * Each branch records a click through UsageStats and then either switches the fragment to
     * another page or starts a third-party login; taps on any other view are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_register_ext_phone_iv) {// 手机号注册
        	//记录用户手机操作log
        	UsageStats.recordClick(context, "");
            fragment.switchPage(fragment.phoneLoginPage);
        } else if (id == R.id.dcn_register_ext_email_iv) {// 邮箱注册
        	//记录用户手机操作log
          	UsageStats.recordClick(context, "");
            fragment.switchPage(fragment.emailRegisterPage);
        } else if (id == R.id.dcn_register_ext_name_iv) {// 普通名称注册
        	//记录用户手机操作log
        	UsageStats.recordClick(context, "");
            fragment.switchPage(fragment.nameRegisterPage);
        } else if (id == R.id.dcn_register_have_account) {// 账号登录
        	//记录用户手机操作log
        	UsageStats.recordClick(context, "");
            fragment.switchPage(fragment.loginPage);
        } else if (id == R.id.dcn_register_ext_qq_iv) {// QQ登录
        	//记录用户手机操作log
        	UsageStats.recordClick(context, "");
            // QQ login is handed to the fragment's qqLogin helper instead of being opened here.
            fragment.qqLogin.loginWithQq();
        } else if (id == R.id.dcn_register_ext_weibo_iv) {// 微博登录
        	//记录用户手机操作log
        	UsageStats.recordClick(context, "");
        	openWeiboLink();
        }
    }

    /**
     * 使用微博登录（程序内部打开微博登录页面）
     */
    private void openWeiboLink() {

        // The method stops when checkNetworkToast reports no network. Because this check comes
        // before the link test, the network toast appears even when there is no Weibo link.
        if (!SdkUtils.checkNetworkToast(fragment.getActivity())) {
            return;
        }
        // With no enabled Weibo entry, weiboLink stays null and the tap does nothing. Otherwise
        // the link opens in InnerSdkActivity with position 10 and a full-screen theme, started for
        // a result with request code 1003, so the code that handles the result must match it.
        if (!TextUtils.isEmpty(weiboLink)) {
            IntentBuilder what = IntentBuilder.create(fragment.getActivity(), InnerSdkActivity.class);
            Intent data = what.getIntent();
            data.putExtra("KEY_LINK", weiboLink);
            data.putExtra("KEY_POSITION", 10);
            data.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
            what.startForResult(fragment.getActivity(), 1003);
        }
    }
    
    /**
     * 根据系统当前登录渠道配置创建按钮集合
     */
    private void refreshThirdPartyIcons() {
    	//分别标识名称和邮箱是否显示
    	boolean nameShow=false;
    	boolean emailShow=false;
    	// Per the branches below, registration types are 1 for phone, 2 for name and 3 for email,
    	// and an entry only counts when it is enabled. If two enabled entries share a type, both
    	// load into the same icon, the later call last.
    	for (int i = 0; i < registeredThirds.size(); i++) {
    		if (1 == registeredThirds.get(i).getType() && registeredThirds.get(i).isEnabled()) {
    			// 客户端显示手机登录
    			ImageLoadHelper.displayImage(context, phoneLoginIcon, registeredThirds.get(i).getIconUrl(), R.drawable.dcn_login_by_phone_selector,false);
    		} else if (2 == registeredThirds.get(i).getType() && registeredThirds.get(i).isEnabled()) {
    			// 客户端显示名称登录
    			ImageLoadHelper.displayImage(context, nameLoginIcon, registeredThirds.get(i).getIconUrl(), R.drawable.dcn_login_by_name_selector,false);
    			nameShow=true;
    		} else if (3 == registeredThirds.get(i).getType() && registeredThirds.get(i).isEnabled()) {
    			// 客户端显示邮箱登录
    			ImageLoadHelper.displayImage(context, emailLoginIcon, registeredThirds.get(i).getIconUrl(), R.drawable.dcn_login_by_email_selector,false);
    			emailShow=true;
    		}
		}
    	// This method only hides icons and never makes one visible. The phone icon has no flag, so
    	// it is never hidden here.
    	if(!nameShow){
    		nameLoginIcon.setVisibility(View.GONE);
    	}
    	if(!emailShow){
    		emailLoginIcon.setVisibility(View.GONE);
    	}
    	
    	//分别标识qq和微博是否显示
    	boolean qqShow=false;
    	boolean weiboShow=false;
        for (int i = 0; i < thirdLogins.size(); i++) {
            // Third-party types are 3 for QQ and 4 for Weibo. For Weibo the login link is also
            // rebuilt from the entry's login parameter, so when several Weibo entries are enabled,
            // the last one's link is kept.
            if (3 == thirdLogins.get(i).getType() && thirdLogins.get(i).isEnabled()) {
                // 客户端显示QQ登录
                ImageLoadHelper.displayImage(context, qqLoginIcon, thirdLogins.get(i).getIconUrl(), R.drawable.dcn_login_by_qq_selector,false);
                qqShow=true;
            } else if (4 == thirdLogins.get(i).getType() && thirdLogins.get(i).isEnabled()) {
                // 客户端显示微博登录
                ImageLoadHelper.displayImage(context, weiboLoginIcon, thirdLogins.get(i).getIconUrl(), R.drawable.dcn_login_by_weibo_selector,false);
                weiboLink = ApiUrls.buildWeiboLoginUrl(thirdLogins.get(i).getLoginParam());
                weiboShow=true;
            } 
        }
        if(!qqShow){
        	qqLoginIcon.setVisibility(View.GONE);
        }
        if(!weiboShow){
        	weiboLoginIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Each mode hides one of the phone, email and name icons and shows the other two; for example,
     * mode 1 hides email. Any other mode changes nothing here. The refresh that follows can hide
     * name or email again when no enabled entry exists for it, so a mode cannot show an icon that
     * the configuration leaves out.
     */
    public void updateLayoutForMode(int mode) {
        switch (mode) {
            case 0:
                phoneLoginIcon.setVisibility(View.GONE);
                emailLoginIcon.setVisibility(View.VISIBLE);
                nameLoginIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                phoneLoginIcon.setVisibility(View.VISIBLE);
                emailLoginIcon.setVisibility(View.GONE);
                nameLoginIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                phoneLoginIcon.setVisibility(View.VISIBLE);
                emailLoginIcon.setVisibility(View.VISIBLE);
                nameLoginIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        
        refreshThirdPartyIcons();
    }
}
