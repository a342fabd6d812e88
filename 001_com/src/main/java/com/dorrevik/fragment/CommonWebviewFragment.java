/*
 * Hosts a WebView page inside a fragment: the start URL gets account and client query parameters
 * and custom headers, navigations are routed by URL substring, and payment-channel URLs are turned
 * into HTTP requests whose responses either load a page or start a native payment through
 * RechargeDelegateFragment or BrivoFen. Every payment outcome flows into onNativePayResult, which
 * loads a result page once, using the seqId that parseSeqId stored earlier. Two JavaScript
 * bridges, "android" and "androidtojs", are added or removed by setBridgesEnabled depending on the
 * page host. The title bar has a normal and a "float" set of controls, switched by setTitleAlpha,
 * and a scale checkbox pair that drives floatFragment.scaleWebView. File inputs go through a
 * storage-permission flow and end in onActivityResult.
 */
package com.dorrevik.fragment;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.design.widget.AppBarLayout;
import com.dorrevik.android.volley.Response.ErrorListener;
import com.dorrevik.android.volley.Response.Listener;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.StringRequest;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.UCenterTokenErrorDialog;
import com.dorrevik.download.FileUtils;
import com.dorrevik.fragment.RechargeDelegateFragment.OnPayResultListener;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.impl.WebViewResourceHelper;
import com.dorrevik.permission.PermissionUtil;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.dbcache.DbToolHelper;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.util.udid.VersionUtils;
import com.dorrevik.widget.CommonNavigationPopupWindow;
import com.dorrevik.widget.CommonNavigationPopupWindow.OnJumpListener;
import com.google.gson.Gson;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;
import com.brivofen.nfcstd.BrivoFen;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.utils.PaySDK;

