/*
 * Hosts the SDK's screens inside one plugin activity. onCreate reads a page id from the
 * KEY_POSITION extra, builds the matching fragment with a fresh SupportV4DialogFragment, and hands
 * it to showFragment, which puts it into the dcn_content container and records it as
 * mCurrentFragment. Back presses, activity results and touch logging then go through that current
 * fragment. A launch whose data URI scheme is "dcnngsdk" plus the app id skips the page switch: it
 * broadcasts an Alipay result locally and closes. A restart receiver is registered in onResume and
 * released in onPause, guarded by a static flag, and a static FloatFragment can be reused across
 * launches.
 */
package com.dorrevik.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrevik.R;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.UpgradeTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.AdvFragment;
import com.dorrevik.fragment.AnnouncementDetailFragment;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.CommonDialogBaseFragment;
import com.dorrevik.fragment.CommonWebviewFragment;
import com.dorrevik.fragment.ExitFragment;
import com.dorrevik.fragment.FloatContentFragment;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.GtFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.LotteryNineSquaredFragment;
import com.dorrevik.fragment.LotteryWheelFragment;
import com.dorrevik.fragment.msgv2.MessageCenterFragment2;
import com.dorrevik.fragment.MessageChatFragment;
import com.dorrevik.fragment.MessageContentFragment;
import com.dorrevik.fragment.MessageSettingFragment;
import com.dorrevik.fragment.QQLoginDelegateFragment;
import com.dorrevik.fragment.RechargeDelegateFragment;
import com.dorrevik.fragment.UCenterInputRechargeFragment;
import com.dorrevik.fragment.UCenterRechargeFragment;
import com.dorrevik.fragment.UpgradeFragment;
import com.dorrevik.fragment.VipDetailFragment;
import com.dorrevik.fragment.WeiboLoginFragment;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.receiver.RestartBroadcastReceiver;
import com.dorrevik.util.FindEmulator;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.StackManager;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import java.util.ArrayList;

public class InnerSdkActivity extends PluginFragmentActivity {

