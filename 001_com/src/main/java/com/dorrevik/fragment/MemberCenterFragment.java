/*
 * Shows a full-screen account center where the stored user can bind a phone, WeChat or QQ
 * identity, submit real-name details, register as a guest or switch to another account. init reads
 * the saved UserTO and builds a grid of binding items; item clicks start auth helpers or dialogs,
 * and their results go through Volley requests to onBindResponse, which saves the user and
 * refreshes the grid. Switch and register requests go through loginSuccess, then real-name
 * dialogs, an anti-addiction check and a privacy reminder, and end by saving the user and calling
 * the static login listener after a 2 second delay. The userTO, list, adapter and isGuest fields
 * are shared by all these callbacks.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.BindInfo;
import com.dorrevik.LoginInfo;
import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.MemberCenterItemTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.ThirdBindInfoListTo;
import com.dorrevik.data.to.ThirdBindInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.adapter.MemberCenterRecyclerAdapter;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.helper.AntiAddictionHelper;
import com.dorrevik.fragment.helper.QQAuthHelper;
import com.dorrevik.fragment.helper.WeixinAuthHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.plugin.EventLoggerPluginManager;
import com.dorrevik.service.PollingService;
import com.dorrevik.skin.SkinResFileUtil;
import com.dorrevik.util.AccountUmid;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.PollingUtils;
import com.dorrevik.util.RetentionUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.pulltorefresh.internal.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MemberCenterFragment extends BaseFragment implements View.OnClickListener,
                                                                    BindPhoneDialog.PhoneBindOrLoginListener, SwitchAccountDialog.SwitchAccountDialogCloseListener {
    /**
     * Read only by the expand-switch-options click: 1 shows the register button only when the user
     * has bindings, 2 always shows it, and any other value leaves its visibility as it is.
     */
    public static int fastRegisteType;

    /**
     * Shows this fragment through BaseFragment.show, with no extra arguments.
     */
    public static void open(Activity activity) {
        BaseFragment.show(activity, MemberCenterFragment.class, null, null);
    }

    private View mContentView;
    private TextView registerTv;
    private TextView midTv;
    private TextView guestTv;
    private ImageView back;
    private RecyclerView recyclerView;
    private ImageView avatar;
    private ImageView wechat;
    private ImageView phone;
    private ImageView qqLogin;
    private LinearLayout showOtherSwitchType;
    private LinearLayout switchLayout;
    private MemberCenterRecyclerAdapter adapter;

    private WeixinAuthHelper weixinAuthHelper;
    private QQAuthHelper qqAuthHelper;
    private List<MemberCenterItemTO> list;
    private GridSpaceItemDecoration itemDecoration;
    private UserTO userTO;
    /**
     * True while the user has no third-party bindings. It is set in addItem and cleared in
     * onBindResponse, and it decides whether a switch button opens SwitchAccountDialog first or
     * starts the login at once. It starts true, so a missing stored user counts as a guest.
     */
    private boolean isGuest = true;


    public MemberCenterFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Type codes of the grid items, used by the adapter click callback and by getItemByType. They
     * are not the bind types of ThirdBindInfoTo (1 phone, 2 WeChat, 3 QQ): the QQ item is 5 here
     * but its bind entry has type 3.
     */
    private static final int ITEM_BIND_PHONE = 1;
    private static final int ITEM_BIND_WECHAT = 2;
    private static final int ITEM_REAL_NAME = 3;
    private static final int ITEM_BIND_SINA = 4;
    private static final int ITEM_BIND_QQ = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The content view is inflated only once and reused when the view is created again, so its
        // widgets keep their instances.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_member_center_layout, container, false);
        }
        // A reused view may still hang on its old parent; a View can have only one parent, and
        // returning it while attached would make the new container throw IllegalStateException
        // when adding it.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        // init runs on every onCreateView, so the helpers, the stored user and the item list are
        // rebuilt each time the view is created.
        init();
        return mContentView;
    }

    private void init() {
        weixinAuthHelper = new WeixinAuthHelper(getActivity());
        // May be null when no user is saved; addItem checks for this, but the click handlers call
        // userTO directly.
        userTO = Util.getUserTO(mContext);
        registerTv = (TextView) mContentView.findViewById(R.id.dcn_membercenter_register);
        midTv = (TextView) mContentView.findViewById(R.id.dcn_membercenter_uid);
        guestTv = (TextView) mContentView.findViewById(R.id.dcn_membercenter_guest);
        back = (ImageView) mContentView.findViewById(R.id.dcn_membercenter_back);
        recyclerView = (RecyclerView) mContentView.findViewById(R.id.dcn_membercenter_list);
        phone = (ImageView) mContentView.findViewById(R.id.dcn_membercenter_switch_phone);
        avatar = (ImageView) mContentView.findViewById(R.id.dcn_membercenter_avatar);
        wechat = (ImageView) mContentView.findViewById(R.id.dcn_membercenter_switch_wechat);
        showOtherSwitchType = (LinearLayout) mContentView.findViewById(R.id.dcn_show_other_switch_type);
        switchLayout = (LinearLayout) mContentView.findViewById(R.id.dcn_membercenter_switch_layout);
        back.setOnClickListener(this);
        phone.setOnClickListener(this);
        wechat.setOnClickListener(this);
        showOtherSwitchType.setOnClickListener(this);

        registerTv.setOnClickListener(this);
        ViewCompat.setBackground(registerTv, SkinResFileUtil.dcn_show_other_switch_type_shape());
        // addItem fills midTv and guestTv and calls resetLayout, which needs avatar and
        // recyclerView, so all these must be found before this call.
        addItem();//绑定选项


        // Created after addItem; this is fine because the QQ item callback only reaches
        // qqAuthHelper when the user clicks.
        qqAuthHelper = new QQAuthHelper(getActivity());
        qqLogin = (ImageView) mContentView.findViewById(R.id.dcn_membercenter_switch_qq);
        qqLogin.setOnClickListener(this);
    }

    /**
     * 绑定信息选项
     */
    private void addItem() {
        MemberCenterItemTO item = new MemberCenterItemTO();
        item.setType(ITEM_BIND_PHONE);
        item.setDesc("绑定手机号");
        item.setDrawableRes(R.drawable.dcn_membercenter_phone);
        MemberCenterItemTO wechatItem = new MemberCenterItemTO();
        wechatItem.setType(ITEM_BIND_WECHAT);
        wechatItem.setDesc("绑定微信");
        wechatItem.setDrawableRes(R.drawable.dcn_membercenter_wechat);
        MemberCenterItemTO qqItem = new MemberCenterItemTO();
        qqItem.setType(ITEM_BIND_QQ);
        qqItem.setDesc("绑定QQ");
        qqItem.setDrawableRes(R.drawable.dcn_membercenter_qq);
        MemberCenterItemTO realNameItem = new MemberCenterItemTO();
        realNameItem.setType(ITEM_REAL_NAME);
        realNameItem.setDesc("提交实名认证");
        realNameItem.setDrawableRes(R.drawable.dcn_membercenter_realname);

        // The real-name item is shown unless the server sets both its real-name setting and its
        // payment real-name setting to 3.
        boolean add_realname_item = true;

        if (userTO != null) {
            midTv.setText("MID：" + userTO.getMid());
            // A null or empty bind list makes the user a guest and shows the guest label; any bind
            // entry hides it.
            if (userTO.getThirdBindInfo() == null || userTO.getThirdBindInfo().size() == 0) {
                isGuest = true;
                guestTv.setVisibility(View.VISIBLE);
            } else {
                isGuest = false;
                guestTv.setVisibility(View.GONE);
            }
            RealInfoTo realInfo = userTO.getRealInfo();
            if (realInfo != null) {
                // Status 1 means verification is done: the item is drawn complete and shows the
                // stored real name instead of the prompt.
                if (realInfo.getReal_result_status() == 1) {
                    realNameItem.setComplete(true);
                    realNameItem.setDesc(realInfo.getReal_name());
                }
                //两项实名设置状态均为3时不显示实名认证选项
                if (realInfo.getReal_setting_status() == 3 && realInfo.getPay_real_setting_status() == 3) {
                    add_realname_item = false;

                }
            }
        }

        // The grid shows items in this order: phone, WeChat, QQ, then real name when it is kept.
        list = new ArrayList<>();
        list.add(item);
        list.add(wechatItem);
        list.add(qqItem);
       if(add_realname_item) list.add(realNameItem);

        adapter = new MemberCenterRecyclerAdapter(mContext, list);
        adapter.setMemberCenterItemClickListener(new MemberCenterRecyclerAdapter.MemberCenterItemClickListener() {
            @Override
            public void itemClick(int type) {
                switch (type) {
                    case ITEM_BIND_PHONE:
                        // Each case first checks the matching bind type (1 phone, 2 WeChat, 3 QQ),
                        // so clicking an item that is already bound does nothing. Phone binding
                        // runs in dialog mode 1 and reports back through onPhoneBind.
                        if (!isBind(userTO.getThirdBindInfo(), 1)) {
                            BindPhoneDialog.showBindPhoneDialog(MemberCenterFragment.this.getActivity(), 1, MemberCenterFragment.this);
                        }
                        break;
                    case ITEM_BIND_WECHAT:
                        if (!isBind(userTO.getThirdBindInfo(), 2)) {
                            weixinAuthHelper.login(new WeixinAuthHelper.WeiXinAuthCallback() {
                                @Override
                                public void onAutResult(int error_code, String code) {
                                    Log.e("membercenter", "result ：" + error_code);

                                    // Binding starts only on error code 0 with a non-empty auth
                                    // code; any other result is only logged.
                                    if (error_code == 0 && !TextUtils.isEmpty(code)) {
                                        bindWechat(code);
                                    }
                                }
                            });
                        }
                        break;
                    case ITEM_REAL_NAME:
                        if (!isRealName(userTO.getRealInfo())) {
                            RealNameDialog.showRealNameDialog(MemberCenterFragment.this.getActivity(), userTO, 2, new RealNameDialog.RealNameResultCallback() {
                                @Override
                                public void onRealNameResult(int status, RealInfoTo to) {
                                    // Only status 2000 counts as success. The item is then masked
                                    // and filled, and the result is passed to AntiAddictionHelper.
                                    if (status == 2000) {
                                        updateRealName();
                                        AntiAddictionHelper.cpCommitRealName(getActivity(), to, null);
                                    }
                                }
                            });

                        }
                        break;
                    case ITEM_BIND_QQ:
                        if (!isBind(userTO.getThirdBindInfo(), 3)) {
                            qqAuthHelper.login(new QQAuthHelper.QQAuthCallback() {
                                @Override
                                public void onAuthResult(int result, String msg, String openId, String accessToken, String expiresIn, JSONObject jsonObject) {
                                    // Result 0 is success. The nickname and avatar come from the
                                    // returned JSON, using figureurl_qq_1 when figureurl_qq_2 is
                                    // empty; with no JSON both are sent as empty strings.
                                    if (result == 0) {
                                        String nickname = "";
                                        String figureUrl = "";
                                        if (jsonObject != null) {
                                            nickname = jsonObject.optString("nickname");
                                            figureUrl = jsonObject.optString("figureurl_qq_2");
                                            if (TextUtils.isEmpty(figureUrl)) {
                                                figureUrl = jsonObject.optString("figureurl_qq_1");
                                            }
                                        }
                                        bindQQ(openId, accessToken, expiresIn, nickname, figureUrl);
                                    }
                                }
                            });

                        }
                        break;
                }

            }
        });
        // Sets the layout manager and spacing before the adapter is attached.
        resetLayout();
        recyclerView.setAdapter(adapter);
        // Marks bound items complete and puts the phone number or nickname in their text.
        if (userTO != null) {
            updateAdapterBindStatus(userTO.getThirdBindInfo());
        }
    }


    /**
     * Returns true as soon as any entry has the given type; a null or empty list means not bound.
     */
    private boolean isBind(List<ThirdBindInfoTo> bindInfoList, int type) {
        if (bindInfoList == null || bindInfoList.size() == 0) {
            return false;
        }
        boolean isBind = false;
        for (ThirdBindInfoTo to : bindInfoList) {
            if (to.getType() == type) {
                isBind = true;
                break;
            }
        }
        return isBind;
    }

    /**
     * 判断是否实名
     */
    private boolean isRealName(RealInfoTo realInfo) {
        // A missing RealInfoTo counts as not verified; otherwise only result status 1 counts as
        // verified.
        if (realInfo == null) {
            return false;
        }
        return realInfo.getReal_result_status() == 1 ? true : false;
    }

    /**
     * Sizes the grid and margins for the current orientation. Portrait uses 3 columns, a 100dp
     * avatar top margin and 27dp above and below the list box. Any other orientation uses 5
     * columns, 16dp and 19dp. Called from addItem and again on every configuration change.
     */
    private void resetLayout() {
        Configuration configuration = mContext.getResources().getConfiguration();
        int spanCount = 3;
        GridLayoutManager manager;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        RelativeLayout.LayoutParams outLayoutParam = (RelativeLayout.LayoutParams) ((View) recyclerView.getParent()).getLayoutParams();

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 3;
            manager = new GridLayoutManager(mContext, spanCount);
            layoutParams.topMargin = Util.dip2px(mContext, 100);
            outLayoutParam.topMargin = Util.dip2px(mContext, 27);
            outLayoutParam.bottomMargin = outLayoutParam.topMargin;
        } else {
            spanCount = 5;
            manager = new GridLayoutManager(mContext, spanCount);
            layoutParams.topMargin = Util.dip2px(mContext, 16);
            outLayoutParam.topMargin = Util.dip2px(mContext, 19);
            outLayoutParam.bottomMargin = outLayoutParam.topMargin;
        }
        avatar.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(manager);
        int space = Util.dip2px(mContext, 16);
        // The spacing decoration is added only once; later calls only update its column count, so
        // rotating does not stack more decorations.
        if (itemDecoration == null) {
            itemDecoration = new GridSpaceItemDecoration(space, spanCount);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            itemDecoration.setSpanCount(spanCount);
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the fragment and register creates a guest account. The three switch buttons
        // send guests to SwitchAccountDialog (types 1 phone, 3 QQ, 2 WeChat), which comes back
        // through doSwitchAccount; for bound users they start phone login (dialog mode 2), QQ
        // login or WeChat login at once.
        switch (v.getId()) {
            case R.id.dcn_membercenter_back:
                finish();
                break;
            case R.id.dcn_membercenter_register:
                register();
                break;
            case R.id.dcn_membercenter_switch_phone:
                if (isGuest) {
                    SwitchAccountDialog.showSwitchAccountDialog(getActivity(), 1, this);
                } else {
                    BindPhoneDialog.showBindPhoneDialog(this.getActivity(), 2, this);
                }
                break;
            case R.id.dcn_membercenter_switch_qq:
                if (isGuest) {
                    SwitchAccountDialog.showSwitchAccountDialog(getActivity(), 3, this);
                } else {
                    qqLogin();
                }
                break;
            case R.id.dcn_membercenter_switch_wechat:
                if (isGuest) {
                    SwitchAccountDialog.showSwitchAccountDialog(getActivity(), 2, this);
                } else {
                    wechatLogin();
                }
                break;
            case R.id.dcn_show_other_switch_type:
                // Expanding swaps the expand button for the row of switch buttons; after that,
                // fastRegisteType decides whether the register button is shown.
                showOtherSwitchType.setVisibility(View.GONE);
                switchLayout.setVisibility(View.VISIBLE);

                if (fastRegisteType == 1) {
                    // In mode 1 the register button shows only for a user who already has
                    // bindings, so a guest is not offered a second guest account. This line needs
                    // a stored user.
                    if (userTO.getThirdBindInfo() == null || userTO.getThirdBindInfo().size() == 0) {
                        registerTv.setVisibility(View.GONE);
                    } else {
                        registerTv.setVisibility(View.VISIBLE);
                    }
                }
                else if (fastRegisteType == 2) {
                    registerTv.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * qq登录
     */
    private void qqLogin() {
        qqAuthHelper.login(new QQAuthHelper.QQAuthCallback() {
            @Override
            public void onAuthResult(int result, String msg, String openId, String accessToken, String expiresIn, JSONObject jsonObject) {
                if (result == 0) {
                    String nickname = "";
                    String figureUrl = "";
                    if (jsonObject != null) {
                        nickname = jsonObject.optString("nickname");
                        figureUrl = jsonObject.optString("figureurl_qq_2");
                        if (TextUtils.isEmpty(figureUrl)) {
                            figureUrl = jsonObject.optString("figureurl_qq_1");
                        }
                    }
                    switchQQLogin(openId, accessToken, expiresIn, nickname, figureUrl);
                }
            }
        });
    }

    /**
     * 微信登录
     */
    private void wechatLogin() {
        weixinAuthHelper.login(new WeixinAuthHelper.WeiXinAuthCallback() {
            @Override
            public void onAutResult(int error_code, String code) {
                Log.e("membercenter", "result ：" + error_code);

                if (error_code == 0 && !TextUtils.isEmpty(code)) {
                    switchWechatLogin(code);
                }
            }
        });
    }


    /**
     * Requests a new guest account. It stops early without a context, and shows a toast with no
     * request when there is no network. A response goes through loginSuccess tagged "guest"; a
     * network error only shows a toast and does not call the login listener.
     */
    private void register() {
        if (mContext == null) {
            return;
        }
        if (!Util.checkNet(mContext)) {
            Toast.makeText(mContext, "无网络...", Toast.LENGTH_SHORT).show();
            return;
        }
        showWaitProgress("注册中", null, false);
        String url = UriHelper.loginByMaiLiang(mContext, "", 1);
        GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, url,
                new Response.Listener<UserTO>() {
                    @Override
                    public void onResponse(final UserTO response) {
                        dismissProgress();
                        // The request may finish after the fragment has detached and cleared its
                        // context, so the response is dropped then.
                        if (mContext == null) {
                            return;
                        }
                        loginSuccess(response, "guest");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                Toast.makeText(mContext, "很抱歉，注册失败…", Toast.LENGTH_SHORT).show();
            }
        }, null, UserTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * For each bind entry of type 1, 2 or 3, marks the matching item complete and shows the phone
     * number or nickname; other types are skipped. It never clears the complete flag, and a null
     * or empty list returns without refreshing the grid.
     */
    private void updateAdapterBindStatus(List<ThirdBindInfoTo> bindInfoList) {
        if (bindInfoList == null || bindInfoList.isEmpty()) {
            return;
        }
        for (ThirdBindInfoTo to : bindInfoList) {
            int bindType = to.getType();
            switch (bindType) {
                case 1:
                    MemberCenterItemTO itemTO = getItemByType(ITEM_BIND_PHONE);
                    itemTO.setComplete(true);
                    itemTO.setDesc(to.getPhone());
                    break;
                case 2:
                    itemTO = getItemByType(ITEM_BIND_WECHAT);
                    itemTO.setComplete(true);
                    itemTO.setDesc(to.getNick_name());
                    break;
                case 3:
                    itemTO = getItemByType(ITEM_BIND_QQ);
                    itemTO.setComplete(true);
                    itemTO.setDesc(to.getNick_name());
                    break;
            }
        }
        // The same list object is passed back and the whole grid is redrawn, since several items
        // may have changed.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first item with the given type, or null when there is none. For ITEM_REAL_NAME
     * this happens when addItem left that item out.
     */
    private MemberCenterItemTO getItemByType(int type) {
        MemberCenterItemTO itemTo = null;
        for (MemberCenterItemTO item : list) {
            if (item.getType() == type) {
                itemTo = item;
                break;
            }
        }
        return itemTo;
    }

    /**
     * Handles every bind result. A null result or a code other than 2000 shows the server message,
     * or a default when it is empty, and reports onBindFailure(bindType, 2001, message). On
     * success the server list replaces the user's bindings, the user is saved to the database and
     * through Util, the guest state is cleared, the bind listener gets a LoginInfo, and the grid
     * is refreshed. The bindType values used are 0 phone, 1 WeChat, 2 QQ.
     */
    private void onBindResponse(int bindType, String successMsg, ThirdBindInfoListTo result) {
        if (result == null || result.getMsgCode() != 2000) {
            String errorMsg = result == null ? null : result.getMsgDesc();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "绑定失败";
            }
            Util.showToast(mContext, errorMsg);
            if (ConstantsListener.sBindCallback != null) {
                ConstantsListener.sBindCallback.onBindFailure(bindType, 2001, errorMsg);
            }
            return;
        }
        Util.showToast(mContext, successMsg);
        // The server's list replaces the local bindings completely instead of being merged with
        // them.
        userTO.setThirdBindInfo(result.getThirdBindInfoList());
        DatabaseUtil.getInstance(mContext).saveUser(userTO);
        Util.saveUser(mContext, userTO);
        isGuest = false;
        guestTv.setVisibility(View.GONE);
        if (ConstantsListener.sBindCallback != null) {
            LoginInfo loginInfo = new LoginInfo(AccountUmid.getUmid(userTO), "", "", userTO.getAccessToken(), userTO.getCheckTokenUrl());
            List<BindInfo> bindInfoList = new ArrayList<BindInfo>();
            for (ThirdBindInfoTo to : result.getThirdBindInfoList()) {
                BindInfo info = new BindInfo();
                // Bind types 1, 2 and 3 become platforms 0, 1 and 2; an entry of any other type is
                // still added, with no platform or username set.
                if (to.getType() == 1) {
                    info.setPlatform(0);
                    info.setUsername(to.getPhone());
                } else if (to.getType() == 2) {
                    info.setUsername(to.getNick_name());
                    info.setPlatform(1);
                } else if (to.getType() == 3) {
                    info.setPlatform(2);
                    info.setUsername(to.getNick_name());
                }
                bindInfoList.add(info);
            }
            loginInfo.setBindInfoList(bindInfoList);
            // The first argument is always 1, whichever platform was just bound.
            ConstantsListener.sBindCallback.onBindSuccess(1, loginInfo);
        }

        updateAdapterBindStatus(result.getThirdBindInfoList());
    }

    /**
     * Binds a WeChat auth code to the current user's access token. A success goes to
     * onBindResponse with bind type 1; a network error shows a toast and reports onBindFailure(1,
     * 2001, ...).
     */
    private void bindWechat(String code) {
        showWaitProgress("正在绑定", null, false);
        String url = UriHelper.bindWechatByMaiLiang(mContext, userTO.getAccessToken(), code);
        GsonRequest<ThirdBindInfoListTo> request = new GsonRequest<ThirdBindInfoListTo>(GsonRequest.Method.POST, url,
                new Response.Listener<ThirdBindInfoListTo>() {
                    @Override
                    public void onResponse(final ThirdBindInfoListTo result) {
                        dismissProgress();
                        onBindResponse(1, "微信绑定成功", result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.showToast(mContext, "绑定失败");
                dismissProgress();
                if (ConstantsListener.sBindCallback != null) {
                    ConstantsListener.sBindCallback.onBindFailure(1, 2001, "绑定错误");
                }
            }
        }, null, ThirdBindInfoListTo.class);
        RequestManager.startRequest(mContext, request);
    }


    /**
     * Sends the QQ token data and profile together with the current user's access token. Results
     * are reported with bind type 2, in the same way as WeChat binding.
     */
    private void bindQQ(String openId, String accessToken, String expiresIn, String nickname, String figureUrl) {
        showWaitProgress("正在绑定", null, false);
        String url = UriHelper.getMaiLiangQQBindUrl(mContext, userTO.getAccessToken(), openId, accessToken, expiresIn, nickname, figureUrl);
        GsonRequest<ThirdBindInfoListTo> request = new GsonRequest<ThirdBindInfoListTo>(GsonRequest.Method.POST, url,
                new Response.Listener<ThirdBindInfoListTo>() {
                    @Override
                    public void onResponse(final ThirdBindInfoListTo result) {
                        dismissProgress();
                        onBindResponse(2, "QQ绑定成功", result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.showToast(mContext, "绑定失败");
                dismissProgress();
                if (ConstantsListener.sBindCallback != null) {
                    ConstantsListener.sBindCallback.onBindFailure(2, 2001, "绑定错误");
                }
            }
        }, null, ThirdBindInfoListTo.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * Logs in as the QQ account, without the current user's token. On a network error it calls the
     * login listener with 2001 and the error message, or an empty string when there is no error
     * object.
     */
    private void switchQQLogin(String openId, String accessToken, String expiresIn, String nickname, String figureUrl) {
        showWaitProgress("正在切换", null, false);
        String url = UriHelper.getMaiLiangQQLoginUrl(mContext, openId, accessToken, expiresIn, nickname, figureUrl);
        GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, url,
                new Response.Listener<UserTO>() {
                    @Override
                    public void onResponse(final UserTO response) {
                        dismissProgress();
                        if (mContext == null) {
                            return;
                        }
                        loginSuccess(response, "qq");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                Util.showToast(mContext, "很抱歉，登录失败…");
                if (ConstantsListener.sLoginListener != null) {
                    String msg = error != null ? error.getMessage() : "";
                    ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(msg));
                }
            }
        }, null, UserTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * Logs in with a WeChat auth code; its result and error handling match switchQQLogin, tagged
     * "wechat".
     */
    private void switchWechatLogin(String code) {
        showWaitProgress("正在切换", null, false);
        String url = UriHelper.switchWechatLoginByMaiLiang(mContext, code);
        GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, url,
                new Response.Listener<UserTO>() {
                    @Override
                    public void onResponse(final UserTO response) {
                        dismissProgress();
                        if (mContext == null) {
                            return;
                        }
                        loginSuccess(response, "wechat");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                Util.showToast(mContext, "很抱歉，登录失败…");
                if (ConstantsListener.sLoginListener != null) {
                    String msg = error != null ? error.getMessage() : "";
                    ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(msg));
                }
            }
        }, null, UserTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * A null response or a code other than 2000 fails with the server message, a resource string,
     * or "unknown error" for the listener. On success a register event is logged when
     * firstLoginGame is 1, otherwise a login event. Then real-name checks run: with result status
     * 0 and setting 1, dialog mode 1 must return 2000 or the login fails. With setting 2, dialog
     * mode 2 continues whatever it returns. Any other case, for example result status 1, goes
     * straight to the anti-addiction step.
     */
    private void loginSuccess(final UserTO response, final String loginTo) {
        if (response == null || response.getMsgCode() != 2000) {
            if (response != null && !TextUtils.isEmpty(response.getMsgDesc())) {
                Util.showToast(mContext, response.getMsgDesc());
            } else {
                Util.showToast(mContext, mContext.getResources().getString(R.string.dcn_login_failed));
            }
            if (ConstantsListener.sLoginListener != null) {
                String msg = response != null ? response.getMsgDesc() : "未知错误";
                ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(msg));
            }
            return;
        }


        if (response.getFirstLoginGame() == 1)
            EventLoggerPluginManager.getInstance().logRegisterEvent(loginTo);
        else
            EventLoggerPluginManager.getInstance().logLoginEvent(loginTo);
        RetentionUtil.logLogin(getActivity(), response);
        RealInfoTo realInfo = response.getRealInfo();
        if (realInfo != null) {
            if (realInfo.getReal_result_status() == 0
                    && realInfo.getReal_setting_status() == 1) {
                RealNameDialog.showRealNameDialog(getActivity(), response, 1, new RealNameDialog.RealNameResultCallback() {
                    @Override
                    public void onRealNameResult(int status, RealInfoTo to) {
                        if (status != 2000) {
                            if (ConstantsListener.sLoginListener != null) {
                                ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo("未实名认证"));
                            }
                        } else {
                            onLoginSuccessAfterRealNameVerified(response);
                        }
                    }
                });
            } else if (realInfo.getReal_result_status() == 0
                    && realInfo.getReal_setting_status() == 2) {
                RealNameDialog.showRealNameDialog(getActivity(), response, 2, new RealNameDialog.RealNameResultCallback() {
                    @Override
                    public void onRealNameResult(int status, RealInfoTo to) {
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
     * Login goes on only when the anti-addiction check returns 2000; any other status sends 2001
     * with the check's message to the login listener.
     */
    private void onLoginSuccessAfterRealNameVerified(final UserTO response) {
        AntiAddictionHelper.checkLogin(getActivity(), response, new AntiAddictionHelper.CheckLoginListener() {
            @Override
            public void onCheckLogin(int status, String msg) {
                if (status == 2000) {
                    //通过防沉迷逻辑检验
                    onAntiAddictionPassed(response);
                } else {
                    //回调未防沉迷
                    if (ConstantsListener.sLoginListener != null) {
                        ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(msg));
                    }
                }
            }
        });
    }


    /**
     * Reads whether privacy terms were already accepted for this MID. A stored 1 marks the
     * response as accepted, and any other value marks it as not accepted.
     */
    private void onAntiAddictionPassed(final UserTO response) {
        int isShow = DatabaseUtil
                .getInstance(getActivity())
                .getShowPrivacyByMid(String.valueOf(response.getMid()));
        Log.e("memberCenter", "isShow：" + isShow + ", isOPenPrivacy=" + LoginMaiLiang.isOpenPrivacy);
        if (isShow == 1) {
            response.setShowPrivacy(1);
        } else {
            response.setShowPrivacy(0);
        }
        // Final login steps: stamps the login time, saves the user to the database and through
        // Util, sets the shared logged-in flag, starts polling, starts the online log and closes
        // this fragment. The login listener is called 2000 ms later on a Handler tied to the
        // calling thread's Looper, after the fragment has closed.
        final Runnable loginSuccess = new Runnable() {
            @Override
            public void run() {
                response.setLastLoginTime(System.currentTimeMillis());
                DatabaseUtil.getInstance(mContext).saveUser(response);
                LoginFragment2.sIsLogined = true;
                Util.saveUser(mContext, response);
                // The stored interval defaults to 30 and is multiplied by 60 before it goes to the
                // polling service, so the default becomes 1800.
                int time = Util.getFromSharedPreferences("dj_key_fqcy_msg", getActivity(), 30);
                PollingUtils.startPollingService(getActivity(), time * 60, PollingService.class,
                        "action.dorrevik.polling.service");
                StatUtil.startOnlineLog(getActivity());
                MemberCenterFragment.this.finish();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantsListener.sLoginListener != null) {
                            //登录结果回调
                            InnerLoginInfo loginInfo = new InnerLoginInfo(AccountUmid.getUmid(response),
                                    "", "", response.getAccessToken(), response.getCheckTokenUrl(), response.getThirdBindInfo());
                            ConstantsListener.sLoginListener.callback(2000, loginInfo);
                        }
                    }
                }, 2000);
            }
        };

        // The reminder is shown only when the terms were not accepted and the privacy switch is
        // on. Status 200 accepts and finishes the login; any other status reports 2001 and closes
        // the fragment, so nothing is saved.
        if (isShow == 0 && LoginMaiLiang.isOpenPrivacy) {
            ReminderDialog.showReminderDialog(getActivity(), response, new ReminderDialog.ReminderDialogCallback() {
                @Override
                public void onResult(int status) {
                    if (status == 200) {
                        response.setShowPrivacy(1);
                        loginSuccess.run();
                    } else {
                        /**
                         * 登录失败
                         */
                        if (ConstantsListener.sLoginListener != null) {
                            ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo("拒绝《用户服务协议》和《隐私政策》"));
                        }
                        finish();
                    }
                }
            });
        } else {
            loginSuccess.run();
        }
    }


    @Override
    public void onPhoneBind(ThirdBindInfoListTo result) {
        onBindResponse(0, "手机号绑定成功", result);
    }


    /**
     * Marks the real-name item complete and masks the name from the user's RealInfoTo: a
     * two-character name keeps its first character followed by one asterisk, and any other length
     * keeps it followed by two, so a four-character name also shows as first character plus two
     * asterisks.
     */
    private void updateRealName() {
        MemberCenterItemTO item = getItemByType(ITEM_REAL_NAME);
        item.setComplete(true);
        String realName = userTO.getRealInfo().getReal_name();
        String firstChar = realName.substring(0, 1);
        String name;
        if (realName.length() == 2) {
            name = firstChar + "*";
        } else {
            name = firstChar + "**";
        }
        item.setDesc(name);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPhoneLogin(final UserTO user) {
        finish();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //登录结果回调
                if (ConstantsListener.sLoginListener != null) {
                    InnerLoginInfo loginInfo =
                            new InnerLoginInfo(AccountUmid.getUmid(user),
                                    "", "", user.getAccessToken(), user.getCheckTokenUrl(), user.getThirdBindInfo());
                    ConstantsListener.sLoginListener.callback(2000, loginInfo);
                }
            }
        }, 2000);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        weixinAuthHelper.destroy();
        qqAuthHelper.destroy();
    }

    /**
     * Adds the vertical spacing for the grid: every item below the first row gets a top offset,
     * with no side gaps. With 3 columns, positions 0 to 2 get nothing and position 3 gets the 16dp
     * space.
     */
    private static class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private int spanCount;

        public GridSpaceItemDecoration(int space, int spanCount) {
            this.space = space;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // A view with no adapter position gives -1, which is below spanCount, so it also gets
            // no offset.
            if (position < spanCount) {
                return;
            }
            outRect.top = space;
        }

        /**
         * Called by resetLayout after rotation so the first-row rule follows the new column count.
         */
        public void setSpanCount(int spanCount) {
            this.spanCount = spanCount;
        }
    }

    @Override
    public void doSwitchAccount(int type) {
        if (type == 1) {
            BindPhoneDialog.showBindPhoneDialog(MemberCenterFragment.this.getActivity(), 2, MemberCenterFragment.this);
        } else if (type == 2) {
            wechatLogin();
        } else if (type == 3) {
            qqLogin();
        }
    }
}