public class CommonWebviewFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Static, so it is shared by every instance; whoever sets it gets one reload of mUrl on the
	 * next onResume, which clears it again.
	 */
	public static boolean toAppGift;

	/**
	 * Cached across onCreateView calls: when it is non-null the views and WebView already exist
	 * and onCreateView only reloads. onDestroy sets it back to null.
	 */
	private View mContentView;

	private WebView mWebview;

	private View mActionBarLayout;

	private View mMenuView;

	private View mMenuViewFloat;

	private CommonNavigationPopupWindow mNavigationPopupWindow;

	private ImageView mCloseView;

	private ImageView mCloseViewFloat;
	
	/**
	 * The divider lines are shown only when the scale controls are visible and the float controls
	 * are active.
	 */
	private View actionbarLine;
	private View actionbarLineFloat;
	
	private TextView mTitleView;

	private ProgressBar mProgressBar;
	
	private CheckBox scaleCheckBox;

	private CheckBox scaleCheckBoxFloat;
	/**
	 * Set by setTitleAlpha when the title has fully faded (alpha 255); initActionBar and
	 * updateScaleLayout check it before showing any float-variant control.
	 */
	private boolean isShowFloat=false;

	private View scaleLayout;
	
	private View scaleLayoutFloat;
	
	/**
	 * Start URL after dealUrl has added its parameters; onCreateView, onResume and menu selection
	 * reload or replace it.
	 */
	private String mUrl;

	/**
	 * Preferred title: taken from arguments, replaced by a menu item's title when a started URL
	 * matches that item.
	 */
	private String mTitle;

	/**
	 * First page title seen; it is set once and not reset here. A later page title equal to it
	 * means the page still shows its first title, so mTitle is shown instead.
	 */
	private String mNetTitle;
	
	/**
	 * Set when a menu RadioButton is chosen; the next onPageFinished then posts mRunnable, which
	 * clears WebView history and resets this flag.
	 */
	private boolean mHomeKeyClicked = false;

	private List<FloatMenuItemTO> mFloatMenusTos;

	/**
	 * Set by onBackPressed just before goBack so that onPageFinished recomputes the title for the
	 * page it returns to; onPageFinished resets it.
	 */
	private boolean mIsGoBackOrForward = false;

	private boolean mHasNavigationBar = false;

	private boolean mHasMenu = false;

	private Handler mHandler = null;

	private static final String TAG = "com.dorrevik";

	/**
	 * Work buffer for dealUrl and addParameter: addParameter appends to it in place and dealUrl
	 * returns it.
	 */
	private String mCurrentUrl = null;

	/**
	 * The %s receives a version string and the result is appended to the WebView user agent; the
	 * leading space separates it from the existing text.
	 */
	private static final String SDK_UA = " dorrevik_sdk(%s)";

	/**
	 * Once true, onNativePayResult ignores further results; only setupViews resets it, so each
	 * built view loads at most one result page.
	 */
	private boolean isGetResult = false;

	/**
	 * Last seqId query value taken from a payment URL by parseSeqId; it is null when none was
	 * parsed and is passed as-is into the result page URL.
	 */
	private String mSeqId;

	private LinearLayout mRightContainer;
	
	private LinearLayout mRightContainerFloat;

	/**
	 * Clears history after a menu page has finished loading so that Back cannot return to pages
	 * from before the menu jump; onCheckedChanged removes a pending copy before starting a new
	 * load.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mWebview.clearHistory();
			mHomeKeyClicked = false;
		}
	};

	public static final String MSG_PAY_CANCEL = "支付取消";

	/**
	 * Result codes given to onNativePayResult; CODE_PAY_CANCEL makes it return without loading a
	 * result page.
	 */
	private static final int CODE_PAY_SUCCESS = 200;

	private static final String MSG_PAY_SUCCESS = "支付成功";

	private static final int CODE_PAY_FAILED = -1;

	private static final int CODE_PAY_CANCEL = -2;

	private static final String MSG_PAY_FAILED = "支付失败";

	private static final String UD_PAY_MODE = "00";
	
	/**
	 * Each isGeting flag is set before its request starts and cleared in the response or error
	 * callback; while one is set, a repeated navigation to the same channel only dismisses the
	 * progress dialog. executeUdParameters and executeCloudFlashPay share isGetingUdpayParameters,
	 * so either one in flight blocks the other.
	 */
	private boolean isGetingAlipayParameters = false;

	private boolean isGetingUdpayParameters = false;
	
	private boolean isGetingNFCParameters = false;
	
	private boolean isGetingWechatParameters=false;
	
	private boolean isGetingAlipayAgreementParameters = false;
	
	/**
	 * Only setScaleEnable sets this, and nothing in this class clears it; in landscape it makes
	 * updateScaleLayout show the scale controls.
	 */
	private boolean isEnableScale = false;

	/**
	 * Pending upload callback from the pre-Lollipop openFileChooser path; it is answered with a
	 * Uri or null, then cleared, in onActivityResult or by the reject action.
	 */
	private ValueCallback<Uri> mUploadFile;

	/**
	 * Matched in onActivityResult after the request code has been masked to its low 16 bits.
	 */
	private static final int FILECHOOSER_REQUESTCODE = 13520;

	/**
	 * Pending upload callback from onShowFileChooser; it receives a one-element array, or null
	 * when nothing usable was chosen.
	 */
	private ValueCallback<Uri[]> mUploadFileLOLLIPOP;

	/**
	 * Receives the agreement-signing result broadcast over the plugin local broadcast manager: a
	 * true KEY_DATA loads the success result page, while a false or missing one calls the page's
	 * agreementFail() script.
	 */
	private BroadcastReceiver mAliAgreementReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean result = intent.getBooleanExtra("KEY_DATA", false);
			if (result) {
				onNativePayResult("alipayAgreement", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
			} else {
				mWebview.loadUrl("javascript:agreementFail();");
			}
		}
	};
	/**
	 * One listener instance is shared by both checkboxes, so syncCheckBoxScale can detach and
	 * reattach the same object.
	 */
	private ScaleCheckListener mScaleCheckListener = new ScaleCheckListener();

	public CommonWebviewFragment(IDialogFragmentContainer fragment) {
		super(fragment);
	}

	public WebView getWebview() {
		return mWebview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment, not only as long as its view.
		PluginLocalBroadcastManager.registerReceiver(PluginLocalBroadcastManager.getInstance(mContext),
				mAliAgreementReceiver, new IntentFilter("com.dorrevik.action.alipay_agreement_result"));
	}

	@Override
	public void onDestroy() {
		// Unregisters first so a late broadcast cannot call loadUrl on the destroyed WebView
		// below.
		PluginLocalBroadcastManager.unregisterReceiver(PluginLocalBroadcastManager.getInstance(mContext), mAliAgreementReceiver);
		if (mWebview != null) {
			mWebview.stopLoading();
			mWebview.destroy();
			// A covered page is removed and later re-added (FloatFragment), so it builds a new view.
			mContentView = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On the first call the arguments supply URL, title and menu flag; on later calls the
		// cached view is reused and the arguments are not read again.
		Bundle args = getArguments();
		if (mContentView == null) {
			mUrl = args.getString("_url");
			mTitle = args.getString("_title");
			mHasMenu = args.getBoolean("_has_menu", false);

			mContentView = LayoutInflater.from(new PluginContextWrapper(getActivity(), true)).inflate(R.layout.dcn_common_web, null);
			// Giving the root a click listener makes it clickable, so taps on empty areas are
			// consumed by this view instead of reaching views behind it.
			mContentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// Must run before setupViews, because onPageStarted iterates mFloatMenusTos on every
			// page start.
			mFloatMenusTos = DatabaseUtil.getInstance(mContext).getAllActiveMenu(4);
			mHasNavigationBar = false;
			// The URL has to be finished before initWebView, which loads mUrl at its end.
			mUrl = dealUrl(mUrl);
			// The handler must exist before the WebView is set up, since client callbacks and
			// bridge methods post to it.
			initHandler();
			setupViews();
		} else {
			// Reuse path: the orientation or scale state may have changed while the view was
			// detached, so the controls are laid out again before reloading.
			updateScaleLayout();
			mWebview.loadUrl(mUrl, getHeadMap(mUrl));
		}
		// A View can have only one parent; returning the cached view while it is still attached
		// would make the new container fail when it adds it.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	private String dealUrl(String url) {
		mCurrentUrl = url;
		if (!TextUtils.isEmpty(mCurrentUrl)) {
			UserTO user = Util.getUserTO(mContext);
			if (user != null) {
				addParameter("oa_at", user.getAccessToken());
				addParameter("oa_appid", Dorrevik.getAppId());
			}
			addParameter("_f", "sdk");
			addParameter("nfc", UriHelper.getNfc(mContext) + "");
		}
		return mCurrentUrl;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Consumes the static flag so the reload happens once per setting.
		if (CommonWebviewFragment.toAppGift) {
			toAppGift = false;
			mWebview.loadUrl(mUrl, getHeadMap(mUrl));
		}
	}

	/**
	 * Builds the two extra headers sent only with URLs this class loads itself: "HEAD" is the Gson
	 * JSON of UriHelper.getHeaders for that URL, and "SDK_VERSION" is a fixed value. Pages on
	 * other hosts are loaded without them.
	 */
	private HashMap<String, String> getHeadMap(String url) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("HEAD", new Gson().toJson(UriHelper.getHeaders(mContext, url)));
		headers.put("SDK_VERSION", "4922");
		return headers;
	}

	/**
	 * Appends "key=value" to mCurrentUrl with '?' when the URL has no query yet and '&' otherwise,
	 * for example "a?x=1" plus ("_f", "sdk") gives "a?x=1&_f=sdk".
	 */
	private void addParameter(String key, String value) {
		String parameter = key + "=" + value;
		// A pair that already appears anywhere in the URL is not added twice, so calling dealUrl
		// again on its own output leaves it unchanged.
		if (mCurrentUrl.contains(parameter)) {
			return;
		}
		if (mCurrentUrl.contains("?")) {
			mCurrentUrl = mCurrentUrl + "&";
		} else {
			mCurrentUrl = mCurrentUrl + "?";
		}
		mCurrentUrl = mCurrentUrl + parameter;
	}

	private void initHandler() {
		// Bound to the main looper so that runnables posted from bridge methods, which WebView
		// calls off the UI thread, touch views on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * mWebview must be assigned before initWebView, which configures it and starts the first load.
	 */
	private void setupViews() {
		mWebview = (WebView)mContentView.findViewById(R.id.dcn_common_wv_content);
		initActionBar();
		initWebView();
		// A fresh view gets its own single result-page load.
		isGetResult = false;
	}

	private void initActionBar() {
		mActionBarLayout = mContentView.findViewById(R.id.dcn_actionbar);
		
		// Optional title-bar background read from the local image cache under a stored URL; when
		// nothing is cached the layout's own background stays.
		Drawable drawable = new AsyncImageLoader(mContext).getDrawbleFromLocal(Util.getFromSharedPreferences("dj_float_title_pic_url", mContext, null));

		if (drawable != null) {
			mActionBarLayout.setBackgroundDrawable(drawable);
		}

		mProgressBar = (ProgressBar)mContentView.findViewById(R.id.dcn_popupwindow_up_progressbar);
		mMenuView = mContentView.findViewById(R.id.dcn_actionbar_iv_setting);
		
		
		mMenuViewFloat = mContentView.findViewById(R.id.dcn_actionbar_iv_setting_float);
		
		
		
		mMenuView.setOnClickListener(this);
		mMenuViewFloat.setOnClickListener(this);
		
		
		mTitleView = (TextView)mContentView.findViewById(R.id.dcn_actionbar_tv_title);
		mTitleView.setOnClickListener(this);
		mTitleView.setText(mTitle);

		scaleLayout = mContentView.findViewById(R.id.dcn_actionbar_menu_group);
		scaleLayoutFloat = mContentView.findViewById(R.id.dcn_actionbar_menu_group_float);
		actionbarLine=mContentView.findViewById(R.id.dcn_actionbar_line);
		actionbarLineFloat=mContentView.findViewById(R.id.dcn_actionbar_line_float);
		
		mRightContainer = (LinearLayout)mContentView.findViewById(R.id.dcn_right_container);
		mRightContainerFloat = (LinearLayout) mContentView.findViewById(R.id.dcn_right_container_float);
		
		scaleLayout.setOnClickListener(this);
		scaleLayoutFloat.setOnClickListener(this);
		scaleCheckBox = (CheckBox)mContentView.findViewById(R.id.dcn_actionbar_cx_scale);
		scaleCheckBoxFloat = (CheckBox)mContentView.findViewById(R.id.dcn_actionbar_cx_scale_float);
		// Needs every view it toggles to be found first, which is why it runs after all the
		// findViewById calls above.
		updateScaleLayout();
		// Unchecked before the listener is attached, so setting up does not trigger a scale
		// change.
		scaleCheckBox.setChecked(false);
		scaleCheckBoxFloat.setChecked(false);
		scaleCheckBox.setOnCheckedChangeListener(mScaleCheckListener);
		scaleCheckBoxFloat.setOnCheckedChangeListener(mScaleCheckListener);
			mMenuView.setVisibility(View.VISIBLE);
			// isShowFloat is still false at this point unless it was set earlier, so the float
			// menu button normally stays hidden until setTitleAlpha switches modes.
			if(isShowFloat){
				mMenuViewFloat.setVisibility(View.VISIBLE);
			}
			
			// 透明度处理
			mCloseView = (ImageView)mContentView.findViewById(R.id.dcn_actionbar_close_iv);
			mCloseView.setOnClickListener(this);
			
			mCloseViewFloat = (ImageView)mContentView.findViewById(R.id.dcn_actionbar_close_iv_float);
			mCloseViewFloat.setOnClickListener(this);
			
			// 默认完全透明
			setTitleAlpha(0);
			
			// isTitleScrollable decides whether collapsing the app bar fades the title; this class
			// returns false, so the toolbar is kept from scrolling.
			AppBarLayout appbar = (AppBarLayout)mContentView.findViewById(R.id.dcn_temp_view);
			if (isTitleScrollable()) {
				appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
					@Override
					public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
						// Alpha grows linearly with the collapse offset over 45dp. At density 2
						// the range is 90px: an offset of -45 gives 0.5*255 = 127, and an offset
						// of -90 gives 255, which switches to the float controls.
						int totalScrollRange = Util.dip2px(mContext, 45);
						int alpha = (int)((Math.abs(verticalOffset) * 1.0f / totalScrollRange)*255);
						setTitleAlpha(alpha);
					}
				});
			} else {
				// 设置不让滚动
				AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) appbar.getChildAt(0).getLayoutParams();
				// Replaces the toolbar child's scroll flags with ENTER_ALWAYS alone, which is how
				// the bar is held in place here.
				toolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
				appbar.getChildAt(0).setLayoutParams(toolbarLayoutParams);
			}
	}

	/**
	 * The scale controls are shown when floatFragment reports a big scale, or when scaling is
	 * enabled and the inherited orientation is not portrait; the right container is then 84dp wide
	 * instead of 48dp. For example, with isEnableScale true in landscape they are shown at 84dp;
	 * in portrait with floatFragment null they are hidden at 48dp.
	 */
	private void updateScaleLayout() {
		LinearLayout.LayoutParams actionbarRightLp = new LinearLayout.LayoutParams(Util.dip2px(mContext, 84), Util.dip2px(mContext, 30));
		// The main container gets new LinearLayout params on each call, while the float
		// container's existing RelativeLayout params are edited in place so its layout rules are
		// kept.
		RelativeLayout.LayoutParams actionbarRightLpFloat = (RelativeLayout.LayoutParams)mRightContainerFloat.getLayoutParams();
		// 0 means not portrait and 1 means portrait; only the 0 case is tested below.
		int orientationPortrait=-1;
		if(orientation!=Configuration.ORIENTATION_PORTRAIT){
			orientationPortrait=0;
		}else{
			orientationPortrait=1;
		}
		
		// In the shown branch the float-variant parts appear only in float mode, while the hidden
		// branch hides both variants unconditionally.
		if ((floatFragment!=null&&floatFragment.isScaleBig()) 
				|| (isEnableScale && orientationPortrait == 0)) {
			scaleLayout.setVisibility(View.VISIBLE);
			if(isShowFloat){
				scaleLayoutFloat.setVisibility(View.VISIBLE);
				actionbarLine.setVisibility(View.VISIBLE);
				actionbarLineFloat.setVisibility(View.VISIBLE);
			}
			actionbarRightLp.width = Util.dip2px(mContext, 84);
			actionbarRightLpFloat.width = Util.dip2px(mContext, 84);
		} else {
			scaleLayout.setVisibility(View.GONE);
			scaleLayoutFloat.setVisibility(View.GONE);
			actionbarLine.setVisibility(View.GONE);
			actionbarLineFloat.setVisibility(View.GONE);
			actionbarRightLp.width = Util.dip2px(mContext, 48);
			actionbarRightLpFloat.width = Util.dip2px(mContext, 48);
		}
		mRightContainer.setLayoutParams(actionbarRightLp);
		mRightContainerFloat.setLayoutParams(actionbarRightLpFloat);
	}

	/**
	 * alpha runs from 0, title bar fully shown, to 255, fully faded. The close and right icons
	 * take alpha while the bar background and title text take 255 - alpha, so one fades in as the
	 * other fades out. For example alpha 100 gives the icons 100 and the bar and title 155.
	 */
	private void setTitleAlpha(int alpha) {
		// Reaching zero opacity swaps in the float close button and right container and hides the
		// normal bar.
		int opaqueAlpha = 255 - alpha;
		// 标题和actionbar background
		if (opaqueAlpha <= 0) {
			isShowFloat=true;
			mCloseViewFloat.setVisibility(View.VISIBLE);
			mRightContainerFloat.setVisibility(View.VISIBLE);
			mActionBarLayout.setVisibility(View.GONE);
		} else {
			isShowFloat=false;
			mCloseViewFloat.setVisibility(View.GONE);
			mRightContainerFloat.setVisibility(View.GONE);
			mActionBarLayout.setVisibility(View.VISIBLE);
		}
		
		// Each drawable is mutated before setAlpha so the change does not spread to other views
		// sharing the same drawable state.
		Drawable closeIcon = mCloseView.getBackground();
		if (closeIcon != null) {
			closeIcon.mutate();
			closeIcon.setAlpha(alpha);
		}
		Drawable rightIcon = mRightContainer.getBackground();
		if (rightIcon != null) {
			rightIcon.mutate();
			rightIcon.setAlpha(alpha);
		}
		Drawable actionbarBg = mActionBarLayout.getBackground();
		if (actionbarBg != null) {
			actionbarBg.mutate();
			actionbarBg.setAlpha(opaqueAlpha);
		}
		mTitleView.setTextColor(Color.argb(opaqueAlpha, 255, 255, 255));
	}

	/**
	 * Detaches the listener around each setChecked so that syncing one box does not fire
	 * ScaleCheckListener again and rescale the WebView.
	 */
	private void syncCheckBoxScale(boolean isChecked) {
		scaleCheckBox.setOnCheckedChangeListener(null);
		scaleCheckBox.setChecked(isChecked);
		scaleCheckBox.setOnCheckedChangeListener(mScaleCheckListener);

		scaleCheckBoxFloat.setOnCheckedChangeListener(null);
		scaleCheckBoxFloat.setChecked(isChecked);
		scaleCheckBoxFloat.setOnCheckedChangeListener(mScaleCheckListener);
	}

	/**
	 * Unlike syncCheckBoxScale this fires the listener. When floatFragment exists, the first box's
	 * listener silently syncs the second, so the second call changes nothing and the scale happens
	 * once; when floatFragment is null both boxes just change state.
	 */
	public void setCheckScale(boolean isCheck) {
		scaleCheckBox.setChecked(isCheck);
		scaleCheckBoxFloat.setChecked(isCheck);
	}

	/**
	 * Only enable = true has an effect; passing false leaves isEnableScale as it was.
	 */
	public void setScaleEnable(boolean enable,int streamID) {
		if(enable){
			isEnableScale = true;
		}
	}
	
	/**
	 * 请求地址并在webview中加载返回的结果
	 * 
	 * @param url
	 */
	private void getWebToNative(String url) {
		// The response body itself is treated as the URL to load; an empty body or a request error
		// only dismisses the progress dialog.
		StringRequest request = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					dismissProgress();
					if (!TextUtils.isEmpty(response)) {
						mWebview.loadUrl(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
			}

		});
		RequestManager.startRequest(mContext, request);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Runs before any settings are touched so the WebView can find the resources it needs from
		// inside the plugin context.
		WebViewResourceHelper.addChromeResourceIfNeeded(mContext);
		// Software rendering is the starting layer; onPageStarted replaces it once with the final
		// choice.
		mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings settings = mWebview.getSettings();
		// 启动html5双击放大缩小
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);

		// 设置此方法可以让webview支持h5的页面
		settings.setJavaScriptEnabled(true);
		// 设定支持viewport
		settings.setUseWideViewPort(true);
		// 设定支持view缩进页面适合屏幕,当前webView宽度超过预设宽度时,缩小WebView以适合屏幕
		settings.setLoadWithOverviewMode(true);

		// 设置支持dom存储
		settings.setDomStorageEnabled(true);

		// 启用数据库
		settings.setDatabaseEnabled(true);

		// 设置启用地理定位
		settings.setGeolocationEnabled(true);

		// Database and geolocation storage share one app-private directory.
		String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();

		// 非wap网站 databases
		settings.setDatabasePath(dir);
		// 非wap网站 HTML5 geolocation
		settings.setGeolocationDatabasePath(dir);

		// 开启应用缓存
		settings.setAppCacheEnabled(true);

		// 设置应用缓存路径
		settings.setAppCachePath(mContext.getDir("cache", Context.MODE_PRIVATE).getPath());

		// 设置应用缓存大小
		settings.setAppCacheMaxSize(1024 * 1024 * 16);

		settings.setAllowFileAccess(true); //设置可以访问文件
		// 提高渲染优先级
		settings.setRenderPriority(RenderPriority.HIGH);

		// 设置混和代码 5.0以上该项sec置为兼容模式，否则https与http混合显示时，会有不能访问图片的问题
		if (VersionUtils.hasLollipop()) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		// 修改user-agent
		String ua = settings.getUserAgentString();
		// The user agent loses its "Mozilla/5.0" token and gains SDK_UA with version "4.9.2", so
		// "Mozilla/5.0 (Linux; ...)" becomes " (Linux; ...) dorrevik_sdk(4.9.2)".
		ua = ua.replace("Mozilla/5.0", "");
		ua = ua.concat(String.format(SDK_UA, "4.9.2"));
		settings.setUserAgentString(ua);

		// Connectivity is checked once at setup; the cache mode is not changed later if the
		// network comes or goes.
		if (Util.hasConnectedNetwork(mContext)) {
			// 有网络时不使用缓存
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			// 没网络时优先加载缓存,缓存没有则加载网络上的
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// 设置渲染优先级(实验性)
		settings.setRenderPriority(RenderPriority.HIGH);

		// 添加支付事件监听
		mWebview.addJavascriptInterface(new PayBridge(this), "android");

		// Downloads are not handled in the WebView but handed to whichever app opens the URL, and
		// only while the fragment is attached.
		mWebview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (getActivity() != null) {

					Uri uri = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(intent);

				}
			}
		});

		mWebview.setWebViewClient(new WebViewClient() {
			// Kept per client, so the layer type is chosen on the first page start only.
			private boolean layerTypeAlreadySet = false;

			// Used on newer API levels. The result-page URL with code=1 or code=0 schedules an
			// "alipay" success or failure result 3 seconds later without stopping the load; a URL
			// containing mclient.alipay.com goes to the native H5 delegate; redirects are left to
			// the WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (request != null) {
					String url = request.getUrl().toString();
					if (url.contains("/order/getResult.do?code=1")) {
						mHandler.postDelayed(new Runnable() {
							public void run() {
								onNativePayResult("alipay", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
							}
						}, 3000);
					} else if (url.contains("/order/getResult.do?code=0")) {
						mHandler.postDelayed(new Runnable() {
							public void run() {
								onNativePayResult("alipay", CODE_PAY_FAILED, MSG_PAY_FAILED);
							}
						}, 3000);
					}
					if (url.contains("pay/alipayNewWap.do")) {
						parseSeqId(url);
					}
					if (url.contains("mclient.alipay.com")) {
						return executeAlipayH5(url);
					} else if (request.isRedirect()) {
						return false;
					}
				}
				// The default implementation forwards to the String overload below, so ordinary
				// non-redirect navigations still pass through its routing.
				return super.shouldOverrideUrlLoading(view, request);
			}

			// Routes by URL substring in a fixed order: payment channels first, then the
			// game-center scheme, then local-file conversion, the QQ scheme, web URLs, and finally
			// any other scheme through an external VIEW intent. Returning true means the WebView
			// does not load the original URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				LogUtil.i(TAG, "CommonWebLayout shouldOverrideUrlLoading url = " + url);
				try {
					// Each payment branch shows the loading dialog before its helper runs; the
					// helper dismisses it when it returns early or when its request completes.
					if (url.contains("alipayclient.do")) {
						showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
						return executeAliParameters(mContext, view, url);
					} else if (url.contains("upmpclient.do")) {
						showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);

						return executeUdParameters(mContext, view, url);
					}else if (url.contains("nfcclient.do")) {
						showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
						
						return executeNFCParameters(mContext, view, url);
					}else if(url.contains("wxNowPayclient.do")){
						//微信支付
						showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
						return executeNowWechatParameters(mContext, view, url);
					}else if(url.contains("yunSfclient.do")){
						showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
						return executeCloudFlashPay(mContext,view,url);
					}else if (url.contains("changeAgreementSign.do")) {
						showProgress(mContext.getString(R.string.dcn_recharge_web_loading), null);
						return executeAlipayAgreement(mContext, view, url);
					} else if (SchemeUtil.checkAndOpenGameCenter(mContext, url)) {
						return true;
					} else {
						final long netGameId = Util.getFromSharedPreferences("dj_netGameId", mContext, -1L);
						final DbToolHelper dbToolHelper = new DbToolHelper(mContext, netGameId, url);
						url = dbToolHelper.convertToLocalUrl(url);
						// A local copy gets the bridges and is loaded directly, then a check for a
						// newer copy is started.
						if (url.startsWith("file://")) {
							setBridgesEnabled(true);
							mWebview.loadUrl(url);
							dbToolHelper.checkUpdate();
							return true;
						} else if (url.startsWith("mqqopensdkapi://")) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							return true;
						} else if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
							String host = null;
							try {
								host = new URL(url).getHost();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							// Matching hosts get the SDK query parameters, except alipayNewWap.do
							// pages, plus the bridges and the extra headers. Other hosts keep the
							// bridges only when UriHelper.isSdkHost accepts them and are loaded
							// without headers.
							if (host != null && isDorrevikHost(host)) {
								if (!url.contains("alipayNewWap.do")) {
									url = dealUrl(url);
								}
								setBridgesEnabled(true);
								mWebview.loadUrl(url, getHeadMap(url));
							} else {
								// The bridges are set before loadUrl so the new page starts with
								// the right set of injected objects.
								setBridgesEnabled(UriHelper.isSdkHost(Uri.parse(url)));
								mWebview.loadUrl(url);
							}
							return true;
						}
					}
					// Reached when a branch above did not return, for example a non-web scheme or
					// a local URL that was not http, https or file.
					LogUtil.i(TAG, "CommonWebLayout shouldOverrideUrlLoading url no http and file need startActivity");

					Uri uri = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After an exception, such as no app able to open the intent, the navigation is
				// still consumed, so the WebView does not try to load the URL.
				return true;
			}

			// Enables the bridges again when a page on a matching or SDK host starts; this hook
			// never removes them. It also adds a remove() polyfill on API 18 and below, sets the
			// layer type once and applies a menu item's title.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap faviconBitmap) {
				super.onPageStarted(view, url, faviconBitmap);
				LogUtil.d("CommonWebLayout onPageStarted url=" + url);
				// A URL that parses without a host gives null here and skips the bridge step.
				String startHost = url == null ? null : Uri.parse(url).getHost();
				if (startHost != null && (isDorrevikHost(startHost) || UriHelper.isSdkHost(Uri.parse(url)))) {
					setBridgesEnabled(true);
				}
				// Older WebViews lack HTMLElement.prototype.remove, so a small shim is injected
				// when the page starts.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					view.loadUrl("javascript:if (!('remove' in HTMLElement.prototype)) { HTMLElement.prototype.remove = function() {\n" +
							"        this.parentNode.removeChild(this);\n" +
							"    }; console.log('inject remove to HTMLElement');}");
				}
				// Stops here once the fragment is detached, so no views are touched after that.
				if (getActivity() == null) {
					return;
				}
				if (!layerTypeAlreadySet) {
					// 配置了软件渲染或4.4及以下版本使用软件渲染，其他使用硬件渲染
					if (Dorrevik.getInstance().isWebLayerSoftware || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					} else {
						mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
					layerTypeAlreadySet = true;
				}
				// Menu URLs are compared case-insensitively; if several items share the URL, the
				// last one's title wins.
				for (int i = 0, size = mFloatMenusTos.size(); i < size; i++) {
					FloatMenuItemTO floatMenuItemTo = mFloatMenusTos.get(i);
					if (url.equalsIgnoreCase(floatMenuItemTo.getUrl())) {
						mTitle = floatMenuItemTo.getTitle();
					}
				}
			}

			// Title recomputation happens here only after Back, when Util.hasKitkat() holds,
			// because onReceivedTitle may not fire for a page restored from history.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.d("CommonWebLayout onPageFinished url=" + url);
				dismissProgress();
				
                // The title rule matches onReceivedTitle: keep mTitle while the page title equals
                // the first one seen, otherwise show the page title cut at the first '_' past
                // position 0.
                if (Util.hasKitkat() && mIsGoBackOrForward) {
	                if (mNetTitle == null) {
	                    mNetTitle = view.getTitle();
	                    if (!TextUtils.isEmpty(mTitle)) {
	                    	setTitle(mTitle);
	                        return;
	                    }
	                } else if (mNetTitle.equals(view.getTitle())) {
	                    if (!TextUtils.isEmpty(mTitle)) {
	                    	setTitle(mTitle);
	                        return;
	                    }
	                }
	                String netTitle = view.getTitle();
		            if(!TextUtils.isEmpty(netTitle)){
		            	int position = netTitle.indexOf("_");
		            	if(position>0){
		            		netTitle = netTitle.substring(0, position);
		            	}
		            	setTitle(netTitle);
		            }else{
		            	setTitle(null);
		            }
                }
				// Posted rather than run directly so the history clear happens after the finished
				// page settles into the back stack.
				if (mHomeKeyClicked) {
					mWebview.post(mRunnable);
				}
				// Reset on every finish so a later forward navigation does not recompute the title
				// as if it were a Back.
				mIsGoBackOrForward = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.d("onReceivedError " + errorCode + " " + description);
			}

			// Any SSL error cancels the load; the page does not proceed.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
				LogUtil.d("onReceivedSslError");
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				LogUtil.d("doUpdateVisitedHistory " + url);
			}
		});
		mWebview.setWebChromeClient(new WebChromeClient() {
			// Any progress change dismisses the navigation popup. At 100 the bar is filled and
			// then hidden 500 ms later so the full bar is briefly visible.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Dismisses the popup on every progress tick so it cannot stay open over a page
				// that is loading.
				if (mNavigationPopupWindow != null) {
					mNavigationPopupWindow.dismiss();
				}

				if (newProgress == 100) {
					mProgressBar.setProgress(newProgress);
					mProgressBar.postDelayed(new Runnable() {
						@Override
						public void run() {
							mProgressBar.setVisibility(View.GONE);
						}
					}, 500);
				} else {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				LogUtil.d("onReceivedTitle");
				if (mNetTitle == null) {
					mNetTitle = view.getTitle();
					if (!TextUtils.isEmpty(mTitle)) {
						setTitle(mTitle);
						return;
					}
				} else if (mNetTitle.equals(view.getTitle())) {
					if (!TextUtils.isEmpty(mTitle)) {
						setTitle(mTitle);
						return;
					}
				}
				if(!TextUtils.isEmpty(title)){
	            	int position = title.indexOf("_");
	            	if(position>0){
	            		title = title.substring(0, position);
	            	}
	            	setTitle(title);
	            }else{
	            	setTitle(null);
	            }
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				openFileChooser(uploadFile, "*/*", "Filedata");
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
				openFileChooser(uploadFile, acceptType, "Filedata");
			}

			// A still-pending earlier callback is answered with null first so the page's previous
			// request completes before being replaced.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				if (mUploadFile != null) {
					mUploadFile.onReceiveValue(null);
				}
				mUploadFile = uploadFile;
				showFileChooser();
			}

			// Returning true takes ownership of filePathCallback, so it must later be answered in
			// onActivityResult or by the reject action.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				if (mUploadFileLOLLIPOP != null) {
					mUploadFileLOLLIPOP.onReceiveValue(null);
				}
				mUploadFileLOLLIPOP = filePathCallback;
				showFileChooser();
				return true;
			}
		});
		// 添加js交互接口
		mWebview.addJavascriptInterface(new CommonWebviewBridge(this), "androidtojs");
		// 支持cookie
		enableCookie();
		mWebview.loadUrl(mUrl, getHeadMap(mUrl));
	}

	/**
	 * The delegate's listener result is posted to the main-thread handler before onNativePayResult
	 * touches the WebView; returning true stops the WebView from loading the URL itself.
	 */
	private boolean executeAlipayH5(String url) {
		RechargeDelegateFragment.open(mContext, "alipayH5", url, new OnPayResultListener() {
			@Override
			public void onPayResult(final String payMode, final int code, final String msg) {
				Log.e(TAG, "回调code：" + code + "，msg：" + msg);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onNativePayResult(payMode, code, msg);
					}
				});
			}
		});
		return true;
	}

	/**
	 * CookieSyncManager has to exist before CookieManager is used on versions before Lollipop;
	 * third-party cookies are a per-WebView setting from Lollipop on.
	 */
	private void enableCookie() {
		CookieManager.setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(mContext);
		}
		CookieManager manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		if (Util.hasLollipop()) {
			manager.setAcceptThirdPartyCookies(mWebview, true);
		}
	}

	/**
	 * Clears session and persistent cookies and then all web storage. Only versions above
	 * Lollipop, API 22 and later, take the removeAllCookies and flush path; API 21 and older use
	 * the legacy calls.
	 */
	protected void deleteCookie() {

		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			cookieManager.removeAllCookie();// 清除所有Cookie
			CookieSyncManager.getInstance().sync();
		}
		WebStorage.getInstance().deleteAllData();
	}

	/**
	 * If read permission is granted the chooser opens at once. If neither storage permission is
	 * declared in the manifest the request is rejected without a prompt. Otherwise a reason dialog
	 * comes first and its positive path requests write permission, opening the chooser only if
	 * that succeeds.
	 */
	private void showFileChooser() {
		if (PermissionUtil.isPermissionGranted(mContext, permission.READ_EXTERNAL_STORAGE)) {
			Intent iChooser = new Intent(Intent.ACTION_GET_CONTENT);
			iChooser.addCategory(Intent.CATEGORY_OPENABLE);
			iChooser.setType("*/*");
			startActivityForResult(Intent.createChooser(iChooser, "File Chooser"), FILECHOOSER_REQUESTCODE);
		} else {
			// Rejection answers whichever callback is pending with null and clears it, so the
			// page's file input is not left waiting.
			final Runnable rejectAction = new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "游戏缺少读取外部储存权限，无法进行此操作", Toast.LENGTH_SHORT).show();
					if (mUploadFile != null) {
						mUploadFile.onReceiveValue(null);
						mUploadFile = null;
					} else if (mUploadFileLOLLIPOP != null) {
						mUploadFileLOLLIPOP.onReceiveValue(null);
						mUploadFileLOLLIPOP = null;
					}
				}
			};
			if (!PermissionUtil.isPermissionDeclared(mContext, permission.READ_EXTERNAL_STORAGE)
					&& !PermissionUtil.isPermissionDeclared(mContext, permission.WRITE_EXTERNAL_STORAGE)) {
				rejectAction.run();
				return;
			}
			final Runnable nextAction = new Runnable() {
				@Override
				public void run() {
					PermissionUtil.Builder builder = new PermissionUtil.Builder().with(getActivity())
							.setShowRequest(false).setShowSetting(false).setCancelBtnText("取消").setEnsureBtnText("确定")
							.setMsgColor(Color.WHITE).setSettingMsg("当前应用缺少必要权限。\n请点击\"设置\"-\"权限\"打开所需权限。")
							.setSettingCancelText("取消").setSettingEnsureText("确定");
					builder.build().request(
							"游戏需要存储、设备信息等权限才能正常运行",
							new String[] {permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtil.RequestPermissionListener() {
								@Override
								public void callback(boolean isSuccess, boolean isNeverAsk) {
									if (isSuccess) {
										Intent iChooser = new Intent(Intent.ACTION_GET_CONTENT);
										iChooser.addCategory(Intent.CATEGORY_OPENABLE);
										iChooser.setType("*/*");
										startActivityForResult(Intent.createChooser(iChooser, "File Chooser"), FILECHOOSER_REQUESTCODE);
									} else {
										rejectAction.run();
									}
								}
							});
				}
			};
			// getActivity() is passed as-is into both the dialog and the permission builder.
			showPermissionReasonDialog(getActivity(), nextAction, rejectAction);
		}
	}

	/**
	 * The negative button runs rejectAction; every other button value runs nextAction.
	 */
	private void showPermissionReasonDialog(Activity activity, @NonNull final Runnable nextAction, @NonNull final Runnable rejectAction) {
		PermissionReasonFragment.open(activity, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					rejectAction.run();
					return;
				}
				nextAction.run();
			}
		});
	}

	public void setTitle(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	private synchronized boolean executeAlipayAgreement(Context context, final WebView view, String url) {
		if (isGetingAlipayAgreementParameters) {
			dismissProgress();
			return true;
		}
		if (!Util.checkNet(context)) {
			dismissProgress();
			return true;
		}
		isGetingAlipayAgreementParameters = true;
		StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					parseSeqId(url);
					dismissProgress();
					// The seqId is parsed from the request URL inside the callback, so the result
					// page it later feeds matches this request.
					Uri alipayUri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=".concat(response));
					final Intent intent = new Intent(Intent.ACTION_VIEW, alipayUri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isGetingAlipayAgreementParameters = false;
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				isGetingAlipayAgreementParameters = false;
			}
		});
		RequestManager.startRequest(mContext, stringRequest);

		return true;
	}

	/**
	 * A response containing a fixed marker string is treated as native "alipay" order parameters,
	 * after the seqId is saved; any other non-empty response is loaded as a URL in the WebView.
	 */
	private synchronized boolean executeAliParameters(Context context, final WebView view, String url) {
		if (isGetingAlipayParameters) {
			dismissProgress();
			return true;
		}
		if (!Util.checkNet(context)) {
			dismissProgress();
			return true;
		}
		isGetingAlipayParameters = true;
		StringRequest stringRequest = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					dismissProgress();
					if (!TextUtils.isEmpty(response)) {
						if (!response.contains("android@dorrevik.com")) {
							view.loadUrl(response);
						} else {
							parseSeqId(url);
							alipay(response);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isGetingAlipayParameters = false;
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				isGetingAlipayParameters = false;
			}

		});
		RequestManager.startRequest(mContext, stringRequest);
		return true;
	}
	
	private synchronized boolean executeUdParameters(Context context, final WebView view, String url) {
		if (isGetingUdpayParameters) {
			dismissProgress();
			return true;
		}
		if (!Util.checkNet(context)) {
			dismissProgress();
			return true;
		}
		isGetingUdpayParameters = true;
		StringRequest stringRequest = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					dismissProgress();
					if (!TextUtils.isEmpty(response)) {
						if (response.contains("http://")) {
							view.loadUrl(response);
						} else {
							parseSeqId(url);
							RechargeDelegateFragment.open(mContext, "unionPay", response, new OnPayResultListener() {
								@Override
								public void onPayResult(String payMode, int code, String msg) {
									onNativePayResult(payMode, code, msg);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isGetingUdpayParameters = false;
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				isGetingUdpayParameters = false;
			}

		});
		RequestManager.startRequest(mContext, stringRequest);
		return true;
	}
	
	/**
	 * The response is URL-decoded and parsed as JSON before BrivoFen starts the payment. Its
	 * outcome arrives in onActivityResult under BrivoFen.reqCod. A body that fails to parse is
	 * dropped without saving a seqId.
	 */
	private synchronized boolean executeNFCParameters(Context context, final WebView view, String url) {
		if (isGetingNFCParameters) {
			dismissProgress();
			return true;
		}
		if (!Util.checkNet(context)) {
			dismissProgress();
			return true;
		}
		isGetingNFCParameters = true;
		StringRequest stringRequest = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					dismissProgress();
					if (!TextUtils.isEmpty(response)) {
						try {
							// Uses the single-argument URLDecoder.decode, which decodes with the
							// platform default charset.
							JSONObject nfcObject = new JSONObject(URLDecoder.decode(response));
							parseSeqId(url);
							BrivoFen.getInstance().genWepayPayRequestJar(getActivity(), nfcObject.toString(),true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isGetingNFCParameters = false;
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				isGetingNFCParameters = false;
			}

		});
		RequestManager.startRequest(mContext, stringRequest);
		return true;
	}
	
	/**
	 * A non-empty response opens the native "nowwechat" delegate inside runOnUiThread, and the
	 * flag and progress dialog are cleared inside that runnable; an empty response clears them
	 * right away.
	 */
	private synchronized boolean executeNowWechatParameters(Context context, final WebView view, String url) {
		if (isGetingWechatParameters) {
			dismissProgress();
			return true;
		}
		if (!Util.checkNet(context)) {
			dismissProgress();
			return true;
		}
		isGetingWechatParameters = true;
		StringRequest stringRequest = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(final String response) {
				if(!TextUtils.isEmpty(response)){
					if(getActivity()!=null){
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dismissProgress();
								isGetingWechatParameters = false;
								parseSeqId(url);
								RechargeDelegateFragment.open(getActivity(), "nowwechat", response, new OnPayResultListener() {
									@Override
									public void onPayResult(String payMode, int code, String msg) {
										onNativePayResult(payMode, code, msg);
									}
								});
							}
						});
					}
				}else{
					dismissProgress();
					isGetingWechatParameters = false;
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				isGetingWechatParameters = false;
			}

		});
		RequestManager.startRequest(mContext, stringRequest);
		return true;
	}
	
	/**
	 * Progress is dismissed after the delegate opens, so the loading dialog covers the gap until
	 * the native screen appears.
	 */
	private void alipay(String str) {
		LogUtil.i(TAG, "mAliPayParameters = " + str);
		RechargeDelegateFragment.open(mContext, "alipay", str, new OnPayResultListener() {
			@Override
			public void onPayResult(String payMode, int code, String msg) {
				onNativePayResult(payMode, code, msg);
			}
		});
		dismissProgress();
	}

	/**
	 * The close button acts differently depending on the scale state. When enlarged, it resets
	 * both icons and, with a floatFragment, finishes the activity, unchecks both boxes silently,
	 * scales the WebView back and returns to the top fragment. When not enlarged, it pops a float
	 * fragment or goes back in web history, closing only when there is nothing to go back to.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dcn_actionbar_close_iv:
		case R.id.dcn_actionbar_close_iv_float:
			// Either box counts, though syncCheckBoxScale normally keeps the two equal.
			if(scaleCheckBox.isChecked()||scaleCheckBoxFloat.isChecked()){
				mCloseView.setImageResource(R.drawable.dcn_actionbar_back);
				mCloseViewFloat.setImageResource(R.drawable.dcn_actionbar_back);
				if (floatFragment != null) {
					floatFragment.finishActivity();
					try {
						syncCheckBoxScale(false);
						floatFragment.scaleWebView(false);
						floatFragment.goBackTopFragment();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					finish();
				}
				
			}else if (floatFragment != null) {
				if (!floatFragment.goBackFragment()) {
					floatFragment.finishActivity();
				}
			} else {
				// Tries web history first; finish() runs only when onBackPressed has nothing to go
				// back to.
				if (!onBackPressed()) {
					finish();
				}
			}
			break;

		case R.id.dcn_actionbar_cx_scale:
		case R.id.dcn_actionbar_cx_scale_float:
			// Checkbox taps are handled by ScaleCheckListener, not here.
			break;
		case R.id.dcn_actionbar_menu_group:
		case R.id.dcn_actionbar_menu_group_float:
			// Tapping the group toggles only the main box; its listener then syncs the float box.
			// Util.isFastDoubleClick drops rapid repeat taps.
			if (!Util.isFastDoubleClick()) {
				scaleCheckBox.setChecked(!scaleCheckBox.isChecked());
			}
			break;
		case R.id.dcn_actionbar_iv_setting:
		case R.id.dcn_actionbar_iv_setting_float:
			if (!Util.isFastDoubleClick()) {
				StatUtil.logStatEvent(mContext, "B005");// 统计
				// A new popup is built on each open, so mNavigationPopupWindow always refers to
				// the latest one, which onProgressChanged dismisses.
				mNavigationPopupWindow = new CommonNavigationPopupWindow(mContext, mWebview, mFloatMenusTos);
				mNavigationPopupWindow.setOnJumpListener(new OnJumpListener() {
					@Override
					public void onJump(int position) {
						mNavigationPopupWindow.dismiss();
					}
				});
				// The popup sits 50dp below the top. In the small float layout it is placed from
				// the left at content width + tab width - 185dp, for example 600 + 100 - 370 =
				// 330px at density 2; otherwise it is anchored to the right edge.
				final int y = Util.dip2px(mContext, 50);
				if (floatFragment != null && !floatFragment.isScaleBig()) {
					int x = floatFragment.getContentWidth() + floatFragment.getTabWidth() - Util.dip2px(getContext(), 185);
					mNavigationPopupWindow.showAtLocation(mActionBarLayout, Gravity.LEFT|Gravity.TOP, x, y);
				} else {
					mNavigationPopupWindow.showAtLocation(mActionBarLayout, Gravity.RIGHT|Gravity.TOP, 0, y);
				}
				mNavigationPopupWindow.dimBehind(0.6f);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles menu RadioButtons whose tag is a FloatMenuItemTO: it loads the item URL without
	 * dealUrl parameters or headers, shows the item title and arranges for history to be cleared
	 * once the page finishes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking, and buttons that are not RadioButtons, are ignored.
		if (isChecked && buttonView instanceof RadioButton) {
			FloatMenuItemTO item = (FloatMenuItemTO)buttonView.getTag();
			mHomeKeyClicked = true;
			// Cancels a clear still pending from an earlier selection, so it cannot run partway
			// through this load.
			mWebview.removeCallbacks(mRunnable);
			mUrl = item.getUrl();
			mWebview.loadUrl(mUrl);
			setTitle(item.getTitle());
		}
	}

	/**
	 * Returns true only when it went back in web history; false tells the caller to close.
	 */
	@Override
	public boolean onBackPressed() {
		// 支付结果页不回退
		if (mWebview != null && mWebview.canGoBack() && !isPayResultPage(mWebview.getUrl())) {
			mIsGoBackOrForward = true;
			mWebview.goBack();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After a one-second delay it closes the float dialog, or finishes when there is no dialog,
	 * clears cookies and web storage, and then calls the SDK logout.
	 */
	public void logout() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (floatFragment != null && floatFragment.getDialog() != null) {
					floatFragment.dismiss();
				} else {
					finish();
				}

				// Cookies are cleared before dorrevik.logout, so the web session ends even when
				// getInstance returns null.
				Dorrevik dorrevik = Dorrevik.getInstance();
				deleteCookie();
				if (dorrevik != null) {
					dorrevik.logout(mContext);
				}
			}
		}, 1000);
	}

	/**
	 * Dispatches by request code: BrivoFen NFC results, the file chooser, and otherwise payment
	 * results carried as intent extras.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Keeps only the low 16 bits, so a code that came back through the host activity's
		// fragment routing still matches the plain constants.
		requestCode = 0xffff & requestCode;
		if (requestCode == BrivoFen.reqCod) {
			// Each known status maps to a result code, with "error" treated as a failure; an
			// unknown status or a null intent loads nothing.
			if (intent != null) {
				String nfcStatus = intent.getExtras().getString("result");
				if ("success".equals(nfcStatus)) {
					onNativePayResult("NFC", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
				} else if ("cancel".equals(nfcStatus)) {
					onNativePayResult("NFC", CODE_PAY_CANCEL, MSG_PAY_CANCEL);
				} else if ("fail".equals(nfcStatus)) {
					onNativePayResult("NFC", CODE_PAY_FAILED, MSG_PAY_FAILED);
				} else if ("error".equals(nfcStatus)) {
					onNativePayResult("NFC", CODE_PAY_FAILED, MSG_PAY_FAILED);
				}
			}
		} else if (requestCode == FILECHOOSER_REQUESTCODE) {
			Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
			String realResult = result != null ? FileUtils.getPath(getActivity(), result) : null;
			if (result != null && !TextUtils.isEmpty(realResult)) {
				result = Uri.fromFile(new File(realResult));
			} else {
				result = null;
			}
			// Only one pending callback is answered, the pre-Lollipop one first, and it is cleared
			// so a later result cannot reach it twice.
			if (mUploadFile != null) {
				mUploadFile.onReceiveValue(result);
				mUploadFile = null;
			} else if (mUploadFileLOLLIPOP != null) {
				Uri[] results = null;
				if (result != null) {
					results = new Uri[]{result};
				}
				mUploadFileLOLLIPOP.onReceiveValue(results);
				mUploadFileLOLLIPOP = null;
			}
		} else if (intent == null) {
			return;
		} else {
			// A pay_result extra is handled as "unionPay" and returns early; only when it is
			// absent is respCode read and handled as "xqt".
			String res = intent.getStringExtra("pay_result");// 结果支付结果, success(成功),fail(失败),cancel(取消)
			dismissProgress();
			if (!TextUtils.isEmpty(res)) {
				if ("success".equalsIgnoreCase(res)) {
					onNativePayResult("unionPay", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
				} else if ("fail".equalsIgnoreCase(res)) {
					onNativePayResult("unionPay", CODE_PAY_FAILED, MSG_PAY_FAILED);
				} else if ("cancel".equalsIgnoreCase(res)) {
					onNativePayResult("unionPay", CODE_PAY_CANCEL, MSG_PAY_CANCEL);
				}
				return;
			}

			String respCode = intent.getStringExtra("respCode");// 结果码 00:成功,02:取消, 其他:失败
			dismissProgress();
			if (!TextUtils.isEmpty(respCode)) {
				if (respCode.equals("00")) { // 00表示成功
					onNativePayResult("xqt", CODE_PAY_SUCCESS, MSG_PAY_SUCCESS);
				} else if (respCode.equals("02")) { // 02表示交易取消
					onNativePayResult("xqt", CODE_PAY_CANCEL, MSG_PAY_CANCEL);
				} else {
					// 其他:失败
					onNativePayResult("xqt", CODE_PAY_FAILED, MSG_PAY_FAILED);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * A cancel returns to the page unchanged. Success or failure loads the result URL built from
	 * mSeqId, the code and the message, but only for the first result since setupViews; later
	 * results are dropped.
	 */
	private void onNativePayResult(String payMode, int resultCode, String message) {
		if (resultCode == CODE_PAY_CANCEL) {// 取消不需要跳转到结果页面
			return;
		}
		// mWebview can be null only before setupViews, when no view has been built yet.
		if (mWebview != null && !isGetResult) {
			isGetResult = true;
			mWebview.loadUrl(UriHelper.getPayResultUrl(mContext, mSeqId, resultCode, message));
		}
	}
	
	/**
	 * An empty URL leaves the previous seqId in place, while a URL without seqId sets it to null.
	 */
	private void parseSeqId(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mSeqId = Uri.parse(url).getQueryParameter("seqId");
	}

	/**
	 * Plain substring test, so any URL containing the result path counts as the result page
	 * whatever its query.
	 */
	private boolean isPayResultPage(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return url.contains("/order/getResult.do");
	}

	/**
	 * Accepts "d.cn" itself or any subdomain: "Pay.D.CN" matches, while "evild.cn" does not
	 * because it lacks the dot before "d.cn".
	 */
	private static boolean isDorrevikHost(String host) {
		// Locale.US keeps the lower-casing independent of the device language.
		String h = host.toLowerCase(Locale.US);
		return h.equals("d.cn") || h.endsWith(".d.cn");
	}

	/**
	 * Enabling adds new bridge instances under the fixed names, and disabling removes those names.
	 * In WebView, such changes become visible to page scripts from the next page load.
	 */
	private void setBridgesEnabled(boolean enabled) {
		if (enabled) {
			mWebview.addJavascriptInterface(new PayBridge(this), "android");
			mWebview.addJavascriptInterface(new CommonWebviewBridge(this), "androidtojs");
		} else {
			mWebview.removeJavascriptInterface("android");
			mWebview.removeJavascriptInterface("androidtojs");
		}
	}

	/**
	 * The content view in the root is reset to fill its parent after rotation, then the scale
	 * controls are laid out again for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View rootView = mWebview.getRootView();
		// Looked up from the root view because this view belongs to the hosting container, not to
		// this fragment's layout.
		View activityView = rootView.findViewById(R.id.dcn_content);
		if (activityView != null) {
			activityView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		updateScaleLayout();
	}

	/**
	 * Subclasses return true to make the title bar collapse and fade as the page scrolls.
	 */
	protected boolean isTitleScrollable() {
		return false;
	}

	/**
	 * Methods exposed to page scripts under the name "android". WebView calls them off the UI
	 * thread, so the ones that change navigation or views post to mHandler.
	 */
	class PayBridge {

		BaseFragment mFragment;

		public PayBridge(CommonWebviewFragment fragment) {
			mFragment = fragment;
		}

		/**
		 * Only type 1 shows the progress dialog; other types are ignored here.
		 */
		@JavascriptInterface
		public void showTip(String msg, int type) {
			if (type == 1) {
				mFragment.showProgress(msg, null);
			}
		}

		/**
		 * Hides the progress dialog for any type value.
		 */
		@JavascriptInterface
		public void hideTip(int type) {
			mFragment.dismissProgress();
		}
		
		/**
		 * Only a string that starts with '{' and contains the token-error text resource opens the
		 * token error dialog. Its width comes from an integer resource converted through
		 * Util.getInt.
		 */
		@JavascriptInterface
		public void onResult(String jsonResult) {
			if (jsonResult != null && jsonResult.startsWith("{") && jsonResult.contains(mFragment.getContext().getString(R.string.dcn_token_error))) {
				UCenterTokenErrorDialog dialog = new UCenterTokenErrorDialog(mFragment.getActivity(),
						R.style.dcn_dialog_login);
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				int width = mFragment.getContext().getResources().getInteger(R.integer.dcn_dialog_width_scale_large);
				layoutParams.width = Util.getInt(mFragment.getActivity(), width);
				dialog.getWindow().setAttributes(layoutParams);
				mFragment.showDialog(dialog, UCenterTokenErrorDialog.class.getName());
			}
		}

		/**
		 * With a floatFragment it goes back one fragment and unchecks any checked scale box; each
		 * uncheck fires the listener, which silently syncs the other box, so the second test finds
		 * it already unchecked.
		 */
		@JavascriptInterface
		public void closeDialog() {
			if (floatFragment!=null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						floatFragment.goBackFragment();
						if (scaleCheckBox.isChecked()) {
							scaleCheckBox.setChecked(!scaleCheckBox.isChecked());
						}
						if (scaleCheckBoxFloat.isChecked()) {
							scaleCheckBoxFloat.setChecked(!scaleCheckBoxFloat.isChecked());
						}
					}
				});
			} else {
				finish();
			}
		}
		
		/**
		 * Posts the fragment's own back handling, so it goes back in web history but never closes
		 * the fragment.
		 */
		@JavascriptInterface
		public void goBack() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mFragment.onBackPressed();
				}
			});
		}
	}

	/**
	 * 放大/缩小开关状态监听
	 */
	private class ScaleCheckListener implements OnCheckedChangeListener {
		/**
		 * Does nothing without a floatFragment. Otherwise it syncs the other box, shows the
		 * progress dialog and, 1.5 s later, logs the stat event, scales the WebView and swaps the
		 * close icon to match the new state.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			if (floatFragment == null) {
				return;
			}
			// Synced at once so both boxes agree during the delay before the scale takes effect.
			syncCheckBoxScale(isChecked);
			showFloatProgress();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					dismissProgress();
					if (isChecked) {
						StatUtil.logStatEvent(mContext, "B003");// 放大--统计
					} else {
						StatUtil.logStatEvent(mContext, "B004");// 缩小--统计
					}
					floatFragment.scaleWebView(isChecked);
					if (isChecked) {
						mCloseView.setImageResource(R.drawable.dcn_video_close);
						mCloseViewFloat.setImageResource(R.drawable.dcn_video_close);
					} else {
						mCloseView.setImageResource(R.drawable.dcn_actionbar_back);
						mCloseViewFloat.setImageResource(R.drawable.dcn_actionbar_back);
					}
				}
			}, 1500);
		}
	}
	
	/**
	 * Shares isGetingUdpayParameters with executeUdParameters. It adds a secretKey query parameter
	 * from PaySDK.getParam before the request. A response with an http or https URL is loaded as a
	 * page; any other non-empty body opens the native "cloudFlashPay" delegate.
	 */
	private boolean executeCloudFlashPay(final Context context, final WebView view,final String url){
		if (isGetingUdpayParameters) {
			dismissProgress();
			return true;
		}
		if (!Util.checkNet(context)) {
			dismissProgress();
			return true;
		}
		isGetingUdpayParameters = true;
		String secretKey = PaySDK.getParam();
		Uri uri = Uri.parse(url);
		final String urlStr = uri.buildUpon().appendQueryParameter("secretKey", secretKey).toString();
		StringRequest stringRequest = new StringRequest(urlStr, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					dismissProgress();
					if (!TextUtils.isEmpty(response)) {
						if(response.contains("http://") || response.contains("https://")){
							view.loadUrl(response);
						}else{
							// The seqId is read from the extended URL, which keeps every original
							// query parameter.
							parseSeqId(urlStr);
							RechargeDelegateFragment.open(mContext, "cloudFlashPay", response, new OnPayResultListener() {
							    @Override
							    public void onPayResult(String payMode, int code, String msg) {
								    onNativePayResult(payMode, code, msg);
							    }
						    });
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isGetingUdpayParameters = false;
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				isGetingUdpayParameters = false;
				Toast.makeText(context, "支付失败:网络错误", Toast.LENGTH_LONG).show();
			}

		});
		RequestManager.startRequest(context, stringRequest);
		return true;
	}


}
