/*
 * Runs a full-screen WebView payment page for one game order and turns its outcome into a single
 * report to the game's pay listener. onCreateView builds the order URL from the arguments: an
 * in-game purchase when KEY_POSITION is 1, a server order when it is 111. It folds the URL's query
 * into one encrypted data parameter and loads it with extra headers. DJWebViewClient watches each
 * navigation: marker paths start a fetch of native payment parameters that go to a payment SDK,
 * RechargeDelegateFragment or back into the WebView, and result-page URLs are read for success or
 * failure. Native outcomes pass through onNativePayResult, which shows the result page or toasts
 * and closes, and through callbackPayment, which the alreadyCallback latch lets report only once;
 * finish reports failure if nothing was reported.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import android.support.v7.view.WindowCallbackWrapper;
import com.dorrevik.R;
import com.dorrevik.android.volley.RedirectError;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.StringRequest;
import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.CommitCallback;
import com.dorrevik.data.AlipayResult;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.UCenterPaymentExitDialog;
import com.dorrevik.download.FileUtils;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.WebViewResourceHelper;
import com.dorrevik.plugin.EventLoggerPluginManager;
import com.dorrevik.promotion.PromotionEventManager;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SygEventUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.udid.VersionUtils;
import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;
import com.brivofen.nfcstd.BrivoFen;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.utils.PayCallBack;
import pay.winner.cn.paylibrary.utils.PayInitializationConfig;
import pay.winner.cn.paylibrary.utils.PaySDK;

/**充值界面
 */