    /**
     * Page ids are matched against KEY_POSITION in onCreate. Any value with no case in that
     * switch, including 2, 3 and 8, adds no fragment, so only the bare layout is shown.
     */
    public static final int PAGE_LOGIN = 0;
    public static final int PAGE_PAY = 1;
    public static final int PAGE_ADV = 4;
    public static final int PAGE_COMMON_WEB = 5;
    public static final int PAGE_FLOAT_SETTINGS = 6;
    public static final int PAGE_EXIT = 7;
    public static final int PAGE_ANNOUNCEMENT_DETAIL = 9;// 公告详情
    public static final int PAGE_WEIBO_LOGIN = 10;
    public static final int PAGE_UPGRADE = 11;
    public static final int PAGE_FLOAT_CONTENT = 12;
    public static final int PAGE_CENTER_INFORMATION = 13;
    public static final int PAGE_SETTING_MESSAGE = 14;
    public static final int PAGE_MESSAGE_CONTENT = 15;
    public static final int PAGE_MESSAGE_CHAT = 16;
    public static final int PAGE_FLOAT = 17;
    public static final int PAGE_COMMON_DIALOG = 18;
    public static final int PAGE_VIP_DETAIL = 19;
    public static final int PAGE_LOTTERY_NINE_DIALOG = 20;
    public static final int PAGE_LOTTERY_WHEEL_DIALOG = 21;
    public static final int PAGE_NORMAL_WEB = 22;
    public static final int PAGE_GT_DIALOG = 23;
    public static final int PAGE_RECHARGE_DELEGATE = 24;
    public static final int PAGE_QQ_LOGIN_DELEGATE = 25;
    /**
     * Extra keys shared with the callers that start this activity. Some string values differ from
     * the constant names, e.g. KEY_PAY_ZONENAME is "KEY_TRANS_ZONENAME", so callers must use the
     * constants rather than retyping the literals.
     */
    public static final String KEY_CANCELABLE = "KEY_CANCELABLE";
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final String KEY_MONEY = "KEY_MONEY";
    public static final String KEY_SHOW_TITLE_BAR = "KEY_SHOW_TITLE_BAR";
    public static final String KEY_POINT = "KEY_POINT";
    public static final String KEY_ADV = "KEY_ADV";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_DATA = "KEY_DATA";
    public static final String KEY_LINK = "KEY_LINK";
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_ORDER_NO = "KEY_ORDER_NO";
    public static final String KEY_TEXT_BUTTON1 = "KEY_TEXT_BUTTON1";
    public static final String KEY_TEXT_BUTTON2 = "KEY_TEXT_BUTTON2";
    public static final String KEY_BODY = "KEY_BODY";
    public static final String KEY_CONTENT = "KEY_CONTENT";
    public static final String KEY_THEME = "KEY_THEME";
    public static final String KEY_LOTTERY_ID = "KEY_LOTTERY_ID";
    public static final String KEY_LOTTERY_STYLE = "KEY_LOTTERY_STYLE";
    public static final String KEY_LOTTERY_RULE = "KEY_LOTTERY_RULE";
    public static final String KEY_LOTTERY_DRAW_ID = "KEY_LOTTERY_DRAW_ID";
    public static final String KEY_LOTTERY_FROM = "KEY_LOTTERY_FROM";
    public static final String KEY_IS_FORUM = "IS_FORUM";
    public static final String KEY_TRANS_NO = "KEY_TRANS_NO";
    public static final String KEY_PRODUCT_ID = "KEY_PRODUCT_ID";
    public static final String KEY_PAY_FIXED_AMOUNT = "KEY_PAY_FIXED_AMOUNT";
    public static final String KEY_PAY_ZONENAME = "KEY_TRANS_ZONENAME";
    public static final String KEY_PAY_ROLENAME = "KEY_TRANS_ROLENAME";
    public static final String KEY_PAY_EXT = "KEY_TRANS_EXT";
    public static final String KEY_PAY_CP_SIGN = "KEY_PAY_CP_SIGN";
    public static final String KEY_PAY_ROLEID = "KEY_TRANS_ROLEID";
    public static final String KEY_PAY_ZONEID = "KEY_TRANS_ZONEID";
    public static final String KEY_PRDUCTNAME = "KEY_PRDUCTNAME";
    /**
     * Server-side pay page id, which sits apart from the 0..25 range. It opens the fixed-amount
     * recharge fragment without checking KEY_MONEY.
     */
    public static final int PAGE_SERVER_PAY = 111;

    /**
     * The fragment most recently passed to showFragment, set as soon as the transaction is
     * committed. It stays null while no page has been shown, and then back presses fall through to
     * the default handling.
     */
    private BaseFragment mCurrentFragment;
    /**
     * False only until the first onResume of this instance. Later resumes pass that check and
     * reach the end of the method.
     */
    private boolean isInited = false;
    /**
     * Static, so it is shared by every instance. While one instance holds a registered receiver,
     * another instance resuming will not register its own.
     */
    private static boolean isRegisterRestart;
    private RestartBroadcastReceiver receiver;
    /**
     * Action that the RestartBroadcastReceiver listens for while this activity is in the
     * foreground.
     */
    private IntentFilter restart_filter = new IntentFilter("com.dorrevik.ACTION_RESTART_GAME");

    /**
     * Survives across activity instances so showFloatView can reuse a float fragment that has
     * already initialised. It is also handed to the VIP detail and message-center pages, and
     * clearFloatFragment resets it.
     */
    private static FloatFragment mFloatFragment;

    /**
     * Read from KEY_CANCELABLE and true when that extra is absent. When it is false, onBackPressed
     * ignores the key entirely, and neither the fragment nor the activity sees it.
     */
    private boolean mCancelable = true;
    /**
     * Stays 0 when the intent has no extras, which selects PAGE_LOGIN.
     */
    private int mPosition;
    private UserTO mUser;

