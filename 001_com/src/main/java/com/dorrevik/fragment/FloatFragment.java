/*
 * Builds the floating panel, shown as a dialog fragment, and runs what happens inside it. The
 * panel has a left column of tabs made from menu entries, a content area that holds one page
 * fragment at a time, and an optional ad image. Menu entries come from the logged-in user's data
 * or from a fallback list. Tapping a tab swaps the content through the support-library or the
 * platform child fragment manager, whichever isSupportV4 selects. Tab switches reset a page stack
 * held in contentFragmentList and curentFragment, addFragment pushes pages onto it, and
 * goBackFragment pops them. Static helpers open the panel from any Context and reuse one cached
 * instance, and setRetainInstance keeps that instance's view and stack when the activity is
 * re-created.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.base.AndroidAppDialogFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.fragment.helper.MessageHelper;
import com.dorrevik.fragment.msgv2.MessageCenterFragment2;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.IntentBuilder;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.LotteryUtil;
import com.dorrevik.util.ResourceUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 浮窗界面
 */
public class FloatFragment extends BaseFragment {

    /**
     * One panel instance kept across openings. openFloatFragment reuses it while its fragment
     * flavor (support v4 or platform) matches the host activity and replaces it otherwise;
     * clearFloatFragment finishes it and sets it to null.
     */
    private static FloatFragment sCacheInstance;

    /**
     * Widths in dp, converted with Util.dip2px before use. FLOAT_CONTENT_WIDTH is the landscape
     * content width, TAB_WIDTH is the tab column that portrait subtracts, and AD_WIDTH is the
     * fixed width of the ad image.
     */
    public static final int FLOAT_CONTENT_WIDTH = 360;
    public static final int TAB_WIDTH = 40;
    public static final int AD_WIDTH = 40;
    //TabItem的IDStart
    private final int TAB_ITEM_ID_START = 1000;
    /**
     * View id bases. Each tab root gets TAB_ITEM_ID_START plus its menu index and its icon gets
     * this base plus the index, so the account tab (index -1) uses 999 and 1999 and list tab 2
     * uses 1002 and 2002; setTabSelect finds tabs again by these ids.
     */
    private final int TAB_ITEM_IMAGE_ID_START = 2000;
    /**
     * Given to the inner icon-and-title layout of every tab. It only serves as the ALIGN_RIGHT
     * anchor for the message dot, and RelativeLayout resolves that rule among its own children
     * only.
     */
    private final int TAB_ITEM_LINEARLAYOUT_ID = 3000;
    //点击后webview变大

    private boolean isScaleBig = false;
    //点击前webviewFragment的方向，用于改为竖屏后再改回来
    private int scaleOrientation = 3;

    //浮窗类型：WebView，VIP中心
    public static final int FLOAT_TYPE_WEBVIEW = 0;
    /**
     * Type codes matched against DrogueMenuTo.getType() and the type passed to addFragment. The
     * content setters also branch on the raw codes 1 and 3 (FloatContentFragment), 2
     * (AreaFragment) and 10 (WelFareFragment or a web page). The 1000-range codes have their own
     * cases only in addFragment.
     */
    public static final int FLOAT_TYPE_VIP = 100;
    public static final int FLOAT_TYPE_MESSAGE_CENTER = 6;
    private static final int FLOAT_TYPE_GIFT = 7;
    public static final int FLOAT_TYPE_CUSTOM_SERVICE = 8;
    public static final int FLOAT_TYPE_WALLET = 11;
    public static final int FLOAT_TYPE_TASK = 12;
    public static final int FLOAT_TYPE_VOUCHER = 13;
    public static final int FLOAT_TYPE_MESSAGE_CONTENT = 1000;
    public static final int FLOAT_TYPE_MESSAGE_CHAT = 1001;
    public static final int FLOAT_TYPE_MESSAGE_SETTING = 1002;

    //当前Fragment和历史界面
    private BaseFragment curentFragment;
    /**
     * Page stack of the content area; after setCurrentFragment its last entry is curentFragment.
     * Tab switches clear it to one page, addFragment appends, goBackFragment pops one and
     * goBackTopFragment keeps only the first. onCreateView re-attaches its entries when the kept
     * view is returned again.
     */
    private ArrayList<BaseFragment> contentFragmentList = new ArrayList<BaseFragment>();
    /**
     * The message-center and customer-service pages are cached so repeat tab taps show the
     * existing instance instead of building a new one; addFragment's message-center case replaces
     * the cached message center.
     */
    private MessageCenterFragment2 messageCenterFragment2;
    private CustomServiceFragment customServiceFragment;
    /**
     * Red dot on the account tab. createTabItem creates it only for a type-1 menu while the user
     * is logged in, and checkHasNewMsg does nothing while it is null.
     */
    private ImageView msgHintView = null; // 新消息提示view
    /**
     * Tab opened first: a list index, or -1 for the account center when that menu is the default.
     * initTab overwrites it with any list menu whose isDefault is 1, and initTab runs before
     * setupViews reads it, so such a list menu wins over an account default.
     */
    private int startIndex = 0;
    /**
     * Bound to the main looper in onCreateView. Used for the delayed badge refresh, the re-layout
     * after a configuration change and the closing animation.
     */
    private Handler mHandler = null;
    /**
     * Root view, built once and kept across onCreateView calls. Later calls refresh it and detach
     * it from its old parent instead of inflating it again.
     */
    private ViewGroup mContentView;
    private int mContentWidth;// 浮窗宽度
    /**
     * Account-center tab, shown in its own column and addressed by index -1; null when no account
     * tab is shown.
     */
    private DrogueMenuTo accountMenuTo = null;
    /**
     * Menu built from the KEY_* arguments. When it is still set after initTabData, setupViews
     * pushes it as a page on top of the account center.
     */
    private DrogueMenuTo addViewMenuTo = null;
    public List<DrogueMenuTo> listMenus = null;
    /**
     * Filled by createTabItem from Util.getUserTO and read by the video and gift branches of the
     * content setters.
     */
    private UserTO userTO;
    public boolean isInitSuccess = false;// 数据是否初始化成功

    /**
     * Selected tab: -2 means none, -1 the account center, and 0 or more an index into listMenus.
     */
    private int selectTab = -2;
    /**
     * Count badges on the gift and video tabs; each is hidden once its tab is opened.
     */
    private View giftView;
    private View videoCountView;
    /**
     * Registered in onStart and unregistered in onDestroy.
     */
    private MessageHelper.MessageBroadcastReceiverUtil messageBroadcastReceiverUtil = new MessageHelper.MessageBroadcastReceiverUtil();

    /**
     * The container is the dialog-fragment wrapper that getContainer returns. Pages built in this
     * class are wrapped the same way, and their getContainer result is cast to Fragment for every
     * transaction.
     */
    public FloatFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected Window.Callback getWindowCallback(Window.Callback src) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only when shown as a dialog. The window animation style is looked up by name in the host
        // app's resources and used when that id is non-zero; otherwise the panel uses its own R
        // style.
        if (getDialog() != null) {
            int styleResId = R.style.dcn_dialogWindowAnim;
            int id2 = ResourceUtil.getStyleId(ContextHelper.getHostContext(mContext), "dcn_dialogWindowAnim");
            if (id2 != 0) {
                styleResId = id2;
                Log.d("sdkplugin", "floatFragment hostAnim id2=" + id2);
            }
            getDialog().getWindow().getAttributes().windowAnimations = styleResId;
        }

        // Keeps this instance and its fields, including mContentView and the page stack, when the
        // activity is re-created; onCreateView has a reuse path for that case.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated on every onCreateView so it posts to the main looper of the current context.
        mHandler = new Handler(getContext().getMainLooper());
        // First build: inflate the layout, load the tab data, then lay out; a failed load returns
        // no view.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.dcn_float, null);

            isInitSuccess = initTabData();

