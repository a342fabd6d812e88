/*
 * Lets a user who owns several sub-accounts pick one in a swipeable pager and log in with it.
 * bindUser must run before the login button is used. It stores the UserTO, its sub-account list
 * and the two login flags, and it fills the pager, the page indicator and the title. Pressing
 * login takes the pager's current page. The default account finishes login with the user exactly
 * as bound. Any other account first requests a token for that sub-account and writes the reply
 * into the same UserTO before fragment.finishLogin is called.
 */
package com.dorrevik.fragment.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.SubAccountLoginTO;
import com.dorrevik.data.to.SubAccountTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.GameCenterUtil;
import com.dorrevik.util.SdkUtils;
import com.dorrevik.widget.IndexView;

import java.util.List;

public class SubAccountPage extends BaseFragmentPage {

    private TextView titleText;
    
    private ViewPager subAccountPager;
    private IndexView pageIndicator;
    private Button loginButton;

    /**
     * Filled by bindUser from user.getSubAccounts(); its order is the order of the pager positions
     * that loginSubAccount indexes into.
     */
    private List<SubAccountTO> subAccounts;
    /**
     * The bound user. On a sub-account login, its umid, token, menus and drogue fields are
     * overwritten in place.
     */
    private UserTO user;
    /**
     * autoLogin and rememberAccount are only passed through to fragment.finishLogin.
     */
    private boolean autoLogin;
    private boolean rememberAccount;

    public SubAccountPage(LoginFragment2 fragment, View view) {
        super(fragment, view);
    }