public class UCenterRechargeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Text used for a cancelled payment; it is public while the success and failure texts stay
     * private.
     */
    public static final String MSG_PAY_CANCEL = "支付取消";
    private static final String MSG_PAY_SUCCESS = "支付成功";
    private static final String MSG_PAY_FAILED = "支付失败";
    /** 支付成功 */
    private static final int CODE_PAY_SUCCESS = 200;
    /** 支付取消 */
    private static final int CODE_PAY_CANCEL = -2;
    /** 支付取消(h5支付非可跳转转支付交互的第三方) */
    private static final int CODE_PAY_CANCEL_H5 = -3;
    /** 支付失败 */
    private static final int CODE_PAY_FAILED = -1;

    /**
     * Message code by which alipay's worker thread hands the raw PayTask result string to mHandler
     * on the UI thread.
     */
    private static final int MSG_ALI_PAY = 1;
    /** 支付成功回调给游戏*/
    private static final String PAY_RESULT_SUCCESS = "SUCCESS";
    /** 支付失败回调给游戏*/
    private static final String PAY_RESULT_FAILED = "FAILED";
    /** 支付取消回调给游戏*/
    private static final String PAY_RESULT_CANCEL = "CANCEL";

    /** 支付取消回调给游戏*/
    private static final String PAY_RESULT_CANCEL_H5 = "CANCEL_H5";
    // 银联支付mode
    private static final String UD_PAY_MODE = "00";
    /**
     * Encrypted page URL built in onCreateView and loaded by setUpWebView; it stays null when
     * KEY_POSITION is neither 1 nor 111.
     */
    private String mUrl;
    private WebViewClient mWebViewClient;// 自定义WebClient
    private UserTO mUser;
    private View mContentView;
    /** 充值回退*/
    private View mBackView;
    /**
     * Created by initHandler before setUpWebView runs, because page callbacks post delayed reports
     * and toasts through it as soon as loading starts.
     */
    private Handler mHandler;
    /**
     * Order fields copied from the arguments when KEY_POSITION is 1; they feed the order URL and
     * the tracking calls made on success.
     */
    private float mMoney;
    private String mProductId;
    private String mProductName;
    private String mBody;
    /**
     * Identifier passed to the listener with code 2000 on success; for server orders it holds
     * mOrderNo.
     */
    private String mTransNo;
    private String mExt;
    private String mZoneId;
    private String mZoneName;
    private String mRoleId;
    private String mRoleName;
    private String mOrderNo;
    private static final String TAG = "com.dorrevik";
    private String mCpSign;

    /**
     * Adds KEY_POSITION 1 so onCreateView treats the extras as an in-game purchase; a null
     * activity is ignored.
     */
    public static void open(Activity activity, Bundle extra) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_POSITION", 1);
        show(activity, UCenterRechargeFragment.class, extra, bundle);
    }

    /*** 返回游戏 **/
    private View mEnterGameButton;
    /** 标题*/
    private TextView mTitleView;
    private WebView mWebView;
    /**
     * Pending file callback from onShowFileChooser; onActivityResult answers and clears it, and a
     * new chooser request first answers it with null.
     */
    private ValueCallback<Uri[]> mUploadFileLOLLIPOP;
    /**
     * Sequence id read from the seqId query parameter of the last parameter URL; used in the
     * result page URL and preferred over mTransNo for purchase tracking.
     */
    private String mSeqId;
    private static final int FILECHOOSER_REQUESTCODE = 13520;
    private boolean isCancelByAlipayH5 = false;
    /**
     * Each isGeting flag lets one fetch of its kind run at a time: it is set before the request
     * starts and cleared in the response or error listener, and a call made while it is set only
     * dismisses the progress dialog.
     */
    private boolean isGetingAlipayParameters = false;
    private boolean isGetingAlipayWebToNativeParameters = false;
    /**
     * Shared by executeUdParameters and executeCloudFlashPay, so a running fetch of either kind
     * blocks the other.
     */
    private boolean isGetingUdpayParameters = false;
    // 是否正在获取NFC 回调的参数
    private boolean isGetingNFCParameters = false;
    // 是否正在获取微信支付的参数
    private boolean isGetingWechatParameters = false;
    // 支付宝免密支付回调
    private boolean isGetingAlipayAgreementParameters = false;

    // 支付宝协议支付
    private static final String ALI_AGREEMENT_SCHEME = "alipays://platformapi/startapp?appId="
            + "20000067" + "&url=";

    /**
     * Ids passed to PaySDK.init in onCreate; the channel id is assigned to PaySDK.channelId right
     * after.
     */
    private static final String UP_APP_ID = "100324";
    private static final String UP_CP_ID = "194";
    private static final String UP_CHANNEL_ID = "137";

    /** 是否支付结束(只用来标记支付结果的状态，成功或取消,并不真正表示是否真的finish了 **/
    public static boolean mIsPayFinished;

    /**
     * The value -1024 marks that there is no saved orientation; finish only restores one when the
     * value differs.
     */
    int preOrientation = -1024;

    /**
     * The container is handed to BaseFragment, which hosts this fragment as a dialog or inside the
     * activity.
     */
    public UCenterRechargeFragment(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * Receives the outcome broadcast for agreement payments started by executeAlipayAgreement.
     * KEY_DATA true reports success to both the page and the listener. False reports failure to
     * the listener and runs the page's agreementPayFail script.
     */
    private BroadcastReceiver mAliAgreementReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean success = intent.getBooleanExtra("KEY_DATA", false);
            Log.d("sdkplugin", "Recharge alipay " + success);
            if (success) {
                onNativePayResult("alipayAgreement", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
                callbackPayment(mContext, PAY_RESULT_SUCCESS,false);
            } else {
                callbackPayment(mContext, PAY_RESULT_FAILED,false);
                UCenterRechargeFragment.this.mWebView.loadUrl("javascript:agreementPayFail()");
            }
        };

    };

    /**
     * Registers the agreement receiver, which onDestroy unregisters. It also initialises PaySDK
     * with the UP_ ids, which executeCloudFlashPay needs before it can call PaySDK.getParam.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginLocalBroadcastManager.registerReceiver(PluginLocalBroadcastManager.getInstance(mContext), mAliAgreementReceiver,
                new IntentFilter("com.dorrevik.action.alipay_agreement_result"));

        // The plugin is initialised once per fragment instance with the host activity.
        if (weChatPlugin == null) {
            weChatPlugin = IpaynowPlugin.getInstance().init(getActivity());
        }
        PayInitializationConfig payInitializationConfig=new PayInitializationConfig(mContext);
        payInitializationConfig.setIdMethod(false);
        payInitializationConfig.setShowBall(false);
        PaySDK.init(mContext,getActivity(),UP_CP_ID,UP_APP_ID,payInitializationConfig);
        PaySDK.channelId=UP_CHANNEL_ID;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Built lazily once; the wrapper keeps this dialog's window so each later focus regain can
     * restore the system UI flags.
     */
    private Window.Callback myWindowCallback = null;
    /**
     * Returns the same wrapper on every call; the first call needs getDialog() to be non-null,
     * because the window is read from it.
     */
    @Override
    protected Window.Callback getWindowCallback(Window.Callback base) {
        if (myWindowCallback == null) {
            final Window window = getDialog().getWindow();
            myWindowCallback = new WindowCallbackWrapper(base) {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);

                    if (hasFocus) {
                        // 窗口重新获得焦点时恢复系统 UI 状态，并保证 WebView 底部可见
                        window.getDecorView().setSystemUiVisibility(activitySystemUiVisibility);
                        ensureBottomVisible(window);
                    }
                }
            };
        }
        return myWindowCallback;
    }

    /**
     * Compares the WebView's on-screen bottom with the bottom of the window's visible frame and,
     * when the WebView reaches lower, sets its bottom margin to the overlap. Example: WebView
     * bottom 1080 and frame bottom 1000 give bottomMargin 80. The margin is replaced, not added
     * to, and this method never reduces it when there is no overlap.
     */
    private void ensureBottomVisible(Window window) {
        if (mWebView == null) {
            return;
        }

        Rect r = new Rect();
        getWindowVisibleDisplayFrame(window, r);

        Rect webViewRect = new Rect();
        mWebView.getGlobalVisibleRect(webViewRect);

        if (webViewRect.bottom > r.bottom) {
            Log.e(TAG, "webview.bottom(" + webViewRect.bottom + ") > frame.bottom(" + r.bottom + ")!");

            // The cast needs the WebView's parent to supply margin layout params.
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) mWebView.getLayoutParams());
            if (params != null) {
                params.bottomMargin = webViewRect.bottom - r.bottom;
                mWebView.setLayoutParams(params);
            }
        }
    }

    /**
     * Chooses the area whose bottom counts as visible. With FLAG_LAYOUT_NO_LIMITS set, that is the
     * decor view's full bounds. Otherwise it is the decor view's visible display frame, which
     * leaves out system bars and the soft keyboard.
     */
    private void getWindowVisibleDisplayFrame(Window window, Rect outRect) {
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == WindowManager
                .LayoutParams.FLAG_LAYOUT_NO_LIMITS) {
            // 窗口不受屏幕边界限制时，取整个 DecorView 的区域
            View v = window.getDecorView();
            outRect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        } else {
            window.getDecorView().getWindowVisibleDisplayFrame(outRect);
        }
    }

    /**
     * 隐藏虚拟按钮
     */
    private void hideBottomUIMenu() {
        // Uses the dialog's window when the fragment is shown as a dialog, otherwise the
        // activity's window.
        final View decorView;

        if (getDialog() != null) {
            decorView = getDialog().getWindow().getDecorView();
        } else {
            decorView = getActivity().getWindow().getDecorView();
        }

        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // From API 19 the other branch hides both system bars in sticky immersive mode, so a
            // swipe shows them only for a moment; on API 11 and below neither branch changes
            // anything.
            decorView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            Log.e(TAG, "隐藏了虚拟按钮");
        }
    }

    /**
     * Undoes onCreate's registration and releases PaySDK before the base teardown.
     */
    @Override
    public void onDestroy() {
        PluginLocalBroadcastManager.unregisterReceiver(PluginLocalBroadcastManager.getInstance(mContext), mAliAgreementReceiver);
        PaySDK.onDestroy();
        super.onDestroy();
    }

    /**
     * Builds the content view once per instance and reuses it on later calls, removing it from any
     * old parent first because a view can have only one parent. getArguments must be non-null, and
     * Util.getUserTO must return a user, because its mid, token and name feed both URL builders.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mUser = Util.getUserTO(mContext);
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_payment_main, null);
            // 1 means an in-game purchase with full order details in the arguments; 111 means an
            // existing server order known only by KEY_ORDER_NO.
            int flag = bundle.getInt("KEY_POSITION");
            if (flag == 1) {
                mMoney = bundle.getFloat("KEY_MONEY");
                mProductId = bundle.getString("KEY_PRODUCT_ID");
                mProductName = bundle.getString("KEY_PRDUCTNAME");
                mBody = bundle.getString("KEY_BODY");
                mTransNo = bundle.getString("KEY_TRANS_NO");
                mExt = bundle.getString("KEY_TRANS_EXT");
                mZoneId = bundle.getString("KEY_TRANS_ZONEID");
                mZoneName = bundle.getString("KEY_TRANS_ZONENAME");
                mRoleId = bundle.getString("KEY_TRANS_ROLEID");
                mRoleName = bundle.getString("KEY_TRANS_ROLENAME");
                mCpSign = bundle.getString("KEY_PAY_CP_SIGN");
                // When the argument is absent, 1 is passed on to the URL builder.
                int isPromoted = bundle.getInt("KEY_PAY_FIXED_AMOUNT", 1);
                mUrl = UriHelper.getNewPayV3Uri(mContext, mUser.getMid(), mUser.getAccessToken(),
                    mMoney, mBody, mProductName, mTransNo, mUser.getUsername(), mExt, mZoneId,
                    mZoneName, mRoleId, mRoleName, mCpSign, isPromoted, mProductId);
                // Encryption moves all order fields into the single data parameter; see
                // getEncryptUrl.
                mUrl = getEncryptUrl(mUrl);
            } else {
                if (flag == 111) {
                    mOrderNo = bundle.getString("KEY_ORDER_NO");
                    // Server orders use the order number as mTransNo, so the success report
                    // carries it.
                    mTransNo = mOrderNo;
                    mUrl = UriHelper.getServerPayUri(mContext, mUser.getMid(), mUser.getAccessToken(),
                            mUser.getUsername(), mOrderNo);
                    mUrl = getEncryptUrl(mUrl);
                }
            }
            // This order matters: setUpWebView starts loading, and page callbacks need mHandler
            // and the views bound by setupViews.
            initHandler();
            setupViews();
            mIsPayFinished = false;
            LogUtil.i(TAG, "mUrl = " + mUrl);
            setUpWebView();
        }
        // Reached on every call, including reuse, so a cached view is always detached before it is
        // returned.
        ViewGroup viewGroup = (ViewGroup)mContentView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * js加密数据签名传输
     */
    private String getEncryptUrl(String url) {
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon();
        //3.0以上，clearQuery方法才存在
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Either branch drops the old query, so only the data parameter is left.
            builder = builder.clearQuery();
        } else {
            builder = builder.query(null);
        }
        builder.appendQueryParameter("data", DatabaseUtil.encryptBody(query));
        return builder.toString();
    }

    /**
     * 设置各个控件
     */
    private void setupViews() {
        mIsPayFinished = false;
        // Both navigation controls go to onClick; the title is fixed here because
        // DJWebChromeClient ignores page titles.
        mEnterGameButton = mContentView.findViewById(R.id.dcn_recharge_enter_game);
        mEnterGameButton.setOnClickListener(this);
        mBackView = mContentView.findViewById(R.id.dcn_recharge_back);
        mBackView.setOnClickListener(this);

        mWebView = (WebView) mContentView.findViewById(R.id.dcn_webview);
        mTitleView = (TextView) mContentView.findViewById(R.id.dcn_recharge_title);
        mTitleView.setText(mContext.getString(R.string.dcn_pay_title));
    }

    /**
     * Back first steps through WebView history, except on the order result page. Once there is no
     * history, or the result page is showing, the press is passed on only if an outcome is known;
     * otherwise the exit confirmation opens. Returning true consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        LogUtil.i(TAG, "onBackPressed mIsPayFinished = " + mIsPayFinished);
        if (mWebView.canGoBack() && !isPayResultPage(mWebView.getUrl())) {
            mWebView.goBack();
            return true;
        } else {
            if (mIsPayFinished || alreadyCallback) {
                return false;
            }
            showConfirmExitDialog();
            return true;
        }
    }

    /**
     * 显示退出
     */
    private void showConfirmExitDialog() {
        // Confirming reports CANCEL to the listener before finish, so alreadyCallback is then true
        // and finish skips its default failure report.
        UCenterPaymentExitDialog exitDialog = new UCenterPaymentExitDialog(getActivity(),
                R.style.dcn_dialog_login);
        exitDialog.setOnCancelPayListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                callbackPayment(mContext, PAY_RESULT_CANCEL,false);
                dialog.dismiss();
                finish();
            }
        });
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        params.width = Util.getInt(mContext, 440);
        exitDialog.getWindow().setAttributes(params);
        showDialog(exitDialog, UCenterPaymentExitDialog.class.getName());
    }

    /**
     * The handler runs on the thread that calls initHandler, the UI thread from onCreateView, and
     * handles only MSG_ALI_PAY; other codes return false.
     */
    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_ALI_PAY:
                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                    // Status 6001 only hides the back control, because onNativePayResult returns
                    // early for CODE_PAY_CANCEL, and nothing goes to the listener.
                    String resultStatus = alipayResult.resultStatus;
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.i(TAG, "支付成功");
                        // Setting this lets back and close skip the confirmation dialog.
                        mIsPayFinished = true;
                        onNativePayResult("alipay", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
                        callbackPayment(mContext, PAY_RESULT_SUCCESS,false);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // "6001" 按支付取消处理
                        onNativePayResult("alipay", CODE_PAY_CANCEL, MSG_PAY_CANCEL);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // "8000" 代表支付结果确认中
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Pending confirmation is shown as a failure on the result page, but no
                        // listener report is sent here; finish later reports FAILED if nothing
                        // else has reported.
                        onNativePayResult("alipay", CODE_PAY_FAILED, "支付结果确认中");
                    } else {
                        // 其他值判断为支付失败
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        onNativePayResult("alipay", CODE_PAY_FAILED, MSG_PAY_FAILED);
                    }
                    return true;
                }
                return false;

            }
        });
    }

    /**
     * Return-to-game closes at once when an outcome is known. Back then walks WebView history and
     * closes when there is no history left. Before an outcome both open the exit confirmation.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 返回游戏
        if (id == R.id.dcn_recharge_enter_game) {
            if (mIsPayFinished || alreadyCallback) {
                finish();
            } else {
                showConfirmExitDialog();
            }
        // 返回原H5页面
        } else if (id == R.id.dcn_recharge_back) {
            if (mIsPayFinished || alreadyCallback) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else {
                showConfirmExitDialog();
            }
        }
    }

    /**
     * Calls the setting through a method on an anonymous object; the effect matches the direct
     * setDomStorageEnabled(true) call in setUpWebView.
     */
    private void setDomStorageEnabled(final boolean enabled) {
        new Object() {
            public void setDomStorageEnabled() {
                mWebView.getSettings().setDomStorageEnabled(enabled);
            }
        }.setDomStorageEnabled();
    }

    /**
     * Configures the WebView and attaches both clients. It exposes UcenterRechargeBridge to
     * scripts under the name android and sends downloads to external apps. It then loads mUrl with
     * the HEAD and SDK_VERSION headers. Several settings are set twice through two references to
     * the same WebSettings object; the later call wins.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        WebViewResourceHelper.addChromeResourceIfNeeded(mContext);

        mWebViewClient = new DJWebViewClient();
        DJWebChromeClient mWebChromeClient = new DJWebChromeClient();
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        final WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        // The database and geolocation stores share one private app directory.
        String databasePath = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(databasePath);
        settings.setAppCacheEnabled(true);
        String appCachePath = mContext.getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        // Integer.MAX_VALUE sets no practical size cap on the app cache.
        settings.setAppCacheMaxSize(Integer.MAX_VALUE);
        settings.setAllowFileAccess(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With a network connection every page is fetched fresh; offline, cached copies are used
        // even when expired.
        if (Util.hasConnectedNetwork(mContext)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            setDomStorageEnabled(true);
        }
        
        // Compatibility mode lets an https page load some http sub-resources on Lollipop and
        // later.
        if (VersionUtils.hasLollipop()) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.requestFocus();
        // onPageFinished calls android.onResult with the page's body text, which reaches this
        // bridge.
        mWebView.addJavascriptInterface(new UcenterRechargeBridge(this), "android");

        // Any download the page starts is handed to an external app as a VIEW intent; nothing
        // happens when the fragment has no activity.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                    final String contentDisposition, final String mimetype,
                    final long contentLength) {
                // 下载链接交给外部应用打开
                if(getActivity()!=null){
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        // Cookies are enabled before the first load so the page's session cookies are kept across
        // navigations.
        enableCookie();
        mWebView.loadUrl(mUrl,getHeadMap(mUrl));
        Util.checkNet(mContext);
    }

    /**
     * Below API 21, CookieSyncManager must exist before onPageFinished calls its
     * getInstance().sync(). From API 21, third-party cookies are allowed for this WebView.
     */
    private void enableCookie() {
        CookieManager.setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Util.hasLollipop()) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
      }
    }

    /**
     * Serialises UriHelper's header map for the URL into one JSON value under HEAD and adds a
     * fixed SDK_VERSION header. Used for the first load and for each http, https or file
     * navigation that the client loads itself.
     */
    private HashMap<String,String> getHeadMap(String url){
        HashMap<String,String> map = new HashMap<>();
        HashMap<String,String> headers = UriHelper.getHeaders(mContext,url);
        String encodeHeader = new Gson().toJson(headers);
        map.put("HEAD",encodeHeader);
        map.put("SDK_VERSION", "4922");
        return map;
    }

    /**
     * Confirms script alerts without showing them, sends file uploads to the system chooser, and
     * ignores console messages and page titles.
     */
    private class DJWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message,
                final JsResult result) {
            // Confirming releases the page script, which waits on the alert until it gets an
            // answer.
            result.confirm();
            return true;
        }

        // 旧版 WebView 的文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            // Older WebView versions call these unannotated openFileChooser methods themselves, so
            // they carry no @Override; the one- and two-argument forms pass on to the
            // three-argument one.
            openFileChooser(uploadFile, "*/*", "Filedata");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            openFileChooser(uploadFile, acceptType, "Filedata");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                String capture) {
            // A request still pending is answered with null first, since WebView expects one
            // answer per request before it asks again.
            if (mUploadFile != null) {
                mUploadFile.onReceiveValue(null);
            }
            mUploadFile = uploadFile;
            showFileChooser();
        }


        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Same replacement rule as the older callback: the previous request gets null before
            // this one is stored.
            if (mUploadFileLOLLIPOP != null) {
                mUploadFileLOLLIPOP.onReceiveValue(null);
            }
            mUploadFileLOLLIPOP = filePathCallback;
            showFileChooser();
            // True tells WebView that the chooser result will be delivered later through the
            // callback.
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // False leaves console messages to WebView's default handling.
            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 标题使用本地固定文案，忽略网页标题
        }
    }

    /**
     * Pending file callback from the older openFileChooser forms; it is answered before
     * mUploadFileLOLLIPOP when both are set.
     */
    private ValueCallback<Uri> mUploadFile;
    /**
     * Starts a chooser for any openable content type; the answer comes back in onActivityResult
     * under FILECHOOSER_REQUESTCODE.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(
                Intent.createChooser(intent, "File Chooser"),
                FILECHOOSER_REQUESTCODE);
    }

    /**
     * Fetches the agreement parameters from the intercepted URL and opens ALI_AGREEMENT_SCHEME
     * followed by the raw response as a VIEW intent. The outcome comes back later through
     * mAliAgreementReceiver. Every path returns true, so the WebView does not load the URL itself,
     * even when the fetch is skipped because one is running or there is no network.
     */
    private synchronized boolean executeAlipayAgreement(final Context context, final WebView view,
            final String url) {
        if (isGetingAlipayAgreementParameters) {
            dismissProgress();
            return true;
        }
        if (!Util.checkNet(context)) {
            dismissProgress();
            return true;
        }
        isGetingAlipayAgreementParameters = true;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseSeqId(url);
                    dismissProgress();
                    // The response is appended unencoded after url=, so it must already be in a
                    // form the scheme URL accepts.
                    String str = ALI_AGREEMENT_SCHEME.concat(response);
                    Uri uri = Uri.parse(str);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    isGetingAlipayAgreementParameters = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                isGetingAlipayAgreementParameters = false;
            }
        });
        RequestManager.startRequest(mContext, request);
        return true;
    }

    private synchronized boolean executeAliParameters(final Context context, final WebView view,
            final String url) {
        if (isGetingAlipayParameters) {
            dismissProgress();
            return true;
        }
        if (!Util.checkNet(context)) {
            dismissProgress();
            return true;
        }
        isGetingAlipayParameters = true;
        String finalUrl = url;
        LogUtil.i(TAG, "finalUrl = " + finalUrl);
        StringRequest request = new StringRequest(finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    dismissProgress();
                    if (!TextUtils.isEmpty(response)) {
                        if (!response
                                .contains("android@dorrevik.com")) {
                            // 不含该标记时返回的是页面地址，直接交给 WebView 加载
                            mWebView.loadUrl(response);
                        } else {
                            // The seqId is stored before payment starts, so the result page built
                            // by onNativePayResult names this order.
                            parseSeqId(url);
                            alipay(response);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    isGetingAlipayParameters = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                isGetingAlipayParameters = false;
                if (error instanceof RedirectError) {
                    RedirectError redirectError = (RedirectError) error;
                    String redirectUrl = redirectError.getRedirectUrl();
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        mWebView.loadUrl(redirectUrl);
                    }
                }
            }
        });
        // Must be set before the request starts, or the queue would follow the redirect and the
        // error listener would never see the target.
        request.setShouldThrowRedirectError(true);
        RequestManager.startRequest(mContext, request);
        return true;
    }

    private synchronized boolean executeUdParameters(final Context context, final WebView view,
            final String url) {
        if (isGetingUdpayParameters) {
            dismissProgress();
            return true;
        }
        if (!Util.checkNet(context)) {
            dismissProgress();
            return true;
        }
        isGetingUdpayParameters = true;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    dismissProgress();
                    if (!TextUtils.isEmpty(response)) {
                        if (response.contains("http://") || response.contains("https://")) {
                            mWebView.loadUrl(response);
                        } else {
                            parseSeqId(url);
                            RechargeDelegateFragment.open(mContext, "unionPay",
                                    response, new RechargeDelegateFragment.OnPayResultListener() {
                                        @Override
                                        public void onPayResult(String payType, int code, String msg) {
                                            onNativePayResult(payType, code, msg);
                                        }
                                    });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    isGetingUdpayParameters = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                isGetingUdpayParameters = false;
                Toast.makeText(mContext, "支付失败:网络错误", Toast.LENGTH_LONG).show();
            }
        });
        RequestManager.startRequest(mContext, request);
        return true;
    }

    /**
     * The response is URL-decoded, parsed as JSON and handed with the activity to
     * BrivoFen.genWepayPayRequestJar. The result later arrives in onActivityResult under
     * BrivoFen.reqCod. A decode or parse failure is only logged, and the flag is still cleared in
     * finally.
     */
    private synchronized boolean executeNFCParameters(final Context context, final WebView view,
            final String url) {
        if (isGetingNFCParameters) {
            dismissProgress();
            return true;
        }
        if (!Util.checkNet(context)) {
            dismissProgress();
            return true;
        }
        isGetingNFCParameters = true;

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    dismissProgress();
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject dataJO =
                                    new JSONObject(URLDecoder.decode(response));
                            parseSeqId(url);
                            BrivoFen.getInstance().genWepayPayRequestJar(getActivity(),
                                    dataJO.toString(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    isGetingNFCParameters = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                isGetingNFCParameters = false;
            }
        });
        RequestManager.startRequest(mContext, request);
        return true;
    }

    /**
     * NOW支付官方sdk获取
     */
    private synchronized boolean executeNowWechatParameters(final Context context, final WebView view,
            final String url) {
        // On a non-empty response the flag is cleared inside the UI-thread runnable, not in
        // finally as the other fetchers do. If the fragment has no activity by then, the listener
        // returns before that runnable is posted and the flag stays set.
        if (isGetingWechatParameters) {
            dismissProgress();
            return true;
        }
        if (!Util.checkNet(context)) {
            dismissProgress();
            return true;
        }
        isGetingWechatParameters = true;

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (!TextUtils.isEmpty(response)) {
                    if(UCenterRechargeFragment.this.getActivity()==null){
                        return ;
                    }
                    // Opening the delegate fragment touches the UI, so it runs on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            isGetingWechatParameters = false;

                            parseSeqId(url);
                            RechargeDelegateFragment.open(getActivity(), "nowwechat",
                                    response,
                                    new RechargeDelegateFragment.OnPayResultListener() {

                                        @Override
                                        public void onPayResult(String payType, int code, String msg) {
                                            onNativePayResult(payType, code, msg);
                                        }
                                    });
                        }

                    });
                } else {
                    dismissProgress();
                    isGetingWechatParameters = false;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                isGetingWechatParameters = false;
            }
        });
        RequestManager.startRequest(mContext, request);
        return true;
    }

    /**
     * Set once in onCreate when still null.
     */
    private IpaynowPlugin weChatPlugin = null;

    /**
     * Adds PaySDK.getParam() as the secretKey query parameter before fetching:
     * .../yunSfclient.do?seqId=7 becomes .../yunSfclient.do?seqId=7&secretKey= followed by the
     * encoded value. A response with an http or https address is loaded as a page; otherwise
     * PaySDK.CloudFlashPay runs it and reports through udPayCallBack.
     */
    private boolean executeCloudFlashPay(final Context context, final WebView view,
            final String url) {
        if (isGetingUdpayParameters) {
            dismissProgress();
            return true;
        }
        if (!Util.checkNet(context)) {
            dismissProgress();
            return true;
        }
        isGetingUdpayParameters = true;
        String signParam = PaySDK.getParam();
        String urlWithParam = Uri.parse(url).buildUpon().appendQueryParameter("secretKey",signParam).toString();
        StringRequest request = new StringRequest(urlWithParam, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    dismissProgress();
                    if (!TextUtils.isEmpty(response)) {
                        if (response.contains("http://") || response.contains("https://")) {
                            mWebView.loadUrl(response);
                        } else {
                            // The added secretKey parameter does not affect the seqId that
                            // parseSeqId reads.
                            parseSeqId(urlWithParam);
                            PaySDK.CloudFlashPay(response, udPayCallBack);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    isGetingUdpayParameters = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                isGetingUdpayParameters = false;
                Toast.makeText(context, "支付失败:网络错误", Toast.LENGTH_LONG).show();
            }
        });
        RequestManager.startRequest(context, request);
        return true;
    }

    /**
     * Success updates the page and reports to the listener. Failure only updates the page, so the
     * listener hears of it later, for example from finish.
     */
    private PayCallBack udPayCallBack=new PayCallBack() {
        @Override
        public void PaySucceed() {
            onNativePayResult("unionPay", CODE_PAY_SUCCESS,
                    MSG_PAY_SUCCESS);
            callbackPayment(mContext, PAY_RESULT_SUCCESS,false);
        }

        @Override
        public void PayFailure() {
            onNativePayResult("unionPay", CODE_PAY_FAILED,
                    MSG_PAY_FAILED);
        }
    };

    /**
     * Set by the first callbackPayment and never cleared. It turns later reports into no-ops, lets
     * back and close skip the confirmation, and stops finish from sending its default failure
     * report.
     */
    private boolean alreadyCallback = false;

    /**
     * Reports to ConstantsListener.sPayListener at most once per instance: 2000 with mTransNo on
     * success, 2001 with a localized message on failure, 2002 on either cancel. Success also sets
     * mIsPayFinished, reports the amount for anti-addiction, and logs tracking events with mSeqId,
     * or mTransNo when mSeqId is empty. An unrecognised result sends nothing but still sets
     * alreadyCallback. It returns true on every path.
     */
    private boolean callbackPayment(Context context, String result,boolean isSendPromotionSDK) {

        if (alreadyCallback) {
            Log.w(TAG, "re-callbackPayment:" + result);
            return true;
        }

        if (PAY_RESULT_SUCCESS.equals(result)) {
            mIsPayFinished = true;
            reportPay();
            SygEventUtil.dataTrack(context, 2);
            //推广SDK代码插入
            PromotionEventManager.getInstance().onPay(context,mProductId,TextUtils.isEmpty(mSeqId)?mTransNo:mSeqId,mMoney);
            EventLoggerPluginManager.getInstance().logPurchaseCompleteEvent(true, TextUtils.isEmpty(mSeqId) ? mTransNo : mSeqId, mProductId, String.valueOf(mMoney));
            if (ConstantsListener.sPayListener != null) {
                ConstantsListener.sPayListener.callback(2000, mTransNo);
                // Every call in this class passes false, so a success report never closes the
                // fragment from here.
                if (isSendPromotionSDK) {
                    finish();
                }
            }
        } else if (PAY_RESULT_FAILED.equals(result)) {

            if (ConstantsListener.sPayListener != null) {
                ConstantsListener.sPayListener.callback(2001, context.getString(R.string.dcn_rqf_pay_failed));
            }
        } else if (PAY_RESULT_CANCEL.equals(result) || PAY_RESULT_CANCEL_H5.equals(result)) {

            if (ConstantsListener.sPayListener != null) {
                ConstantsListener.sPayListener.callback(2002, context.getString(R.string.dcn_rqf_pay_cancel));
            }
        }
        alreadyCallback=true;
        return true;
    }

    /**
     * 充值后上报实名中心充值信息
     */
    private void reportPay() {
        // Reports the amount to AntiAddictionSdk unless the user's real-info pay setting status is
        // 3. A missing user, real-info record or SDK instance skips the report, and the commit
        // result is ignored.
        UserTO userTO = Util.getUserTO(mContext);
        if (userTO == null) {
            return;
        }
        RealInfoTo realInfoTO = userTO.getRealInfo();
        if (realInfoTO == null){
            return;
        }
        if (realInfoTO.getPay_real_setting_status() != 3
                && AntiAddictionSdk.getInstance() != null) {
            AntiAddictionSdk.getInstance().reportPay(getActivity(), mMoney, new CommitCallback() {
                @Override
                public void callback(int code, String msg) {
                }
            });
        }
    }

    /**
     * PayTask.pay blocks until the payment UI finishes, so it runs on a new thread. The raw result
     * string is posted to mHandler as MSG_ALI_PAY for decoding on the UI thread.
     */
    private void alipay(final String params) {
        LogUtil.i(TAG, "params = " + params);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                String result = alipay.pay(params, true);
                LogUtil.i(TAG, "result = " + result);
                Message msg = new Message();
                msg.what = MSG_ALI_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);

            }
        };
        new Thread(payRunnable).start();
        // The progress dialog is dismissed as soon as the thread starts, not when the payment
        // ends.
        dismissProgress();
    }

    /** The NFC pay SDK reports to the game's activity; the result comes here through ActivityResultHelper. */
    @Override
    protected int[] getRequestCodes() {
        return new int[]{BrivoFen.reqCod};
    }

    /**
     * Handles results in this order: the NFC SDK code, the file chooser code, then any other
     * intent carrying pay_result or respCode. For other request codes a null intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BrivoFen.reqCod) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // Values other than the four checked below change nothing.
                String ret = bundle.getString("result");
                if ("success".equals(ret)) {
                    // Only success reports to the listener at once; cancel, fail and error update
                    // the page, and finish reports failure later if nothing else has.
                    onNativePayResult("NFC", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
                    callbackPayment(mContext, PAY_RESULT_SUCCESS,false);
                } else if ("cancel".equals(ret)) {
                    onNativePayResult("NFC", CODE_PAY_CANCEL, MSG_PAY_CANCEL);
                } else if ("fail".equals(ret)) {
                    onNativePayResult("NFC", CODE_PAY_FAILED, MSG_PAY_FAILED);
                } else if ("error".equals(ret)) {
                    onNativePayResult("NFC", CODE_PAY_FAILED, MSG_PAY_FAILED);
                }
            }
            return;
        } else if(requestCode ==FILECHOOSER_REQUESTCODE){
            Uri uri = null;
            // A cancelled chooser, or one that returned no data, answers the pending callback with
            // null so the page can ask again.
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            if(uri==null){
                if (mUploadFile != null) {
                    mUploadFile.onReceiveValue(null);
                    mUploadFile = null;
                } else if (mUploadFileLOLLIPOP != null) {
                    mUploadFileLOLLIPOP.onReceiveValue(null);
                    mUploadFileLOLLIPOP = null;
                }
                return;
            }
            // FileUtils.getPath turns the content URI into a file path, and the page receives a
            // file URI built from that path.
            String realPathFromURI = FileUtils.getPath(getActivity(), uri);
            File file = new File(realPathFromURI);
            uri = Uri.fromFile(file);
            if (mUploadFile != null) {
                mUploadFile.onReceiveValue(uri);
                mUploadFile = null;
            } else if (mUploadFileLOLLIPOP != null) {
                Uri[] result = uri != null ? new Uri[]{uri} : null;
                mUploadFileLOLLIPOP.onReceiveValue(result);
                mUploadFileLOLLIPOP = null;
            }
            return;
        }

        if (data == null) {
            return;
        }

        // 支付页面返回处理
        String result = data.getStringExtra("pay_result");
        // Matching ignores case, so SUCCESS and success both count; a non-empty value that matches
        // none is used up with no effect.
        if (!TextUtils.isEmpty(result)) {
            if ("success".equalsIgnoreCase(result)) {
                onNativePayResult("unionPay", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
                callbackPayment(mContext, PAY_RESULT_SUCCESS,false);
            } else if ("fail".equalsIgnoreCase(result)) {
                onNativePayResult("unionPay", CODE_PAY_FAILED, MSG_PAY_FAILED);
            } else if ("cancel".equalsIgnoreCase(result)) {
                onNativePayResult("unionPay", CODE_PAY_CANCEL, MSG_PAY_CANCEL);
            }
            return;
        }
        // respCode 结果回调
        String respCode = data.getStringExtra("respCode");
        // 00 is handled as success, 02 as cancel and any other non-empty value as failure. Unlike
        // pay_result, all three are reported to the listener at once.
        if (!TextUtils.isEmpty(respCode)) {
            if (respCode.equals("00")) {
                onNativePayResult("xqt", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
                callbackPayment(mContext, PAY_RESULT_SUCCESS,false);
            } else if (respCode.equals("02")) {
                onNativePayResult("xqt", CODE_PAY_CANCEL, MSG_PAY_CANCEL);
                callbackPayment(mContext, PAY_RESULT_CANCEL,false);
            } else {
                onNativePayResult("xqt", CODE_PAY_FAILED, MSG_PAY_FAILED);
                callbackPayment(mContext, PAY_RESULT_FAILED,false);
            }
        }
    }

    /**
     * 非WebView构建SDK的支付结果处理策略，通常是渠道走的sdk。
     *
     * @param payType   支付渠道
     * @param payResult 支付结果 失败 成功 取消
     * @param payMsg    支付描述
     */
    private void onNativePayResult(String payType, int payResult, String payMsg) {
        // The back control is hidden for every outcome; a cancel then returns, leaving the page as
        // it is.
        mBackView.setVisibility(View.INVISIBLE);
        if(payResult==CODE_PAY_CANCEL){
            return;
        }
        // In reserve mode a toast shows and the fragment closes 300 ms later. For example
        // payResult -1 shows MSG_PAY_FAILED, then finish reports FAILED unless something already
        // reported. Otherwise the WebView loads the result page built from mSeqId, the code and
        // the message, and parsePayResultByWebPage reads that page's URL.
        if (UriHelper.isReserve()) {
            String msg = "";
            if (payResult == CODE_PAY_SUCCESS) {
                msg = MSG_PAY_SUCCESS;
            } else if (payResult == CODE_PAY_CANCEL||payResult==CODE_PAY_CANCEL_H5) {
                msg = MSG_PAY_CANCEL;
            } else if (payResult == CODE_PAY_FAILED) {
                msg = MSG_PAY_FAILED;
            }

            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 300);

        } else {
            if(mWebView!=null){
                mWebView.loadUrl(UriHelper.getPayResultUrl(mContext, mSeqId, payResult, payMsg));
            }
        }
    }

    /**
     * 从url中解析seqId
     *
     * @param url
     */
    private void parseSeqId(String url) {
        // Replaces mSeqId with the seqId query parameter, which becomes null when the URL has
        // none; an empty URL leaves the old value.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String seqId = uri.getQueryParameter("seqId");
        mSeqId = seqId;
    }

    /**
     * Sends navigations to payment routes, reads result pages, and manages the loading dialog and
     * cookie persistence around each page load.
     */
    private class DJWebViewClient extends WebViewClient {
        public DJWebViewClient(){
        }

        /**
         * On API 24 and later WebView calls this overload. Returning super makes the default
         * implementation call the String overload below, so non-redirect navigations still go
         * through its routing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if(request == null) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            String url = request.getUrl().toString();
            LogUtil.i(TAG,  "shouldOverrideUrlLoading2 url = " + url);
            parsePayResultByWebPage(url);
            // A new wap order records its seqId before the page continues.
            if (url.contains("pay/alipayNewWap.do")) {//支付宝下单
                parseSeqId(url);
            }
            // These pages open in RechargeDelegateFragment instead of this WebView.
            if (url.contains("mclient.alipay.com")) {
                return executeAlipayH5(url);
            }

            boolean isRedirect = request.isRedirect();
            // Redirects return false so WebView follows them itself, without the routing in the
            // String overload.
            if(isRedirect) {
                return false;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        /**
         * Opens the URL in RechargeDelegateFragment as alipayH5. Success updates the page and
         * reports while the fragment stays open. Failure, and any other code such as a cancel,
         * report and close at once. A cancel code -2 only hides the back control in
         * onNativePayResult, then reaches the listener as 2002 through CANCEL_H5.
         */
        private boolean executeAlipayH5(String url) {
            RechargeDelegateFragment.open(mContext, "alipayH5",url,new RechargeDelegateFragment.OnPayResultListener() {
                @Override
                public void onPayResult(String payType, int code, String msg) {

                    Log.e(TAG,"回调code："+code+"，msg："+msg);
                    // From now on onPageStarted no longer shows the loading dialog.
                    isCancelByAlipayH5=true;
                    onNativePayResult(payType,code,msg);
                    if(code==CODE_PAY_SUCCESS){
                        callbackPayment(mContext,PAY_RESULT_SUCCESS,false);
                    } else if(code==CODE_PAY_FAILED){
                        callbackPayment(mContext,PAY_RESULT_FAILED,false);
                        UCenterRechargeFragment.this.finish();
                    } else{
                        callbackPayment(mContext,PAY_RESULT_CANCEL_H5,false);
                        UCenterRechargeFragment.this.finish();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Schemes other than http, https and file go to an external app. Known callback pages
            // mark the payment finished and report success after 3 s. Marker paths start a
            // parameter fetch under a loading dialog. Any other URL is loaded here with the custom
            // headers. The method returns true on every path, including when an exception such as
            // a missing app for a scheme is logged, so WebView never loads the URL by default.
            super.shouldOverrideUrlLoading(view, url);
            LogUtil.i(TAG, "shouldOverrideUrlLoading url = " + url);
            try {
                if (!(url.startsWith("http:") || url.startsWith("https:") || url
                        .startsWith("file:"))) {
                    // 非 http/file 协议交给外部应用处理
                    LogUtil.i(TAG, "shouldOverrideUrlLoading url no http and file need startActivity");
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                if (url.contains("189hi.cn:7011/djpay/callback")
                        || url.contains("wapcashier.alipay.com/cashier/asyn_payment_result.htm")
                        || url.contains("www.mo9.com.cn/gateway/wap_gateway.shtml?m=showPayResult")) {
                    // The delayed report leaves the page time to show; if another report lands
                    // first, alreadyCallback turns this one into a no-op.
                    mIsPayFinished = true;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            callbackPayment(mContext, PAY_RESULT_SUCCESS,false);
                        }
                    }, 3000);
                }
                // 解析 返回结果的URL
                parsePayResultByWebPage(url);

                // The first matching marker wins, so the order of checks decides a URL that
                // contains more than one.
                if (url.contains("alipayclient.do")) {
                    showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
                    return executeAliParameters(mContext, view, url);
                } else if (url.contains("upmpclient.do")) {
                    showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
                    return executeUdParameters(mContext, view, url);
                } else if (url.contains("nfcclient.do")) {
                    showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
                    return executeNFCParameters(mContext, view, url);
                } else if (url.contains("wxNowPayclient.do")) {
                    showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
                    return executeNowWechatParameters(mContext, view, url);
                } else if (url.contains("alipayagreementsign.do")) {
                    showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
                    return executeAlipayAgreement(mContext, view, url);
                } else if(url.contains("yunSfclient.do")){
                    showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
                    return executeCloudFlashPay(mContext,view,url);
                }
                // Loading with explicit headers instead of returning false keeps the HEAD and
                // SDK_VERSION headers on each in-page navigation.
                view.loadUrl(url, getHeadMap(url));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors are only logged; the page stays as WebView shows it.
            LogUtil.d(TAG, "[description:" + description + "] [errorCode:"
                    + errorCode + "] [failingUrl:" + failingUrl + "]");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading any page whose certificate raised the error.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 支付宝 H5 支付回调后不再显示加载框
            if (!isCancelByAlipayH5) {
                showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
            }
        }

        /**
         * Dismisses the loading dialog and persists cookies: flush on Lollipop and later,
         * CookieSyncManager sync below. Shows the back control only when there is history. On the
         * order result page it hides that control and parses the result.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            dismissProgress();
            if (Util.hasLollipop()) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            // Asks the page to hand its body text to the bridge's onResult.
            mWebView.loadUrl("javascript:android.onResult(document.body.innerText);");
            if (mBackView != null) {
                mBackView.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
            }

            if (isPayResultPage(url)) {
                mBackView.setVisibility(View.INVISIBLE);
                parsePayResultByWebPage(url);
            }
        }
    }

    /**
     * A result page is recognised by /order/getResult.do anywhere in the URL; null or empty counts
     * as not a result page.
     */
    private boolean isPayResultPage(String url) {
        // 判断普通充值，支付交互结果页面是否加载完成
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("/order/getResult.do");
    }

    /**
     * Posts the close to the UI thread. There it reports FAILED if nothing has been reported,
     * restores a recorded orientation and runs the base finish. getActivity must still be non-null
     * when finish is called.
     */
    @Override
    protected void finish() {
        getActivity().runOnUiThread(new Runnable() {

            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                if (!alreadyCallback) {
                    // 默认失败
                    callbackPayment(mContext, PAY_RESULT_FAILED,false);
                }
                if(preOrientation != -1024) {
                    getActivity().setRequestedOrientation(preOrientation);
                }
                UCenterRechargeFragment.super.finish();
            }
        });
    }

    /**
     * 解析混合支付结果页面的url，将支付结果回调给游戏方
     *
     * @param url
     * @return
     */
    private boolean parsePayResultByWebPage(String url) {
        // First logs the nearest caller frame that is not a synthetic access$ method. Unless a
        // report was already made, it then reads the result page URL. code=1 marks success and
        // reports after 1 s, and code=0 reports failure after 1 s. Otherwise it asks the page's
        // gePayResult script. Only a non-result page before any report returns false; for example
        // .../order/getResult.do?code=0 returns true and reports FAILED 1000 ms later.
        String caller = "";
        try {
            // 0 is current stack,1 is last stack
            StackTraceElement[] traceList = new Throwable().getStackTrace();
            // Index 0 is this method's own frame, so the search starts at 1.
            for(int i=1; i<traceList.length; i++) {
                StackTraceElement element = traceList[i];
                String callerMethod = element.getMethodName();
                if(TextUtils.isEmpty(callerMethod) || callerMethod.startsWith("access$")) {
                    continue;
                }

                caller = element.getClassName() + "." + callerMethod + ":" + element.getLineNumber();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "parsePayResultByWebPage, caller="+caller+", "+url);
        // Once reported, result URLs are no longer examined, but true still tells callers the
        // outcome is settled.
        if (alreadyCallback) {
            return true;
        }
        if (!isPayResultPage(url)) {
            return false;
        }
        if (url.contains("/order/getResult.do?code=1")) {
            mIsPayFinished = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callbackPayment(mContext, PAY_RESULT_SUCCESS, false);
                }
            }, 1000);
            return true;
        } else if (url.contains("/order/getResult.do?code=0")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callbackPayment(mContext, PAY_RESULT_FAILED, false);
                }
            }, 1000);
            return true;
        } else {
            // evaluateJavascript returns the script value JSON-encoded: a number 1 arrives as 1
            // and matches, while a string "1" arrives with quotes and matches neither branch, so
            // no report is sent.
            mWebView.evaluateJavascript("javascript:gePayResult();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i(TAG, "getpayResultByJs:" + value);
                    if ("1".equals(value)) {
                        callbackPayment(mContext, PAY_RESULT_SUCCESS, false);
                    } else if ("0".equals(value)) {
                        callbackPayment(mContext, PAY_RESULT_FAILED, false);
                    }
                }
            });
        }
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        // The base class shows this fragment full screen.
        return true;
    }
}