            if (!isInitSuccess) { // 初始化数据不成功
                return null;
            }
            setupViews();
        } else {
            // Reuse path: rebuild sizes, tabs and ad, then re-attach every stacked page and show
            // only the top one.
            updateUI();

            if (isSupportV4()) {
                FragmentManager manager = getSupportChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // A null transaction closes the panel instead of returning a half-built view.
                if (transaction == null) {
                    Log.e("error", "transaction = null");
                    finishActivity();
                    return null;
                }

                // Pages that are no longer added are added again under their class-name tag. For
                // example, with the stack [account, message center, message content], any missing
                // page is re-added, the first two are hidden and message content is shown.
                if (contentFragmentList != null && contentFragmentList.size() > 0) {
                    int size = contentFragmentList.size();
                    for (int i = 0; i < size; i++) {
                        boolean isLast = false;
                        if (i == size - 1) {
                            isLast = true;
                        }
                        BaseFragment fragment = contentFragmentList.get(i);
                        if (!fragment.isAdded()) {
                            transaction.add(R.id.dcn_float_content, (Fragment) fragment.getContainer(), fragment.getClass().getName());
                        }
                        if (isLast) {
                            transaction.show((Fragment) fragment.getContainer());
                        } else {
                            transaction.hide((Fragment) fragment.getContainer());
                        }
                    }
                }

                // Committed allowing state loss and run at once so the pages are in place before
                // the view is returned.
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
            } else {
                // Same re-attach steps through the platform fragment manager.
                android.app.FragmentManager manager = getAppChildFragmentManager();
                android.app.FragmentTransaction transaction = manager.beginTransaction();
                if (transaction == null) {
                    Log.e("error", "transaction = null");
                    finishActivity();
                    return null;
                }

                if (contentFragmentList != null && contentFragmentList.size() > 0) {
                    int size = contentFragmentList.size();
                    for (int i = 0; i < size; i++) {
                        boolean isLast = false;
                        if (i == size - 1) {
                            isLast = true;
                        }
                        BaseFragment fragment = contentFragmentList.get(i);
                        if (!fragment.isAdded()) {
                            transaction.add(R.id.dcn_float_content, (android.app.Fragment) fragment.getContainer(), fragment.getClass().getName());
                        }
                        if (isLast) {
                            transaction.show((android.app.Fragment) fragment.getContainer());
                        } else {
                            transaction.hide((android.app.Fragment) fragment.getContainer());
                        }
                    }
                }

                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        }

        // The kept view may still sit in the previous dialog's parent, and a View can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }

        return mContentView;
    }

    private void setupViews() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        mContentView.setLayoutParams(params);

        // Order matters. initTab builds the tab views that setContentFragment and setTabSelect
        // look up by id and sets startIndex, and initSize fixes the content width before any page
        // is added.
        initTab(true);
        initSize();
        showAd();
        // A tap that reaches the root view closes the panel.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // With a menu from the arguments, the account center (-1) is loaded as the stack bottom,
        // the tab highlight is cleared (-2), and the requested page is pushed over it, so back
        // returns to the account center.
        if (addViewMenuTo != null) {
            setContentFragment(-1, true);
            setTabSelect(-2);
            addFragment(addViewMenuTo.getType(), addViewMenuTo);
        } else {
            // Without one, the start tab's content becomes the only page.
            setContentFragment(startIndex, true);
        }
    }

    /**
     * Sets the content width by orientation. Landscape uses 360dp. Portrait uses the screen width
     * minus the 40dp tab column, capped at 320dp: a 411dp-wide screen gives 371, which is above
     * 320, so 320dp; a 360dp screen gives exactly 320, which is not above the cap, so screen width
     * minus tab also comes to 320dp. Any other orientation value keeps the previous width.
     */
    private void initSize() {
        if (mContentView == null) {
            return;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mContentWidth = Util.dip2px(mContext, FLOAT_CONTENT_WIDTH);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            mContentWidth = Util.getScreenWidth(getContext()) - getTabWidth();
            // 内容区宽度最多320dp
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (Util.px2dip(getContext(), dm.widthPixels) - TAB_WIDTH > 320) {
                mContentWidth = Util.dip2px(getContext(), 320);
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mContentWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        ViewGroup content = (ViewGroup) mContentView.findViewById(R.id.dcn_float_content);
        content.setLayoutParams(params);
    }

    private void showAd() {

        // Reads the ads for point 128 from the local database; only the first entry is shown.
        List<AdvTO> list = DatabaseUtil.getInstance(getContext()).getAdvListFromPoint(128);

        final ImageView adView;
        // Landscape and portrait each have their own ad ImageView, and the unused one is hidden.
        // Any other orientation value leaves both views as they are and skips the ad.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adView = (ImageView) mContentView.findViewById(R.id.dcn_float_ad_iv);
            mContentView.findViewById(R.id.dcn_float_ad_iv1).setVisibility(View.GONE);
            mContentView.findViewById(R.id.dcn_float_ad_iv).setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adView = (ImageView) mContentView.findViewById(R.id.dcn_float_ad_iv1);
            mContentView.findViewById(R.id.dcn_float_ad_iv).setVisibility(View.GONE);
            mContentView.findViewById(R.id.dcn_float_ad_iv1).setVisibility(View.VISIBLE);
        } else {
            adView = null;
        }

        if (adView == null) {
            return;
        }

        // No ad, or an ad without a picture, hides the view.
        if (list.size() == 0) {
            adView.setVisibility(View.GONE);
        } else {
            final AdvTO advTO = list.get(0);
            if (TextUtils.isEmpty(advTO.getPic())) {
                adView.setVisibility(View.GONE);
                return;
            }
            final AsyncImageLoader imageLoader = new AsyncImageLoader(getContext());
            // Loads the picture asynchronously, so the view is only sized and bound once the
            // callback runs.
            imageLoader.downloadImage(advTO.getPic(), true, new AsyncImageLoader.ImageCallback() {

                @Override
                public void onImageLoaded(final Bitmap bitmap, String imageUrl) {
                    // A null bitmap leaves the view as it was. Otherwise the callback bitmap is
                    // recycled, and the drawable shown is read again through getDrawbleFromLocal
                    // for the same picture address.
                    if (bitmap == null) {
                        return;
                    }
                    bitmap.recycle();
                    final Drawable drawble = imageLoader.getDrawbleFromLocal(advTO.getPic());
                    if (drawble != null) {

                        int width = Util.dip2px(getContext(), AD_WIDTH);

                        // Keeps the aspect ratio at a fixed 40dp width. At density 2 the width is
                        // 80px, and a 100x250 image gives 80*250/100 = 200px high; the float
                        // factor keeps integer division from truncating before the scale is
                        // applied.
                        int height = (int) (1.0f * width * drawble.getIntrinsicHeight() / drawble.getIntrinsicWidth());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        adView.setLayoutParams(params);
                        adView.setImageDrawable(drawble);
                        adView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Logs the click with the ad id. An ad with a lottery id above
                                // zero opens the lottery; any other ad opens its page through
                                // openWebView, which may route the link to the game center
                                // instead.
                                StatUtil.logDynStatEvent(mContext, "KA", String.valueOf(advTO.getId()));
                                // 抽奖界面
                                if (advTO.getLottery_id() > 0) {
                                    gotoLottery(advTO);
                                } else {
                                    openWebView(advTO.getTitle(), advTO.getUrl(), advTO.getSchemeUrl());
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * 初始化头部导航条数据
     *
     * @return 初始化是否成功
     */
    private boolean initTabData() {
        // The account tab starts as a local placeholder with a built-in drawable; below it is
        // replaced by the user's type-1 menu or cleared to null.
        DrogueMenuTo addBaseMenuTo = new DrogueMenuTo();
        addBaseMenuTo.setDrawableId(R.drawable.dcn_float_account);
        accountMenuTo = addBaseMenuTo;

        listMenus = new ArrayList<DrogueMenuTo>();
        // 处理addView带进来的Menu
        Bundle args = getArguments();
        // Panel arguments (title, link, and a type that defaults to web view) become an extra menu
        // entry with the web-view icons.
        if (args != null) {
            String title = args.getString("KEY_TITLE");
            String url = args.getString("KEY_LINK");
            int type = args.getInt("KEY_TYPE", FLOAT_TYPE_WEBVIEW);
            addViewMenuTo = new DrogueMenuTo();
            addViewMenuTo.setType(type);
            addViewMenuTo.setDrawableId(R.drawable.dcn_float_webview);
            addViewMenuTo.setDrawablePressId(R.drawable.dcn_float_webview1);
            addViewMenuTo.setTitle(title);
            addViewMenuTo.setUrl(url);
        }

        // 读取用户信息
        UserTO userTO = Util.getUserTO(getContext());

        /* 根据是否登录或者是否上次登录还显示新的界面 */
        if (!Util.isLogined(getContext()) || userTO == null || userTO.getDrogueMenus() == null) {
            // Fallback when logged out or without server menus. The tabs are the argument menu, if
            // any, plus a customer-service tab; the customer-service tab is skipped when the
            // argument menu already points at the customer-service address, so that page does not
            // appear twice.
            boolean hasAddService = false;
            if (addViewMenuTo != null) { // 浮窗带到该页面的签名
                listMenus.add(addViewMenuTo);

                if ("https://kf.support.example/".equals(addViewMenuTo.getUrl())) {
                    hasAddService = true;
                }
            }

            if (!hasAddService) {
                DrogueMenuTo menuTo = new DrogueMenuTo();
                menuTo.setDrawableId(R.drawable.dcn_float_kefu);
                menuTo.setDrawablePressId(R.drawable.dcn_float_kefu1);
                menuTo.setTitle("客服");
                menuTo.setUrl("https://kf.support.example/");
                listMenus.add(menuTo);
            }

            // Clearing both leaves no account column and no pushed page. setupViews then opens
            // startIndex, which stays 0 unless initTab finds a default, so the first fallback tab
            // is shown.
            accountMenuTo = null;
            addViewMenuTo = null;
            return true;
        } else {
            // Logged-in path. Type-1 menus become the account tab, and if there are several the
            // last one wins; every other menu becomes a list tab in server order. addViewMenuTo
            // stays set here, so setupViews still pushes it.
            for (int i = 0; i < userTO.getDrogueMenus().size(); i++) {
                DrogueMenuTo drogueMenu = userTO.getDrogueMenus().get(i);
                if (drogueMenu.getType() == 1) {
                    accountMenuTo = drogueMenu;
                    if (accountMenuTo.getIsDefault() == 1) {
                        // -1 opens the account center first, unless initTab later finds a default
                        // list menu.
                        startIndex = -1;
                    }
                } else {
                    listMenus.add(drogueMenu);
                }
            }
        }

        return true;
    }

    /**
     * 设置浮窗内容
     *
     * @param index 菜单下标，-1为帐号中心
     */
    private synchronized void setContentFragment(int index, boolean bool) {
        // Resolves the menu, where index -1 means accountMenuTo, then hands it to the setter for
        // the active fragment-manager flavor. An empty listMenus returns early even for index -1,
        // and a null account menu does nothing.
        DrogueMenuTo menuTo = null;
        if (listMenus.size() == 0) {
            return;
        }
        if (index == -1) {
            menuTo = accountMenuTo;
        } else {
            // listMenus.get throws IndexOutOfBoundsException for an index past the list; callers
            // pass tab indices built from this same list.
            menuTo = listMenus.get(index);
        }
        if (menuTo == null) {
            return;
        }
        LogUtil.e("floaturl---------->", menuTo.getUrl());
        int type = menuTo.getType();

        if (isSupportV4()) {
            setSupportContentFragment(index, menuTo, type);
        } else {
            setAppContentFragment(index, menuTo, type);
        }
    }

    /**
     * Platform-manager version of tab switching. Each branch that builds a page removes the
     * current one, adds the new page under its class-name tag, commits at once and resets the
     * stack to that page alone.
     */
    private void setAppContentFragment(int index, DrogueMenuTo menuTo, int type) {
        android.app.FragmentManager manager = getAppChildFragmentManager();
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        // Fresh platform wrapper, used only by a page created in this call; cached pages keep the
        // wrapper they were built with.
        AndroidAppDialogFragment starter = new AndroidAppDialogFragment();


        // Re-tapping a tab that already shows a FloatContentFragment does not rebuild it; for the
        // account center (-1) it only refreshes the VIP info. selectTab still holds the previous
        // tab here because onTabItemClick updates it afterwards.
        if (type == 1 || type == 3) {
            if (curentFragment instanceof FloatContentFragment && selectTab == index) {// 当前是帐号中心则刷新vip
                if (selectTab == -1) {
                    ((FloatContentFragment) curentFragment).updateVipInfo();
                }
                return;
            }

            if (curentFragment != null) {
                transaction.remove((android.app.Fragment) curentFragment.getContainer());
            }
            FloatContentFragment floatContentFragment = new FloatContentFragment(starter);
            Bundle args = new Bundle();
            // The page reads its menu from the "menu" argument.
            args.putParcelable("menu", menuTo);
            floatContentFragment.setArguments(args);
            transaction.add(R.id.dcn_float_content, (android.app.Fragment) floatContentFragment.getContainer(), floatContentFragment.getClass()
                    .getName());

            floatContentFragment.setFloatFragment(this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            setCurrentFragment(true, floatContentFragment);

        } else if (type == 2) {

            // Stores today's video count as already seen, or 0 when the last login was before
            // today's midnight. createTabItem computes the badge as today's count minus this
            // value, so the badge drops to zero.
            if (userTO.getLastLoginTime() > Util.getTodayZeroPointTimestamps()) {
                Util.sharedPreferencesSave("today_video_count", userTO.getTodayVideoCount(), mContext);
            } else {
                Util.sharedPreferencesSave("today_video_count", 0, mContext);
            }
            /* 左侧tab上视频的提示*/
            if (videoCountView != null) {
                videoCountView.setVisibility(View.GONE);
            }

            if (curentFragment != null) {
                transaction.remove((android.app.Fragment) curentFragment.getContainer());
            }
            AreaFragment areaFragment = new AreaFragment(starter);

            transaction.add(R.id.dcn_float_content, (android.app.Fragment) areaFragment.getContainer(), areaFragment.getClass().getName());
            areaFragment.setFloatFragment(this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            setCurrentFragment(true, areaFragment);

        } else if (type == 10) {

            // 判断如果没指定url，就走原始处理
            if (TextUtils.isEmpty(menuTo.getUrl())) {
                // Type 10 without a URL gets the built-in WelFareFragment; with a URL it opens as
                // a plain web page.
                if (curentFragment != null) {

                    transaction.remove((android.app.Fragment) curentFragment.getContainer());
                }

                WelFareFragment commonWebviewFragment = new WelFareFragment(starter);
                transaction.add(R.id.dcn_float_content, (android.app.Fragment) commonWebviewFragment.getContainer(), commonWebviewFragment.getClass()
                        .getName());
                commonWebviewFragment.setFloatFragment(this);
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
                setCurrentFragment(true, commonWebviewFragment);
            } else {
                gotoCommonWebFragment(menuTo);
            }
        } else if (type == FLOAT_TYPE_MESSAGE_CENTER) {
            if (curentFragment != null) {

                transaction.remove((android.app.Fragment) curentFragment.getContainer());
            }

            // Created once and reused. If it is already attached it is only shown; otherwise any
            // fragment still registered under its tag is removed before adding, so the tag
            // resolves to this instance.
            if (messageCenterFragment2 == null) {
                messageCenterFragment2 = new MessageCenterFragment2(starter);
            }

            if (messageCenterFragment2.isAdded()) {
                transaction.show((android.app.Fragment) messageCenterFragment2.getContainer());

            } else {
                android.app.Fragment fragment = manager.findFragmentByTag(MessageCenterFragment2.class.getName());
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                transaction.add(R.id.dcn_float_content, (android.app.Fragment) messageCenterFragment2.getContainer(), MessageCenterFragment2.class
                        .getName());
            }

            messageCenterFragment2.setFloatFragment(this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            setCurrentFragment(true, messageCenterFragment2);
        } else if (type == FLOAT_TYPE_CUSTOM_SERVICE) {
            // 客服
            if (curentFragment != null) {
                transaction.remove((android.app.Fragment) curentFragment.getContainer());
            }

            // Arguments are set only when the page is first created, so later taps keep the first
            // menu's URL, title and child menus. getChildMenus must return an ArrayList or null
            // here, or the cast throws ClassCastException.
            if (customServiceFragment == null) {
                customServiceFragment = new CustomServiceFragment(starter);
                Bundle data = new Bundle();
                data.putString("_url", menuTo.getUrl());
                data.putString("_title", menuTo.getTitle());
                data.putParcelableArrayList("_fab_menu", (ArrayList<DrogueMenuTo>) menuTo.getChildMenus());
                customServiceFragment.setArguments(data);
            }

            if (customServiceFragment.isAdded()) {
                transaction.show((android.app.Fragment) customServiceFragment.getContainer());

            } else {
                android.app.Fragment fragment = manager.findFragmentByTag(CustomServiceFragment.class.getName());
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                transaction.add(R.id.dcn_float_content, (android.app.Fragment) customServiceFragment.getContainer(), CustomServiceFragment.class
                        .getName());
            }
            customServiceFragment.setScaleEnable(true, orientation);
            customServiceFragment.setFloatFragment(this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            setCurrentFragment(true, customServiceFragment);

        } else {
            // Every other type opens as a web page. The gift type (7) first stores today's gift
            // count as seen, the same way the video branch does, and hides its badge.
            if (type == FLOAT_TYPE_GIFT) {
                // 礼包条数统计
                if (userTO.getLastLoginTime() > Util.getTodayZeroPointTimestamps()) {
                    Util.sharedPreferencesSave("today_gift_count", userTO.getTodayPackageCount(), mContext);
                } else {
                    Util.sharedPreferencesSave("today_gift_count", 0, mContext);
                }

                /* 左侧tab上礼包的提示*/
                if (giftView != null) {
                    giftView.setVisibility(View.GONE);
                }
            }
            gotoCommonWebFragment(menuTo);
        }
    }

    /**
     * Support-library twin of setAppContentFragment, step for step; a change to either needs the
     * same change in the other.
     */
    private void setSupportContentFragment(int index, DrogueMenuTo menuTo, int type) {
        FragmentManager manager = getSupportChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SupportV4DialogFragment starter = new SupportV4DialogFragment();


        if (type == 1 || type == 3) {
            if (curentFragment instanceof FloatContentFragment && selectTab == index) {// 当前是帐号中心则刷新vip
                if (selectTab == -1) {
                    ((FloatContentFragment) curentFragment).updateVipInfo();
                }
                return;
            }

            if (curentFragment != null) {
                transaction.remove((Fragment) curentFragment.getContainer());
            }
            FloatContentFragment floatContentFragment = new FloatContentFragment(starter);
            Bundle args = new Bundle();
            args.putParcelable("menu", menuTo);
            floatContentFragment.setArguments(args);
            transaction.add(R.id.dcn_float_content, (Fragment) floatContentFragment.getContainer(), floatContentFragment.getClass()
                    .getName());

            floatContentFragment.setFloatFragment(this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            setCurrentFragment(true, floatContentFragment);

        } else if (type == 2) {

            if (userTO.getLastLoginTime() > Util.getTodayZeroPointTimestamps()) {
                Util.sharedPreferencesSave("today_video_count", userTO.getTodayVideoCount(), mContext);
            } else {
                Util.sharedPreferencesSave("today_video_count", 0, mContext);
            }
            /* 左侧tab上视频的提示*/
            if (videoCountView != null) {
                videoCountView.setVisibility(View.GONE);
            }

            if (curentFragment != null) {
                transaction.remove((Fragment) curentFragment.getContainer());
            }
            AreaFragment areaFragment = new AreaFragment(starter);

            transaction.add(R.id.dcn_float_content, (Fragment) areaFragment.getContainer(), areaFragment.getClass().getName());
            areaFragment.setFloatFragment(this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            setCurrentFragment(true, areaFragment);

        } else if (type == 10) {

            // 判断如果没指定url，就走原始处理
            if (TextUtils.isEmpty(menuTo.getUrl())) {
                if (curentFragment != null) {

                    transaction.remove((Fragment) curentFragment.getContainer());
                }

                WelFareFragment commonWebviewFragment = new WelFareFragment(starter);
                transaction.add(R.id.dcn_float_content, (Fragment) commonWebviewFragment.getContainer(), commonWebviewFragment.getClass()
                        .getName());
                commonWebviewFragment.setFloatFragment(this);
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
                setCurrentFragment(true, commonWebviewFragment);
            } else {
                gotoCommonWebFragment(menuTo);
            }
        } else if (type == FLOAT_TYPE_MESSAGE_CENTER) {
            if (curentFragment != null) {

                transaction.remove((Fragment) curentFragment.getContainer());
            }

            if (messageCenterFragment2 == null) {
                messageCenterFragment2 = new MessageCenterFragment2(starter);
            }

            if (messageCenterFragment2.isAdded()) {
                transaction.show((Fragment) messageCenterFragment2.getContainer());

            } else {
                Fragment fragment = manager.findFragmentByTag(MessageCenterFragment2.class.getName());
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                transaction.add(R.id.dcn_float_content, (Fragment) messageCenterFragment2.getContainer(),
                        MessageCenterFragment2.class.getName());
            }

            messageCenterFragment2.setFloatFragment(this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            setCurrentFragment(true, messageCenterFragment2);
        } else if (type == FLOAT_TYPE_CUSTOM_SERVICE) {
            // 客服
            if (curentFragment != null) {
                transaction.remove((Fragment) curentFragment.getContainer());
            }

            if (customServiceFragment == null) {
                customServiceFragment = new CustomServiceFragment(starter);
                Bundle data = new Bundle();
                data.putString("_url", menuTo.getUrl());
                data.putString("_title", menuTo.getTitle());
                data.putParcelableArrayList("_fab_menu", (ArrayList<DrogueMenuTo>) menuTo.getChildMenus());
                customServiceFragment.setArguments(data);
            }

            if (customServiceFragment.isAdded()) {
                transaction.show((Fragment) customServiceFragment.getContainer());

            } else {
                Fragment fragment = manager.findFragmentByTag(CustomServiceFragment.class.getName());
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                transaction.add(R.id.dcn_float_content, (Fragment) customServiceFragment.getContainer(), CustomServiceFragment.class
                        .getName());
            }
            customServiceFragment.setScaleEnable(true, orientation);
            customServiceFragment.setFloatFragment(this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            setCurrentFragment(true, customServiceFragment);

        } else {
            if (type == FLOAT_TYPE_GIFT) {
                // 礼包条数统计
                if (userTO.getLastLoginTime() > Util.getTodayZeroPointTimestamps()) {
                    Util.sharedPreferencesSave("today_gift_count", userTO.getTodayPackageCount(), mContext);
                } else {
                    Util.sharedPreferencesSave("today_gift_count", 0, mContext);
                }

                /* 左侧tab上礼包的提示*/
                if (giftView != null) {
                    giftView.setVisibility(View.GONE);
                }
            }
            gotoCommonWebFragment(menuTo);
        }
    }


    /**
     * Replaces the current page with a new CommonWebviewFragment that gets the menu's URL and
     * title as _url and _title, and resets the stack to it. With an empty URL nothing happens and
     * the current page stays.
     */
    private void gotoCommonWebFragment(DrogueMenuTo menuTo) {
        if (!TextUtils.isEmpty(menuTo.getUrl())) {
            if (isSupportV4()) {
                FragmentManager manager = getSupportChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                if (curentFragment != null) {
                    transaction.remove((Fragment) curentFragment.getContainer());
                }
                SupportV4DialogFragment starter = new SupportV4DialogFragment();
                CommonWebviewFragment commonWebviewFragment = new CommonWebviewFragment(starter);
                commonWebviewFragment.setScaleEnable(true, orientation);
                Bundle data = new Bundle();
                data.putString("_url", menuTo.getUrl());
                data.putString("_title", menuTo.getTitle());
                commonWebviewFragment.setArguments(data);
                transaction.add(R.id.dcn_float_content, (Fragment) commonWebviewFragment.getContainer(), commonWebviewFragment.getClass()
                        .getName());
                commonWebviewFragment.setFloatFragment(this);
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
                setCurrentFragment(true, commonWebviewFragment);
            } else {
                android.app.FragmentManager manager = getAppChildFragmentManager();
                android.app.FragmentTransaction transaction = manager.beginTransaction();

                if (curentFragment != null) {
                    transaction.remove((android.app.Fragment) curentFragment.getContainer());
                }
                AndroidAppDialogFragment starter = new AndroidAppDialogFragment();
                CommonWebviewFragment commonWebviewFragment = new CommonWebviewFragment(starter);
                commonWebviewFragment.setScaleEnable(true, orientation);
                Bundle data = new Bundle();
                data.putString("_url", menuTo.getUrl());
                data.putString("_title", menuTo.getTitle());
                commonWebviewFragment.setArguments(data);
                transaction.add(R.id.dcn_float_content, (android.app.Fragment) commonWebviewFragment.getContainer(), commonWebviewFragment.getClass()
                        .getName());
                commonWebviewFragment.setFloatFragment(this);
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
                setCurrentFragment(true, commonWebviewFragment);
            }
        }
    }

    /**
     * Pushes a page on top of the stack without clearing it, unlike the tab switches.
     * When curentFragment is null, the pushed page becomes the first entry of the stack.
     */
    public void addFragment(int type, Parcelable object) {

        // Dispatches by manager flavor; both versions take the same steps.
        if (isSupportV4()) {
            addSupportFragment(type, object);
        } else {
            addAppFragment(type, object);
        }

    }

    /**
     * The current page is removed when it is a CommonWebviewFragment and hidden otherwise. Going
     * back later therefore re-adds a web page under its tag, while other pages are shown again as
     * they were.
     */
    private void addAppFragment(int type, Parcelable object) {
        android.app.FragmentManager manager = getAppChildFragmentManager();
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        AndroidAppDialogFragment appDialogFragment = new AndroidAppDialogFragment();
        if (curentFragment instanceof CommonWebviewFragment)
            transaction.remove((android.app.Fragment) curentFragment.getContainer());
        else if (curentFragment != null)
            transaction.hide((android.app.Fragment) curentFragment.getContainer());
        BaseFragment fragment = null;
        switch (type) {
            case FLOAT_TYPE_MESSAGE_CONTENT:
                fragment = new MessageContentFragment(appDialogFragment);
                // The payload reaches the new page through the host activity's Intent extras, not
                // fragment arguments, under KEY_MESSAGE_TYPE or MESSAGE_CHAT_TO.
                getActivity().getIntent().putExtra("KEY_MESSAGE_TYPE", object);
                break;
            case FLOAT_TYPE_MESSAGE_CHAT:
                fragment = new MessageChatFragment(appDialogFragment);
                getActivity().getIntent().putExtra("MESSAGE_CHAT_TO", object);
                break;
            case FLOAT_TYPE_MESSAGE_SETTING:
                fragment = new MessageSettingFragment(appDialogFragment);
                break;
            case FLOAT_TYPE_MESSAGE_CENTER:
                // Replaces the cached message-center page that tab switches reuse.
                fragment = messageCenterFragment2 = new MessageCenterFragment2(appDialogFragment);
                break;
            default:
                // Any other type must carry a DrogueMenuTo, or this cast throws
                // ClassCastException; the menu's URL and title become _url and _title.
                DrogueMenuTo menuTo = (DrogueMenuTo) object;
                fragment = new CommonWebviewFragment(appDialogFragment);
                ((CommonWebviewFragment) fragment).setScaleEnable(true, orientation);
                Bundle data = new Bundle();
                data.putString("_url", menuTo.getUrl());
                data.putString("_title", menuTo.getTitle());
                fragment.setArguments(data);
                break;
        }
        // Before adding, a fragment still registered under the same class-name tag is removed, so
        // findFragmentByTag resolves to the new page.
        if (fragment.isAdded()) {
            transaction.show((android.app.Fragment) fragment.getContainer());
        } else {
            android.app.Fragment prefragment = manager.findFragmentByTag(fragment.getClass().getName());
            if (prefragment != null) {
                transaction.remove(prefragment);
            }
            transaction.add(R.id.dcn_float_content, (android.app.Fragment) fragment.getContainer(), fragment.getClass().getName());
        }
        fragment.setFloatFragment(this);
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        // false keeps the existing stack and appends the new page on top.
        setCurrentFragment(false, fragment);
    }

    /**
     * Support-library twin of addAppFragment, step for step.
     */
    private void addSupportFragment(int type, Parcelable object) {
        FragmentManager manager = getSupportChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SupportV4DialogFragment starter = new SupportV4DialogFragment();
        if (curentFragment instanceof CommonWebviewFragment)
            transaction.remove((Fragment) curentFragment.getContainer());
        else if (curentFragment != null)
            transaction.hide((Fragment) curentFragment.getContainer());
        BaseFragment fragment = null;
        switch (type) {
            case FLOAT_TYPE_MESSAGE_CONTENT:
                fragment = new MessageContentFragment(starter);
                getActivity().getIntent().putExtra("KEY_MESSAGE_TYPE", object);
                break;
            case FLOAT_TYPE_MESSAGE_CHAT:
                fragment = new MessageChatFragment(starter);
                getActivity().getIntent().putExtra("MESSAGE_CHAT_TO", object);
                break;
            case FLOAT_TYPE_MESSAGE_SETTING:
                fragment = new MessageSettingFragment(starter);
                break;
            case FLOAT_TYPE_MESSAGE_CENTER:
                fragment = messageCenterFragment2 = new MessageCenterFragment2(starter);
                break;
            default:
                DrogueMenuTo menuTo = (DrogueMenuTo) object;
                fragment = new CommonWebviewFragment(starter);
                ((CommonWebviewFragment) fragment).setScaleEnable(true, orientation);
                Bundle data = new Bundle();
                data.putString("_url", menuTo.getUrl());
                data.putString("_title", menuTo.getTitle());
                fragment.setArguments(data);
                break;
        }
        if (fragment.isAdded()) {
            transaction.show((Fragment) fragment.getContainer());
        } else {
            Fragment prefragment = manager.findFragmentByTag(fragment.getClass().getName());
            if (prefragment != null) {
                transaction.remove(prefragment);
            }
            transaction.add(R.id.dcn_float_content, (Fragment) fragment.getContainer(), fragment.getClass().getName());
        }
        fragment.setFloatFragment(this);
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        setCurrentFragment(false, fragment);
    }

    /**
     * Wraps a title and URL in a web-view menu and pushes it as a page.
     */
    public void addWebViewFragment(String title, String url) {
        DrogueMenuTo menuTo = new DrogueMenuTo();
        menuTo.setTitle(title);
        menuTo.setUrl(url);
        menuTo.setType(FloatFragment.FLOAT_TYPE_WEBVIEW);
        addFragment(FloatFragment.FLOAT_TYPE_WEBVIEW, menuTo);
    }

    /**
     * 返回前一个fragment, 没有可返回的界面则return false
     *
     * @return 是否成功返回前一界面
     */
    public boolean goBackFragment() {
        // The page's own onBackPressed gets the first chance. With two or more stacked pages, the
        // top one is hidden, or removed if it is a web page, and the one below is shown or
        // re-added; for example, [account, message center, message content] becomes [account,
        // message center]. A single page returns false, which onBackPressed turns into closing the
        // panel.
        if (curentFragment == null) {
            return false;
        }
        if (curentFragment.onBackPressed()) { // 交由内建页面处理
            return true;
        }

        if (contentFragmentList.size() <= 1) {
            return false;
        }
        if (isSupportV4()) {
            FragmentManager manager = getSupportChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            if (curentFragment != null) {
                if (curentFragment instanceof CommonWebviewFragment)
                    transaction.remove((Fragment) curentFragment.getContainer());
                else
                    transaction.hide((Fragment) curentFragment.getContainer());
            }
            BaseFragment previousFragment = contentFragmentList.get(contentFragmentList.size() - 2);
            if (previousFragment.isAdded()) {
                transaction.show((Fragment) previousFragment.getContainer());
            } else {
                Fragment prefragment = manager.findFragmentByTag(previousFragment.getClass().getName());
                if (prefragment != null) {
                    transaction.remove(prefragment);
                }
                transaction.add(R.id.dcn_float_content, (Fragment) previousFragment.getContainer(), previousFragment.getClass().getName());
            }

            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            // The stack is updated only after the transaction has run.
            contentFragmentList.remove(curentFragment);
            curentFragment = previousFragment;
        } else {
            android.app.FragmentManager manager = getAppChildFragmentManager();
            android.app.FragmentTransaction transaction = manager.beginTransaction();

            if (curentFragment != null) {
                if (curentFragment instanceof CommonWebviewFragment)
                    transaction.remove((android.app.Fragment) curentFragment.getContainer());
                else
                    transaction.hide((android.app.Fragment) curentFragment.getContainer());
            }
            BaseFragment previousFragment = contentFragmentList.get(contentFragmentList.size() - 2);
            if (previousFragment.isAdded()) {
                transaction.show((android.app.Fragment) previousFragment.getContainer());
            } else {
                android.app.Fragment prefragment = manager.findFragmentByTag(previousFragment.getClass().getName());
                if (prefragment != null) {
                    transaction.remove(prefragment);
                }
                transaction.add(R.id.dcn_float_content, (android.app.Fragment) previousFragment.getContainer(), previousFragment.getClass().getName());
            }

            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            contentFragmentList.remove(curentFragment);
            curentFragment = previousFragment;
        }

        // Refreshes the account-tab dot because the shown page changed.
        checkHasNewMsg();

        return true;
    }

    /**
     * Returns to the stack's first page in one step: the current page is removed, the first page
     * is added again, and the stack is reduced to it. onTabItemClick calls it when the selected
     * customer-service tab is tapped again. It returns false with no current page or fewer than
     * two pages.
     */
    public boolean goBackTopFragment() {
        if (curentFragment == null) {
            return false;
        }

        if (contentFragmentList.size() <= 1) {
            return false;
        }
        if (isSupportV4()) {
            FragmentManager manager = getSupportChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            if (curentFragment != null) {
                transaction.remove((Fragment) curentFragment.getContainer());
            }

            BaseFragment previousFragment = contentFragmentList.get(0);
            transaction.add(R.id.dcn_float_content, (Fragment) previousFragment.getContainer(), previousFragment.getClass().getName());

            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            contentFragmentList.clear();
            contentFragmentList.add(previousFragment);

            curentFragment = previousFragment;
        } else {
            android.app.FragmentManager manager = getAppChildFragmentManager();
            android.app.FragmentTransaction transaction = manager.beginTransaction();

            if (curentFragment != null) {
                transaction.remove((android.app.Fragment) curentFragment.getContainer());
            }

            BaseFragment previousFragment = contentFragmentList.get(0);
            transaction.add(R.id.dcn_float_content, (android.app.Fragment) previousFragment.getContainer(), previousFragment.getClass().getName());

            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            contentFragmentList.clear();
            contentFragmentList.add(previousFragment);

            curentFragment = previousFragment;
        }
        checkHasNewMsg();

        return true;
    }

    /**
     * Makes the target current. With needClear the stack is emptied first, as for a tab switch;
     * otherwise the target is pushed on top.
     */
    private void setCurrentFragment(boolean needClear, BaseFragment targetFragment) {
        curentFragment = targetFragment;

        if (needClear) {
            contentFragmentList.clear();
        }

        contentFragmentList.add(curentFragment);
    }

    /**
     * Rebuilds the tab column from accountMenuTo and listMenus, sets startIndex from any default
     * list menu, and re-applies a highlight. 75dp is both the account tab height and the cap for
     * the list tab height.
     */
    private void initTab(boolean isInit) {
        int defautSize = Util.dip2px(getContext(), 75);
        LinearLayout actionLayout = (LinearLayout) mContentView.findViewById(R.id.dcn_account_tab_viewgroup);
        LinearLayout layout = (LinearLayout) mContentView.findViewById(R.id.dcn_float_tab_list);
        layout.removeAllViews();
        actionLayout.removeAllViews();

        // The account tab goes in its own column with a black background and index -1; without an
        // account menu that column is hidden.
        if (accountMenuTo != null) {
            final View view = createTabItem(accountMenuTo, -1);
            view.setBackgroundColor(Color.BLACK);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, defautSize));
            actionLayout.addView(view);
        } else {
            actionLayout.setVisibility(View.GONE);
        }

        int itemHeight = 0;
        // Landscape spreads four tabs over the short screen side left after the account tab,
        // capped at 75dp. At density 2 with a 1080px short side, (1080-150)/4 = 232px, capped to
        // 150px. Portrait uses 60dp, and any other orientation value gives a height of 0.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenWidth = Util.getScreenWidth(mContext);
            int screenHeight = Util.getScreenHeight(mContext);
            itemHeight = (Math.min(screenWidth, screenHeight) - defautSize) / 4;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            itemHeight = Util.dip2px(getContext(), 60);
        }

        if (itemHeight > defautSize) {
            itemHeight = defautSize;
        }

        if (listMenus == null || listMenus.size() == 0) {
            return;
        }

        for (int i = 0; i < listMenus.size(); i++) {
            DrogueMenuTo menu = listMenus.get(i);
            View view = createTabItem(menu, i);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            layout.addView(view);
            // A later default menu overrides an earlier one.
            if (menu.getIsDefault() == 1) {
                startIndex = i;
            }
        }

        // On a rebuild the previous selection is restored; on the first build, or when nothing was
        // selected yet, the start tab is highlighted.
        if (!isInit && selectTab != -2) {
            setTabSelect(selectTab);
        } else {
            setTabSelect(startIndex);
        }
    }

    /**
     * Builds one tab: a RelativeLayout tagged with its menu and given the id TAB_ITEM_ID_START +
     * index, holding a 30dp icon above a 12sp title. Optional marks are added only while the user
     * is logged in: a new-message dot for type 1, count badges for types 7 and 2, and an online
     * mark for type 8.
     */
    private View createTabItem(final DrogueMenuTo drogueMenuTo, final int index) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setTag(drogueMenuTo);
        relativeLayout.setId(TAB_ITEM_ID_START + index);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabItemClick(drogueMenuTo, index);
            }
        });

        int width = Util.dip2px(mContext, 30);
        int height = Util.dip2px(mContext, 30);
        NetworkImageView imageView = new NetworkImageView(getContext());
        imageView.setId(TAB_ITEM_IMAGE_ID_START + index);

        String imageUrl = drogueMenuTo.getPic();
        // A server picture is loaded from the network with the default icon as placeholder;
        // otherwise the menu's local drawable is used.
        if (!TextUtils.isEmpty(imageUrl)) {
            BitmapBinder.bindNetImage(mContext, imageView,imageUrl, R.drawable.dcn_floating_menu_default_icon, false);
        } else {
            imageView.setImageResource(drogueMenuTo.getDrawableId());
        }

        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(drogueMenuTo.getTitle());
        textView.setGravity(Gravity.CENTER);

        LinearLayout l = new LinearLayout(getContext());
        l.setId(TAB_ITEM_LINEARLAYOUT_ID);
        l.setOrientation(LinearLayout.VERTICAL);
        l.addView(imageView, new LinearLayout.LayoutParams(width, height));
        l.addView(textView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 帐号中心Tab上的新消息提示
        if (drogueMenuTo.getType() == 1 && Util.isLogined(getContext())) {

            // Reassigned for each type-1 tab, so the field points at the dot of the last one
            // built.
            msgHintView = new ImageView(getContext());
            msgHintView.setImageResource(R.drawable.dcn_actionbar_msg_count_bg);

            int msgViewSize = Util.dip2px(getContext(), 8);


            RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(msgViewSize,
                    msgViewSize);
            // Pins the dot to the right edge of the icon column, 8dp down.
            relativeParam.addRule(RelativeLayout.ALIGN_RIGHT, TAB_ITEM_LINEARLAYOUT_ID);
            relativeParam.topMargin = msgViewSize;
            relativeLayout.addView(msgHintView, relativeParam);
            checkHasNewMsg();
        }

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(l, relativeParams);
        // Also fills the userTO field that the content setters read.
        userTO = Util.getUserTO(getContext());
        /* 左侧的礼包个数标签*/
        if (drogueMenuTo.getType() == FLOAT_TYPE_GIFT && Util.isLogined(getContext())) {
            int todayCount = 0;
            // Unseen gifts are today's package count minus the count stored when the gift tab was
            // last opened, and only when the last login is after today's midnight. Example: 5
            // today and 2 stored gives 3; 2 today and 5 stored gives a negative result, so no
            // badge.
            if (userTO != null && Util.isLogined(getContext()) && userTO.getTodayPackageCount() != 0) {
                int overDayCount = userTO.getTodayPackageCount();

                if (userTO.getLastLoginTime() > Util.getTodayZeroPointTimestamps()) {
                    int curCount = Util.getFromSharedPreferences("today_gift_count", mContext, 0);
                    // 今日礼包数减去已查看的数量
                    int realCount = overDayCount - curCount;
                    if (realCount > 0) {
                        todayCount = overDayCount - curCount;
                    }
                }
            }
            if (todayCount != 0) {
                giftView = LayoutInflater.from(ContextHelper.getPluginContext(getContext())).inflate(R.layout.dcn_gift_count_view, null);
                TextView textCount = (TextView) giftView.findViewById(R.id.dcn_gift_count);
                ImageView bubbleView = (ImageView) giftView.findViewById(R.id.dcn_gift_bg);
                textCount.setText(String.valueOf(todayCount));
                RelativeLayout.LayoutParams tvcountView;
                // Bubble size follows the digit count: 1-9 gives a 12dp circle, 10-99 an 18dp-wide
                // shape, and 100 or more 21dp; the height is 12dp in every case.
                if (todayCount > 0 && todayCount < 10) {
                    bubbleView.setBackgroundResource(R.drawable.dcn_round_bubble);
                    tvcountView = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 12), Util.dip2px(getActivity(), 12));
                } else if (todayCount >= 10 && todayCount < 100) {
                    bubbleView.setBackgroundResource(R.drawable.dcn_round_rectangle_bubble1);
                    tvcountView = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 18), Util.dip2px(getActivity(), 12));
                } else {
                    bubbleView.setBackgroundResource(R.drawable.dcn_round_rectangle_bubble2);
                    tvcountView = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 21), Util.dip2px(getActivity(), 12));
                }
                bubbleView.setLayoutParams(tvcountView);

                RelativeLayout.LayoutParams giftTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                giftTextLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                giftTextLayout.topMargin = Util.dip2px(getActivity(), 8);
                giftTextLayout.rightMargin = Util.dip2px(getActivity(), 3);
                relativeLayout.addView(giftView, giftTextLayout);
            }
        }
        /* 左侧的视频个数统计*/
        if (drogueMenuTo.getType() == 2 && Util.isLogined(getContext())) {
            int todayCount = 0;
            // Same unseen-count rule for videos, using the stored today_video_count.
            if (userTO != null && Util.isLogined(getContext()) && userTO.getTodayVideoCount() != 0) {
                int videoCount = userTO.getTodayVideoCount();
                if (userTO.getLastLoginTime() > Util.getTodayZeroPointTimestamps()) {
                    int curCount = Util.getFromSharedPreferences("today_video_count", mContext, 0);
                    // 今日视频数减去已查看的数量
                    int realCount = videoCount - curCount;
                    if (realCount > 0) {
                        todayCount = videoCount - curCount;
                    }
                }
            }
            // Reuses the gift badge layout to show the video count.
            if (todayCount != 0) {
                videoCountView = LayoutInflater.from(ContextHelper.getPluginContext(getContext())).inflate(R.layout.dcn_gift_count_view, null);
                TextView textCount = (TextView) videoCountView.findViewById(R.id.dcn_gift_count);
                ImageView bubbleView = (ImageView) videoCountView.findViewById(R.id.dcn_gift_bg);
                textCount.setText(String.valueOf(todayCount));
                RelativeLayout.LayoutParams tvcountView;
                if (todayCount > 0 && todayCount < 10) {
                    bubbleView.setBackgroundResource(R.drawable.dcn_round_bubble);
                    tvcountView = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 12), Util.dip2px(getActivity(), 12));
                } else if (todayCount >= 10 && todayCount < 100) {
                    bubbleView.setBackgroundResource(R.drawable.dcn_round_rectangle_bubble1);
                    tvcountView = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 18), Util.dip2px(getActivity(), 12));
                } else {
                    bubbleView.setBackgroundResource(R.drawable.dcn_round_rectangle_bubble2);
                    tvcountView = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 21), Util.dip2px(getActivity(), 12));
                }
                bubbleView.setLayoutParams(tvcountView);

                RelativeLayout.LayoutParams videoTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoTextLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoTextLayout.topMargin = Util.dip2px(getActivity(), 8);
                videoTextLayout.rightMargin = Util.dip2px(getActivity(), 3);
                relativeLayout.addView(videoCountView, videoTextLayout);
            }
        }

        /* 左侧的客服在线标识 */
        if (drogueMenuTo.getType() == FLOAT_TYPE_CUSTOM_SERVICE && Util.isLogined(getContext())) {

            ImageView onLineView = new ImageView(mContext);
            onLineView.setImageResource(R.drawable.dcn_custom_service_online);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            imageParams.topMargin = Util.dip2px(getContext(), 8); // 8dp
            relativeLayout.addView(onLineView, imageParams);

            /** 客服是否在线 */
            String onlineStartTime = drogueMenuTo.getOnlineStartTime();
            String onlineEndTime = drogueMenuTo.getOnlineEndTime();
            // Online hours arrive as milliseconds or as HH:mm:ss and are turned into seconds since
            // midnight, then compared with the current local time of day. The comparisons are
            // strict, so the exact start and end seconds count as offline. Example: 09:00:00 to
            // 18:00:00 gives 32400 to 64800, and noon (43200) shows the mark.
            long startTime = parseTime(onlineStartTime);
            long endTime = parseTime(onlineEndTime);
            long curTime = System.currentTimeMillis();
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeInMillis(System.currentTimeMillis());
            gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gc.set(GregorianCalendar.MINUTE, 0);
            gc.set(GregorianCalendar.SECOND, 0);
            long todayZeroTime = gc.getTimeInMillis();
            curTime = curTime - todayZeroTime;
            curTime = curTime / 1000;

            if (curTime > startTime && curTime < endTime) {
                onLineView.setVisibility(View.VISIBLE);
            } else {
                onLineView.setVisibility(View.GONE);
            }

        }

        return relativeLayout;


    }

    /***
     * 时间格式转换：毫秒数或 HH:mm:ss 转为秒数
     */
    private long parseTime(String time) {
        // Empty or null input means 0 seconds.
        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        long result = 0;

        try {
            // A plain number is read as milliseconds, so 3600000 gives 3600. Anything that does
            // not parse as a number falls through to the clock format.
            result = Long.parseLong(time);
            return result / 1000;
        } catch (Exception e) {
        }

        String[] times = time.split(":");
        if (times.length == 0) {
            return 0;
        }

        // Up to three colon-separated parts are weighted 3600, 60 and 1; a part that does not
        // parse counts as 0, and parts beyond the third are ignored. 08:30:15 gives 8*3600 + 30*60
        // + 15 = 30615, and 08:30 gives 30600.
        for (int i = 0; i < times.length && i <= 2; i++) {
            long perTime = 0;
            try {
                perTime = Long.parseLong(times[i]);
            } catch (Exception e) {
            }

            // Math.pow returns a double, and the compound assignment narrows the sum back to long.
            result += perTime * Math.pow(60, 2 - i);
        }

        return result;
    }

    /**
     * Shows the dot when the Dorrevik instance exists and MessageHelper reports unread messages.
     * It runs after a tab is built, after back navigation, and one second after a message
     * broadcast.
     */
    private void checkHasNewMsg() {
        if (msgHintView == null) return;
        boolean result = (Dorrevik.getInstance() != null && MessageHelper.getNewMsgNum() > 0);
        if (result) { // 显示新消息提示
            msgHintView.setVisibility(View.VISIBLE);
        } else {
            msgHintView.setVisibility(View.GONE);
        }
    }

    public void onTabItemClick(DrogueMenuTo drogueMenuTo, int index) {
        // Ignores rapid repeat taps.
        if (Util.isFastDoubleClick()) {
            return;
        }
        // Re-tapping the selected customer-service tab returns to its first page instead of
        // reloading. Any other tap switches the content first and then moves the highlight, so
        // setContentFragment still sees the previous selectTab.
        if (drogueMenuTo.getType() != FLOAT_TYPE_CUSTOM_SERVICE || index != selectTab) {
            setContentFragment(index, false);
            setTabSelect(index);
        } else {
            goBackTopFragment();
        }

        // With exactly two tabs and the customer-service address, a separate statistic event is
        // logged; every other tap logs the menu id.
        if (listMenus.size() == 2 && "https://kf.support.example/".equalsIgnoreCase(drogueMenuTo.getUrl())) {
            StatUtil.logDynStatEvent(mContext, "B009", "");
        } else {
            StatUtil.logDynStatEvent(mContext, "BDN", drogueMenuTo.getId());
        }
    }

    /**
     * Moves the highlight. The old tab gets a transparent background and its normal icon, and the
     * new tab a dark translucent background and its pressed icon; network pictures take precedence
     * over local drawables. List tabs (0 and up) are found in the tab list and the account tab
     * (-1) in the whole root; -2 matches no view, so it changes nothing.
     */
    private void setTabSelect(int index) {
        LinearLayout layout = (LinearLayout) mContentView.findViewById(R.id.dcn_float_tab_list);

        // 设置上次选择Tab恢复颜色
        final int preSelectTab = this.selectTab;

        this.selectTab = index;
        if (preSelectTab >= 0) {// Tab中恢复
            layout.findViewById(TAB_ITEM_ID_START + preSelectTab).setBackgroundColor(Color.TRANSPARENT);
            NetworkImageView imageView = (NetworkImageView) layout.findViewById(TAB_ITEM_IMAGE_ID_START + preSelectTab);

            DrogueMenuTo menuTo = listMenus.get(preSelectTab);
            String imageUrl = menuTo.getPic();
            if (!TextUtils.isEmpty(imageUrl)) {
                BitmapBinder.bindNetImage(mContext, imageView,imageUrl, 0, false);
            } else if (menuTo.getDrawableId() != 0) {
                imageView.setImageResource(menuTo.getDrawableId());
            }
        } else if (mContentView.findViewById(TAB_ITEM_ID_START + preSelectTab) != null) {// 帐号中心恢复
            final NetworkImageView imageView = (NetworkImageView) mContentView.findViewById(TAB_ITEM_IMAGE_ID_START + preSelectTab);
            DrogueMenuTo menuTo = accountMenuTo;

            String imageUrl = menuTo.getPic();
            if (!TextUtils.isEmpty(imageUrl)) {
                BitmapBinder.bindNetImage(mContext, imageView,imageUrl, 0, false);
            } else if (menuTo.getDrawableId() != 0) {
                imageView.setImageResource(menuTo.getDrawableId());
            }
        }

        if (this.selectTab >= 0) {
            layout.findViewById(TAB_ITEM_ID_START + this.selectTab).setBackgroundColor(Color.parseColor("#D8333333"));
            NetworkImageView imageView = (NetworkImageView) layout.findViewById(TAB_ITEM_IMAGE_ID_START + this.selectTab);
            DrogueMenuTo menuTo = listMenus.get(selectTab);

            String imageUrl = menuTo.getPicPress();
            if (!TextUtils.isEmpty(imageUrl)) {
                BitmapBinder.bindNetImage(mContext, imageView,imageUrl, 0, false);
            } else if (menuTo.getDrawablePressId() != 0) {
                imageView.setImageResource(menuTo.getDrawablePressId());
            }
        } else {
            NetworkImageView imageView = (NetworkImageView) mContentView.findViewById(TAB_ITEM_IMAGE_ID_START + this.selectTab);
            if (imageView != null) {
                DrogueMenuTo menuTo = accountMenuTo;
                String imageUrl = menuTo.getPicPress();
                if (!TextUtils.isEmpty(imageUrl)) {
                    BitmapBinder.bindNetImage(mContext, imageView,imageUrl, 0, false);
                } else if (menuTo.getDrawablePressId() != 0) {
                    imageView.setImageResource(menuTo.getDrawablePressId());
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each message-change broadcast schedules a dot refresh one second later on the main
        // thread.
        messageBroadcastReceiverUtil.registerReceiver(mContext, new MessageHelper.onMessageChangeListener() {

            @Override
            public void onMessageChange() {

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        checkHasNewMsg();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // For a retained dialog fragment, the dialog's dismiss message is cleared before the view
        // is destroyed. Tearing the dialog down with the view then does not report a dismissal to
        // the fragment, and the retained instance survives re-creation.
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            if (isSupportV4()) {
                FragmentManager manager = getSupportChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove((Fragment) this.getContainer());
            } else {
                android.app.FragmentManager appFM = getAppChildFragmentManager();
                android.app.FragmentTransaction appTS = appFM.beginTransaction();
                appTS.remove((android.app.Fragment) this.getContainer());

            }

        }
        // Pairs with the registration in onStart.
        messageBroadcastReceiverUtil.unRegisterReceiver(mContext);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skipped while enlarged, because the content then fills the panel. The work is posted so
        // it runs after the configuration change has been handled: it resizes the content and
        // picks the ad view for the new orientation.
        if (this.getActivity() != null && !isScaleBig) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    initSize();
                    showAd();
                }
            }, 0);
        }
    }

    /**
     * Refresh used when the kept view is returned again: width first, then the tabs (restoring the
     * old selection), then the ad.
     */
    private void updateUI() {
        initSize();
        // 动态新增帐号中心、自定义Tab
        initTab(false);
        showAd();
    }

    @Override
    public boolean onBackPressed() {
        // While enlarged, back only tells the current web or welfare page to leave the enlarged
        // state. Otherwise back pops a page or closes the panel. It returns true in every case, so
        // the event always counts as handled.
        if (isScaleBig) {
            if (curentFragment != null && curentFragment instanceof CommonWebviewFragment) {
                ((CommonWebviewFragment) curentFragment).setCheckScale(false);
            }
            if (curentFragment != null && curentFragment instanceof WelFareFragment) {
                ((WelFareFragment) curentFragment).setCheckScale(false);
            }
            return true;
        }
        if (!goBackFragment()) {
            finishActivity();
        }
        return true;
    }

    /**
     * Shown as a dialog, the fragment is only dismissed. Otherwise the keyboard is hidden, and
     * after 200ms the root plays a slide-out animation whose end finishes the activity without a
     * transition animation.
     */
    public void finishActivity() {
        if (getDialog() != null) {
            Log.d("sdkplugin", "FloatFragment dismiss instead of finish");
            dismiss();
            return;
        }
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Hides the soft keyboard attached to the focused view before closing.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("sdkplugin", "FloatFragment finishActivity");


                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.dcn_left_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                });
                mContentView.startAnimation(anim);
            }
        }, 200);
    }

    /**
     * 浮窗缩放
     *
     * @param isScaleBig 是否需要放大
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void scaleWebView(final boolean isScaleBig) {
        // The flag is stored before the activity check, so onBackPressed and
        // onConfigurationChanged see it even when there is no activity. Enlarging saves the
        // activity's requested orientation, forces portrait, hides the tab column and lets the
        // content fill the panel. Shrinking requests landscape, then the saved orientation, and
        // shows the tabs again. The fixed content width comes back when initSize runs from
        // onConfigurationChanged, which now sees the flag as false.
        this.isScaleBig = isScaleBig;
        if (getActivity() == null) {
            return;
        }
        if (isScaleBig) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                scaleOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                scaleOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            scaleOrientation = getActivity().getRequestedOrientation();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            mContentView.findViewById(R.id.dcn_float_tab).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ViewGroup content = (ViewGroup) mContentView.findViewById(R.id.dcn_float_content);
            content.setLayoutParams(params);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().setRequestedOrientation(scaleOrientation);
            mContentView.findViewById(R.id.dcn_float_tab).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mContentView.findViewById(R.id.dcn_float_content).setLayoutParams(params);
        }
    }

    public boolean isScaleBig() {
        return isScaleBig;
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    public int getTabWidth() {
        return Util.dip2px(getContext(), TAB_WIDTH);
    }

    private int getAdWidth() {
        return Util.dip2px(getContext(), AD_WIDTH);
    }

    /**
     * An empty URL shows an invalid-link toast. The scheme URL, or the URL when there is none, is
     * first offered to SchemeUtil.checkAndOpenGameCenter; if that opens it, no page is pushed,
     * otherwise the URL is pushed as a web page.
     */
    public void openWebView(String title, String url, String schemeUrl) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(mContext, getResources().getString(R.string.dcn_welfare_invalid), Toast.LENGTH_LONG).show();
            return;
        }

        String checkString = schemeUrl;
        if (TextUtils.isEmpty(checkString)) {
            checkString = url;
        }

        if (SchemeUtil.checkAndOpenGameCenter(mContext, checkString)) {// 打开游戏详情
            return;
        }

        addWebViewFragment(title, url);
    }

    /**
     * From an Activity, the panel is shown in place with a web-view argument bundle and a centered
     * panel bundle. From any other Context, it starts InnerSdkActivity with the same extras, and
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
     * context.
     */
    public static void openFloatWebView(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (context instanceof Activity) {
            Bundle args = new Bundle();
            args.putInt("KEY_TYPE", FloatFragment.FLOAT_TYPE_WEBVIEW);
            args.putString("KEY_TITLE", title);
            args.putString("KEY_LINK", url);
            args.putInt("KEY_THEME", R.style.dcn_float_activity);

            Bundle panelArgs = new Bundle();
            panelArgs.putInt("KEY_TYPE", FloatFragment.FLOAT_TYPE_WEBVIEW);
            panelArgs.putString("KEY_TITLE", title);
            panelArgs.putString("KEY_LINK", url);
            panelArgs.putInt("KEY_THEME", R.style.dcn_float_activity);
            panelArgs.putInt("KEY_POSITION", Gravity.CENTER);

            show((Activity) context, FloatFragment.class, args, panelArgs);
        } else {
            IntentBuilder builder = IntentBuilder.create(context, InnerSdkActivity.class);
            builder.intent()
                    .putExtra("KEY_TYPE", FloatFragment.FLOAT_TYPE_WEBVIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("KEY_POSITION", Gravity.CENTER)
                    .putExtra("KEY_TITLE", title)
                    .putExtra("KEY_LINK", url)
                    .putExtra("KEY_THEME", R.style.dcn_float_activity);
            builder.startActivity();
        }
    }

    /**
     * Takes the same two routes as openFloatWebView but opens the message-center type, with no
     * title or link.
     */
    public static void openFloatMessageCenter(Context context) {
        if (context instanceof Activity) {
            Bundle args = new Bundle();
            args.putInt("KEY_TYPE", FloatFragment.FLOAT_TYPE_MESSAGE_CENTER);
            args.putInt("KEY_THEME", R.style.dcn_float_activity);

            Bundle panelArgs = new Bundle();
            panelArgs.putInt("KEY_TYPE", FloatFragment.FLOAT_TYPE_MESSAGE_CENTER);
            panelArgs.putInt("KEY_THEME", R.style.dcn_float_activity);
            panelArgs.putInt("KEY_POSITION", Gravity.CENTER);

            show((Activity) context, FloatFragment.class, args, panelArgs);
        } else {
            IntentBuilder builder = IntentBuilder.create(context, InnerSdkActivity.class);
            builder.intent()
                    .putExtra("KEY_TYPE", FloatFragment.FLOAT_TYPE_MESSAGE_CENTER)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("KEY_POSITION", Gravity.CENTER)
                    .putExtra("KEY_THEME", R.style.dcn_float_activity);
            builder.startActivity();
        }
    }

    /**
     * Exceptions from finishing the cached instance are printed and ignored; the cache is cleared
     * either way.
     */
    public static void clearFloatFragment() {
        if (sCacheInstance != null) {
        	try {
        		sCacheInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
        sCacheInstance = null;

    }

    /**
     * 打开浮窗界面
     */
    public static void openFloatFragment(final Activity activity) {
        if (activity == null) {
            return;
        }

        Bundle panelArgs = new Bundle();
        panelArgs.putInt("KEY_POSITION", Gravity.CENTER);
        panelArgs.putInt("KEY_THEME", R.style.dcn_float_activity);
        // Null arguments leave a reused cached instance with the arguments it already had.
        openFloatFragment(activity, null);
    }

    /**
     * @param args 浮窗参数，为null时不设置
     */
    private static void openFloatFragment(Activity activity, Bundle args) {

        // Shows the panel through the activity's support or platform fragment manager under the
        // class-name tag, after removing any fragment already under that tag. The cached instance
        // is reused only when its flavor matches the manager. Otherwise a new one is built through
        // the reflective constructor with a matching dialog wrapper and then cached. Reflection
        // failures are printed and nothing is shown.
        String tag;

        if (isSupportV4FragmentActivity(activity)) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            tag = FloatFragment.class.getName();
            Log.d("sdkplugin", "show " + tag + " as SupportDialogFragment");
            FragmentManager manager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag(tag);
            if (prev != null) {
                transaction.remove(prev);
            }

            try {
                BaseFragment fragment = null;
                // A support-v4 activity needs a support-v4 instance; a cached platform instance is
                // replaced.
                if (sCacheInstance == null || !sCacheInstance.isSupportV4()) {
                    SupportV4DialogFragment starter = new SupportV4DialogFragment();
                    fragment = FloatFragment.class.getDeclaredConstructor(IDialogFragmentContainer.class).newInstance(starter);
                    sCacheInstance = (FloatFragment) fragment;
                } else {
                    fragment = sCacheInstance;
                }
                if (args != null) {
                    fragment.setArguments(args);
                }
                fragment.show(transaction, tag);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            tag = FloatFragment.class.getName();
            Log.d("sdkplugin", "show " + tag + " as AppDialogFragment");
            android.app.FragmentManager manager = activity.getFragmentManager();
            android.app.FragmentTransaction transaction = manager.beginTransaction();
            android.app.Fragment prev = manager.findFragmentByTag(tag);
            if (prev != null) {
                transaction.remove(prev);
            }

            try {
                BaseFragment fragment = null;
                // The platform path needs a non-support instance; a cached support-v4 instance is
                // replaced.
                if (sCacheInstance == null || sCacheInstance.isSupportV4()) {
                    AndroidAppDialogFragment starter = new AndroidAppDialogFragment();
                    fragment = (BaseFragment) FloatFragment.class.getDeclaredConstructor(IDialogFragmentContainer.class).newInstance(starter);
                    sCacheInstance = (FloatFragment) fragment;
                } else {
                    fragment = sCacheInstance;
                }
                if (args != null) {
                    fragment.setArguments(args);
                }
                fragment.show(transaction, tag);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static void cacheDrogueTabImageList(Context context) {
        //  缓存浮窗菜单的普通及按下状态图片。

        UserTO mTo = Util.getUserTO(context);
        // Null entries and empty picture URLs are skipped; with no stored user nothing is cached.
        if (mTo != null) {
            List<DrogueMenuTo> tabList = mTo.getDrogueMenus();
            ArrayList<String> imageUrlList = new ArrayList<String>();
            if (tabList != null) {
                for (DrogueMenuTo tabTO : tabList) {
                    if (tabTO != null) {
                        if (!TextUtils.isEmpty(tabTO.getPic())) {
                            imageUrlList.add(tabTO.getPic());
                        }
                        if (!TextUtils.isEmpty(tabTO.getPicPress())) {
                            imageUrlList.add(tabTO.getPicPress());
                        }
                    }
                }
            }
            BitmapBinder.cacheNetImageList(context, imageUrlList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the page on top of the stack.
        if (curentFragment != null) {
            curentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void gotoLottery(AdvTO advTO) {
        // Passes the context, this panel, the lottery id and the ad id to LotteryUtil.
        LotteryUtil.gotoLottery(mContext, this, advTO.getLottery_id(), advTO.getId());
    }
}