    @Override
    protected void onInit() {
        this.titleText = (TextView) rootView.findViewById(R.id.dcn_sub_account_title);
        this.subAccountPager = (ViewPager) rootView.findViewById(R.id.dcn_sub_account_vp);
        this.pageIndicator = (IndexView) rootView.findViewById(R.id.dcn_index);
        this.loginButton = (Button) rootView.findViewById(R.id.dcn_sub_account_login);

        // Setting this listener on the fragment's help button replaces any listener set on it
        // earlier.
        fragment.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameCenterUtil.openFragmentUrl(context, "https://support.example/#/searchList?searchVal=小号", "");
            }
        });

        // Keeps up to five pages alive on each side of the current page, so short swipes do not
        // inflate items again.
        this.subAccountPager.setOffscreenPageLimit(5);

        // 设置两边显示部分item
        this.subAccountPager.setClipToPadding(false);
        // With clipToPadding turned off, the 30dp side padding leaves room for the edges of the
        // neighbouring pages to be drawn, and the 12dp page margin separates them.
        int padding = SdkUtils.dpToPx(context, 30.0F);
        this.subAccountPager.setPadding(padding, 0, padding, 0);
        int pageMargin = SdkUtils.dpToPx(context, 12.0F);
        this.subAccountPager.setPageMargin(pageMargin);

        this.subAccountPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with swipes; the indicator's size was set from the
                // account count in showSubAccounts.
                pageIndicator.setSelection(position);
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs in with whichever account is centred when the button is pressed.
                loginSubAccount(subAccountPager.getCurrentItem());
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        
        // Shows the title, the sub-account area and the help button, and hides the tab and bottom
        // bars of the fragment.
        fragment.titleLayout.setVisibility(View.VISIBLE);
        fragment.subAccountLayout.setVisibility(View.VISIBLE);
        fragment.helpButton.setVisibility(View.VISIBLE);

        fragment.tabBar.setBarVisibility(View.GONE);
        fragment.bottomBar.setBarVisibility(View.GONE);
    }
    
    @Override
    public boolean onBack() {
        // Returns to the page shown before this one, or to loginPage when the fragment has none,
        // and always reports the back press as handled.
        BaseFragmentPage previous = fragment.getPreviousPage();
        if (previous == null) {
            previous = fragment.loginPage;
        }
        
        fragment.switchPage(previous);
        
        return true;
    }

    private void loginSubAccount(int position) {
        // A missing list or a position past the end of the list ends the call without feedback;
        // for example, with 3 accounts, position 3 returns here.
        if (subAccounts == null || subAccounts.size() <= position) {
            return;
        }
        
        final SubAccountTO account = subAccounts.get(position);
        // The default account needs no request, so the bound user's existing token is used as it
        // is.
        if (account.isDefault()) {
            fragment.finishLogin(user, autoLogin, rememberAccount);
            return;
        }

        Response.Listener<SubAccountLoginTO> listener = new Response.Listener<SubAccountLoginTO>() {
            @Override
            public void onResponse(SubAccountLoginTO to) {
                if (to == null) {
                    showLoginError(null);
                    return;
                }
                
                // Any code other than 2000 counts as a failure and shows the server message.
                // showLoginError falls back to its fixed text when that message is null or empty.
                if (to.getCode() != 2000L) {
                    showLoginError(to.getMessage());
                    return;
                }
                
                // On success the bound UserTO is switched in place to the chosen sub-account: its
                // umid, the new access token and the menu and drogue fields from the reply replace
                // the main account's values before finishLogin.
                user.setUmid(account.getUmid());
                user.setToken(to.getAccessToken());
                user.setMenus(to.getMenus());
                user.setDrogue(to.getDrogue());
                user.setDrogueMenus(to.getDrogueMenus());

                fragment.finishLogin(user, autoLogin, rememberAccount);
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or parse error shows the fixed failure text.
                showLoginError("");
            }
        };
        
        // The URL carries the chosen sub-account's umid together with the main account's current
        // token.
        String url = ApiUrls.buildSubAccountTokenUrl(context, account.getUmid(), user.getToken());

        JsonRequest<SubAccountLoginTO> request = new JsonRequest<SubAccountLoginTO>(JsonRequest.Method.POST, 
                url, listener, errorListener, null, SubAccountLoginTO.class);
        RequestQueueHolder.addRequest(context, request);
    }

    private void showLoginError(String message) {
        if (TextUtils.isEmpty(message)) {
            message = "小号登录失败";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Can be called again for another user, and each call replaces the pager's adapter with a new
     * one.
     */
    public void bindUser(UserTO user, boolean autoLogin, boolean rememberAccount) {
        this.user = user;
        this.subAccounts = user.getSubAccounts();
        this.autoLogin = autoLogin;
        this.rememberAccount = rememberAccount;
        
        showSubAccounts();
    }

    private void showSubAccounts() {
        // The adapter treats a null list as zero pages, but the indicator line reads size()
        // directly, so bindUser expects a UserTO whose sub-account list is not null.
        subAccountPager.setAdapter(new SubAccountPagerAdapter(context, subAccounts));
        pageIndicator.setChildNum(subAccounts.size());
        // The title resource is formatted with the user name and then rendered as HTML, so markup
        // in the resource string takes effect.
        this.titleText.setText(Html.fromHtml(context.getString(R.string.dcn_sub_account_title, user.getUserName() + "")));
    }
    
    /**
     * Builds one card per sub-account. The view created in instantiateItem is itself returned as
     * the page key, which is why isViewFromObject compares by identity.
     */
    private static class SubAccountPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<SubAccountTO> accounts;

        public SubAccountPagerAdapter(Context context, List<SubAccountTO> accounts) {
            this.context = context;
            this.accounts = accounts;
            this.inflater = LayoutInflater.from(context);
        }
        
        @Override
        public float getPageWidth(int position) {
            // Each page fills the pager's width, so the neighbouring pages show only through the
            // padding set in onInit.
            return 1f;
        }

        @Override
        public int getCount() {
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = inflater.inflate(R.layout.dcn_sub_account_item, container, false);
            
            TextView name = (TextView) item.findViewById(R.id.dcn_sub_account_item_name);
            TextView defaultAccount = (TextView) item.findViewById(R.id.dcn_sub_account_item_default);
            TextView lastLogin = (TextView) item.findViewById(R.id.dcn_sub_account_item_last_login);
            TextView server = (TextView) item.findViewById(R.id.dcn_sub_account_item_server);
            TextView lastLoginTime = (TextView) item.findViewById(R.id.dcn_sub_account_item_last_login_time);
            
            SubAccountTO account = accounts.get(position);

            name.setText(account.getDisplayName());
            if (account.isDefault()) {
                defaultAccount.setVisibility(View.VISIBLE);
            } else {
                defaultAccount.setVisibility(View.GONE);
            }

            if (account.isRecentlyLoggedIn()) {
                lastLogin.setVisibility(View.VISIBLE);
            } else {
                lastLogin.setVisibility(View.GONE);
            }
            
            // The server text takes one of four forms: zone and role combined, a
            // no-server-and-role placeholder when both are empty, or whichever of zone or role is
            // present alone. For example, a zone with an empty role shows just the zone name.
            boolean existsZoneAndRole = !TextUtils.isEmpty(account.getZoneName());
            boolean existsRole = !TextUtils.isEmpty(account.getRoleName());
            if (existsZoneAndRole && existsRole) {
                server.setText(context.getString(R.string.dcn_sub_account_server_and_rolename, account.getZoneName(), account.getRoleName()));
            } else if (!existsZoneAndRole && !existsRole) {
                server.setText(context.getString(R.string.dcn_sub_account_no_server_and_role));
            } else if (existsZoneAndRole) {
                server.setText(account.getZoneName());
            } else {
                server.setText(account.getRoleName());
            }
            
            // An empty last-login time is shown as two dashes.
            if (TextUtils.isEmpty(account.getLastTime())) {
                lastLoginTime.setText("--");
            } else {
                lastLoginTime.setText(account.getLastTime());
            }
            // The item is added at index 0; the pager finds pages by the returned view, not by
            // their child order.
            container.addView(item, 0);
            return item;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

    }
}