    /**
     * The transition override runs after super.finish() so that the closing animation is
     * suppressed too.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Suppresses the opening animation, so the page appears over the caller without a slide.
        overridePendingTransition(0, 0);
        // Extras are unparcelled with the loader of AdvTO's classes, so parcelables such as the
        // AdvTO list in showAdv can be rebuilt when the extras are read.
        getIntent().setExtrasClassLoader(AdvTO.class.getClassLoader());

        // The theme has to be applied before super.onCreate and setContentView. A missing
        // KEY_THEME gives -1, and any value of 0 or below falls back to dcn_dialog_activity.
        int themeId = getIntent().getIntExtra(KEY_THEME, -1);
        if (themeId > 0)
            setTheme(themeId);
        else
            setTheme(R.style.dcn_dialog_activity);
        super.onCreate(savedInstanceState);

        // BEHIND makes the window follow the orientation of the activity underneath. Several page
        // builders later override this with portrait or the current orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_BEHIND)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        // b may be null when the intent has no extras. In that case mPosition and mCancelable keep
        // their defaults of 0 and true.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mPosition = b.getInt(KEY_POSITION);
            mCancelable = b.getBoolean(KEY_CANCELABLE, true);
        }
        setContentView(R.layout.dcn_sdk_main);
        // Returning from the Alipay agreement authorization: broadcast the result and close
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Example: a data URI whose scheme equals the expected value and carries is_success=T
        // broadcasts true. If is_success is any other value or is missing, the broadcast carries
        // false. A URI with a different scheme falls through to the normal page switch.
        boolean isSuccess = false;
        if (uri != null) {
            String uriScheme = uri.getScheme();
            // The expected scheme is built per app, e.g. app id "123" gives "dcnngsdk123". The
            // comparison is exact and case-sensitive.
            String scheme = "dcnngsdk".concat(Dorrevik.getAppId());
            if (!TextUtils.isEmpty(uriScheme) && scheme.equals(uriScheme)) {
                String param1 = uri.getQueryParameter("is_success");
                if (param1 != null && param1.equals("T")) {
                    isSuccess = true;
                }

                // The result goes out on the plugin's local broadcast manager under this action,
                // with the boolean in KEY_DATA. The activity then finishes before registering with
                // StackManager or showing any page.
                Intent fromAlipyay = new Intent("com.dorrevik.action.alipay_agreement_result");
                fromAlipyay.putExtra(KEY_DATA, isSuccess);
                PluginLocalBroadcastManager.sendBroadcast(PluginLocalBroadcastManager.getInstance(this), fromAlipyay);
                finish();
                return;
            }
        }
        // Registration happens only after the Alipay early return, and onDestroy calls the
        // matching StackManager method.
        StackManager.onActivityCreated(this);
        switch (mPosition) {
            case PAGE_LOGIN:
                showLoginView();
                break;
            case PAGE_PAY:
                showPayView_New(b);
                break;

            case PAGE_SERVER_PAY:
                showServerPayView(b);
                break;
            case PAGE_FLOAT:
                showFloatView();
                break;
            case PAGE_FLOAT_CONTENT:
                showFloatContentView();
                break;
            case PAGE_CENTER_INFORMATION:
                showCenterInformation();
                break;
            // This page id is accepted but adds no fragment.
            case PAGE_FLOAT_SETTINGS:
                break;
            case PAGE_COMMON_WEB:
                showCommonWeb();
                break;
            case PAGE_EXIT:
                showExitView();
                break;
            case PAGE_ANNOUNCEMENT_DETAIL:
                showAnnouncementDetail();
                break;
            case PAGE_WEIBO_LOGIN:
                showWeiBoLogin();
                break;
            case PAGE_UPGRADE:
                showUpgradeView();
                break;
            case PAGE_COMMON_DIALOG:
                showCommonDialogView();
                break;
            case PAGE_ADV:
                showAdv();
                break;
            case PAGE_SETTING_MESSAGE:
                showSettingMessage();
                break;
            case PAGE_MESSAGE_CONTENT:
                showMessageContent();
                break;
            case PAGE_MESSAGE_CHAT:
                showMessageChat();
                break;
            case PAGE_VIP_DETAIL:
                showVipDetailView();
                break;
            case PAGE_LOTTERY_NINE_DIALOG:
                showLotteryNineView();
                break;
            case PAGE_LOTTERY_WHEEL_DIALOG:
                showLotteryWheelView();
                break;
            case PAGE_NORMAL_WEB:
                showNormalWeb();
                break;
            case PAGE_GT_DIALOG:
                showGtDialog();
                break;
            case PAGE_RECHARGE_DELEGATE:
                showRechargeDelegateFragment(b);
                break;
            case PAGE_QQ_LOGIN_DELEGATE:
                showQQLoginDelegateFragment();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, so StackManager drops this activity while it is still a
        // valid object.
        StackManager.onActivityDestroied(this);
        super.onDestroy();
    }

    /**
     * Any fragment already holding this tag is removed in the same transaction, so at most one
     * fragment per tag is left in the container. The object added is the BaseFragment's container
     * cast to a support Fragment. commitAllowingStateLoss lets this run even after the state has
     * been saved, at the cost of the change not being kept in saved state.
     */
    private void showFragment(BaseFragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null) {
            ft.remove(existing);
        }
        ft.add(R.id.dcn_content, (Fragment) fragment.getContainer(), tag);
        ft.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    /**
     * Same as the two-argument version, but setCustomAnimations is called before the add so the
     * enter and exit animations apply to this transaction.
     */
    private void showFragment(BaseFragment fragment, String tag, int animIn, int animOut) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(animIn, animOut);
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null) {
            ft.remove(existing);
        }
        ft.add(R.id.dcn_content, (Fragment) fragment.getContainer(), tag);
        ft.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    /**
     * Each page builder follows the same pattern: a new SupportV4DialogFragment is passed into the
     * page fragment's constructor, and the tag is the page class name.
     */
    private void showQQLoginDelegateFragment() {
        String tag = QQLoginDelegateFragment.class.getName();
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        QQLoginDelegateFragment fragment = new QQLoginDelegateFragment(dialog);
        showFragment(fragment, tag);
    }

    /**
     * The whole intent extras bundle is passed through as the arguments, and may be null.
     */
    private void showRechargeDelegateFragment(Bundle b) {
        String tag = RechargeDelegateFragment.class.getName();
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        RechargeDelegateFragment fragment = new RechargeDelegateFragment(dialog);
        fragment.setArguments(b);
        showFragment(fragment, tag);
    }

    public void showExitView() {
        String tag = ExitFragment.class.getName();
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        ExitFragment fragment = new ExitFragment(dialog);

        showFragment(fragment, tag);
    }

    /**
     * The title and link extras are renamed to the "_title" and "_url" argument keys that the
     * detail fragment reads.
     */
    public void showAnnouncementDetail() {
        Bundle b;
        Intent intent = getIntent();
        String title = intent.getStringExtra(KEY_TITLE);
        String url = intent.getStringExtra(KEY_LINK);

        b = new Bundle();
        b.putString("_url", url);
        b.putString("_title", title);

        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        AnnouncementDetailFragment fragment = new AnnouncementDetailFragment(dialog);
        fragment.setArguments(b);
        showFragment(fragment, AnnouncementDetailFragment.class.getName());
    }

    /**
     * Only the link is passed on, under "_url".
     */
    public void showWeiBoLogin() {
        Bundle b;
        Intent intent = getIntent();
        String url = intent.getStringExtra(KEY_LINK);
        b = new Bundle();
        b.putString("_url", url);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        WeiboLoginFragment fragment = new WeiboLoginFragment(dialog);
        fragment.setArguments(b);
        showFragment(fragment, WeiboLoginFragment.class.getName());
    }

    /**
     * The UpgradeTO parcelable under KEY_DATA is wrapped into the arguments under "_data". If it
     * is missing, null is stored.
     */
    public void showUpgradeView() {
        Intent intent = getIntent();
        UpgradeTO entity = intent.getParcelableExtra(KEY_DATA);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        UpgradeFragment upgrade = new UpgradeFragment(dialog);
        Bundle data = new Bundle();
        data.putParcelable("_data", entity);
        upgrade.setArguments(data);
        showFragment(upgrade, UpgradeFragment.class.getName());
    }

    public void showFloatContentView() {
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        FloatContentFragment fragment = new FloatContentFragment(dialog);
        showFragment(fragment, FloatContentFragment.class.getName());
    }

    private void showLoginView() {
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        LoginFragment2 fragment = new LoginFragment2(dialog);
        showFragment(fragment, LoginFragment2.class.getName());
    }

    private void showMessageChat() {
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        MessageChatFragment fragment = new MessageChatFragment(dialog);
        showFragment(fragment, MessageChatFragment.class.getName());
    }

    /**
     * After this, the next float launch without a link or type builds and caches a new
     * FloatFragment.
     */
    public static void clearFloatFragment() {
        mFloatFragment = null;
    }

    /**
     * Example: extras with KEY_TYPE 3 and no link always build a fresh fragment, cache it and give
     * it the extras. With neither value set and caching enabled, a cached fragment that is still
     * added closes this activity instead of showing a second one. A cached fragment whose
     * initialisation succeeded is reused. Otherwise the new fragment is shown and the cache is
     * left unchanged. With no cache, or with caching disabled, the new fragment becomes the cache.
     */
    private void showFloatView() {
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        FloatFragment fragment = new FloatFragment(dialog);
        String url = null;
        int type = -1;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            url = b.getString(KEY_LINK);
            type = b.getInt(KEY_TYPE, -1);
        }
        if (!TextUtils.isEmpty(url) || type != -1) {
            mFloatFragment = fragment;
            fragment.setArguments(b);
        } else {
            if (mFloatFragment != null && Dorrevik.getInstance().isCacheFloatFragment) {
                if (mFloatFragment.isAdded()) {
                    finish();
                    return;
                }
                if (mFloatFragment.isInitSuccess) {
                    fragment = mFloatFragment;
                }
            } else {
                mFloatFragment = fragment;
            }
        }

        // Slides the float page in and out from the left.
        showFragment(fragment, FloatFragment.class.getName(), R.anim.dcn_left_in, R.anim.dcn_left_out);
    }

    /**
     * All intent extras go to the dialog unchanged, so its texts and buttons come from the
     * caller's keys.
     */
    public void showCommonDialogView() {
        String tag = CommonDialogBaseFragment.class.getName();
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        CommonDialogBaseFragment fragment = new CommonDialogBaseFragment(dialog);
        fragment.setArguments(getIntent().getExtras());
        showFragment(fragment, tag);
    }

    /**
     * The static float fragment is handed over as it is, and may be null if none has been created
     * or it was cleared.
     */
    public void showVipDetailView() {
        String tag = VipDetailFragment.class.getName();
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        VipDetailFragment fragment = new VipDetailFragment(dialog);
        fragment.setFloatFragment(mFloatFragment);
        fragment.setArguments(getIntent().getExtras());
        showFragment(fragment, tag);
    }

    /**
     * Locks portrait and repacks the link, title and title-bar flag into "_url", "_title" and
     * "_has_menu". finish() does not leave this method, so with an empty link the fragment is
     * still built and added before the activity closes.
     */
    private void showCommonWeb() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String url = bundle.getString(KEY_LINK);
        String title = bundle.getString(KEY_TITLE);
        boolean hasMenu = bundle.getBoolean(KEY_SHOW_TITLE_BAR, false);
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        Bundle data = new Bundle();
        data.putBoolean("_has_menu", hasMenu);
        data.putString("_title", title);
        data.putString("_url", url);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        CommonWebviewFragment fragment = new CommonWebviewFragment(dialog);
        fragment.setArguments(data);
        showFragment(fragment, CommonWebviewFragment.class.getName());
    }

    /**
     * Locks the screen to the orientation current at launch. Example: a landscape configuration
     * requests LANDSCAPE, and any other configuration requests PORTRAIT. The rest matches
     * showCommonWeb.
     */
    private void showNormalWeb() {
        Configuration cf = getResources().getConfiguration();
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String url = bundle.getString(KEY_LINK);
        String title = bundle.getString(KEY_TITLE);
        boolean hasMenu = bundle.getBoolean(KEY_SHOW_TITLE_BAR, false);
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        Bundle data = new Bundle();
        data.putBoolean("_has_menu", hasMenu);
        data.putString("_title", title);
        data.putString("_url", url);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        CommonWebviewFragment fragment = new CommonWebviewFragment(dialog);
        fragment.setArguments(data);
        showFragment(fragment, CommonWebviewFragment.class.getName());
    }

    /**
     * Portrait is forced only when FindEmulator does not report an emulator. On an emulator the
     * inherited BEHIND orientation remains.
     */
    private void showServerPayView(Bundle bundle) {
        if (!FindEmulator.isEmulator(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        UCenterRechargeFragment fragment = new UCenterRechargeFragment(dialog);
        fragment.setArguments(bundle);
        showFragment(fragment, UCenterRechargeFragment.class.getName());
    }

    /**
     * KEY_MONEY is read as a float and defaults to 0 when absent. Example: 0 or -1 opens the input
     * page where an amount is entered, while 6.0 opens the fixed-amount recharge page with the
     * same extras.
     */
    private void showPayView_New(Bundle bundle) {
        float form = bundle.getFloat(KEY_MONEY);
        if (form <= 0) {
            SupportV4DialogFragment dialog = new SupportV4DialogFragment();
            UCenterInputRechargeFragment fragment = new UCenterInputRechargeFragment(dialog);
            fragment.setArguments(bundle);
            showFragment(fragment, UCenterInputRechargeFragment.class.getName());
        } else {
            if (!FindEmulator.isEmulator(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            SupportV4DialogFragment dialog = new SupportV4DialogFragment();
            UCenterRechargeFragment fragment = new UCenterRechargeFragment(dialog);
            fragment.setArguments(bundle);
            showFragment(fragment, UCenterRechargeFragment.class.getName());
        }
    }

    /**
     * The ad list and point are copied from KEY_ADV and KEY_POINT into the "_data" and "_point"
     * arguments.
     */
    private void showAdv() {
        Bundle bundle = getIntent().getExtras();
        ArrayList<AdvTO> advList = bundle.getParcelableArrayList(KEY_ADV);
        int point = bundle.getInt(KEY_POINT);
        Bundle data = new Bundle();
        data.putParcelableArrayList("_data", advList);
        data.putInt("_point", point);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        AdvFragment fragment = new AdvFragment(dialog);
        fragment.setArguments(data);
        showFragment(fragment, AdvFragment.class.getName());
    }

    /**
     * The message-centre, message-settings and message-content pages all force portrait. Only the
     * centre also receives the cached float fragment.
     */
    private void showCenterInformation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        MessageCenterFragment2 fragment = new MessageCenterFragment2(dialog);
        fragment.setFloatFragment(mFloatFragment);
        showFragment(fragment, MessageCenterFragment2.class.getName());
    }

    private void showSettingMessage() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        MessageSettingFragment fragment = new MessageSettingFragment(dialog);
        showFragment(fragment, MessageSettingFragment.class.getName());
    }

    private void showMessageContent() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        MessageContentFragment fragment = new MessageContentFragment(dialog);
        showFragment(fragment, MessageContentFragment.class.getName());
    }

    /**
     * Each value is read from the extras again and written back into b. Keys that were absent
     * therefore end up present with defaults, e.g. a missing KEY_LOTTERY_ID is stored as 0L and a
     * missing rule as null.
     */
    private void showLotteryNineView() {
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        LotteryNineSquaredFragment fragment = new LotteryNineSquaredFragment(dialog);
        String tag = LotteryNineSquaredFragment.class.getName();
        Bundle b = getIntent().getExtras();
        long id = getIntent().getExtras().getLong(KEY_LOTTERY_ID);
        long drawId = getIntent().getExtras().getLong(KEY_LOTTERY_DRAW_ID);
        int style = getIntent().getExtras().getInt(KEY_LOTTERY_STYLE);
        String rule = getIntent().getExtras().getString(KEY_LOTTERY_RULE);
        int fromId = getIntent().getExtras().getInt(KEY_LOTTERY_FROM);
        b.putLong(KEY_LOTTERY_ID, id);
        b.putInt(KEY_LOTTERY_STYLE, style);
        b.putString(KEY_LOTTERY_RULE, rule);
        b.putLong(KEY_LOTTERY_DRAW_ID, drawId);
        b.putInt(KEY_LOTTERY_FROM, fromId);
        fragment.setArguments(b);
        showFragment(fragment, tag);
    }

    /**
     * Same argument handling as the nine-grid lottery, but shown in the wheel fragment under its
     * own tag.
     */
    private void showLotteryWheelView() {
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        LotteryWheelFragment fragment = new LotteryWheelFragment(dialog);
        String tag = LotteryWheelFragment.class.getName();
        Bundle b = getIntent().getExtras();
        long id = getIntent().getExtras().getLong(KEY_LOTTERY_ID);
        long drawId = getIntent().getExtras().getLong(KEY_LOTTERY_DRAW_ID);
        int style = getIntent().getExtras().getInt(KEY_LOTTERY_STYLE);
        String rule = getIntent().getExtras().getString(KEY_LOTTERY_RULE);
        int fromId = getIntent().getExtras().getInt(KEY_LOTTERY_FROM);
        b.putLong(KEY_LOTTERY_ID, id);
        b.putLong(KEY_LOTTERY_DRAW_ID, drawId);
        b.putInt(KEY_LOTTERY_STYLE, style);
        b.putString(KEY_LOTTERY_RULE, rule);
        b.putInt(KEY_LOTTERY_FROM, fromId);
        fragment.setArguments(b);
        showFragment(fragment, tag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * StackManager is told this activity is current on every resume. The receiver is registered
     * only when the shared static flag is clear and this instance holds none. The flag is set
     * right after, so other instances skip registering.
     */
    @Override
    public void onResume() {
        super.onResume();
        StackManager.setCurrentActivity(this);
        if (!isRegisterRestart && receiver == null) {
            receiver = new RestartBroadcastReceiver();
            registerReceiver(receiver, restart_filter);
            isRegisterRestart = true;
        }
        if (!isInited) {
            isInited = true;
            return;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only an instance that holds its own receiver unregisters it and clears the shared flag. This
     * keeps register and unregister calls paired per instance.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRegisterRestart && receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            isRegisterRestart = false;
        }
    }

    /**
     * Example: with mCancelable true and a fragment whose onBackPressed returns true, the activity
     * stays open. If it returns false, or no fragment was shown, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (mCancelable) {
            if (mCurrentFragment == null) {
                super.onBackPressed();
            } else {
                if (!mCurrentFragment.onBackPressed())
                    super.onBackPressed();
            }
        }
    }

    /**
     * The result is forwarded after super so the current fragment can handle requests it started
     * through this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("sdkplugin", "InnerSdkActivity onActivityResult reqCode=" + requestCode + ", resultCode=" + resultCode
                + ", data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only logs the event and the current fragment's class name. Handling is left to the default
     * implementation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.e("onTouchEvent");
        if (mCurrentFragment != null) {
            LogUtil.e(mCurrentFragment.getClass().getName());
        }
        return super.onTouchEvent(event);
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Runs only for configuration changes this activity handles itself. The content view is given
     * match-parent layout params in both directions so it refills the window after a change such
     * as a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("sdkplugin", "innerSdkActivity onConfigchanged " + newConfig.orientation);
        View contentView = findViewById(R.id.dcn_content);

        contentView.setLayoutParams(
                new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Every orientation request in this class goes through here. If the platform throws while
     * applying a request, the error is printed and the page keeps its previous orientation instead
     * of crashing.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            super.setRequestedOrientation(requestedOrientation);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the nine-grid lottery fragment's class name as its tag. This GT fragment and that
     * lottery fragment therefore share a tag, and showing one removes the other.
     */
    private void showGtDialog() {
        SupportV4DialogFragment dialog = new SupportV4DialogFragment();
        GtFragment fragment = new GtFragment(dialog);
        String tag = LotteryNineSquaredFragment.class.getName();
        fragment.setArguments(getIntent().getExtras());
        showFragment(fragment, tag);
    }

}
