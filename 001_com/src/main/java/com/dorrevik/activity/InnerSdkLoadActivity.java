package com.dorrevik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.dorrevik.R;
import com.dorrevik.dialog.FeedbackDialog;
import com.dorrevik.dialog.TipDialog;
import com.dorrevik.sdk.SdkInitializer;
import com.dorrevik.sdk.InitCallback;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.util.AppContext;
import com.dorrevik.util.ActivityStack;
import com.dorrevik.util.UsageStats;
import com.dorrevik.util.SdkUtils;
import com.dorrevik.util.DebugConfig;
import com.dorrevik.util.SdkState;
import com.dorrevik.util.ReportLogger;
import com.dorrevik.util.download.AsyncImageLoader;
import com.qihoo360.replugin.b_2;
import com.qihoo360.replugin.loader.a.PluginActivity;

/**
 * 闪屏及初始化
 */

public class InnerSdkLoadActivity extends PluginActivity{
	private Context hostContext = this;
	private SdkInitializer sdkInitializer;
	private TextView versionTextView;
	private ImageView splashImageView;
	private AnimationDrawable splashAnimation;
	private LinearLayout mainLayout; //加载界面
	private View reserveFailView;//备用线路失败界面
	private View failView;//初始化失败界面
	private TextView retryMainText;//初始化失败－－重试主线路按钮
	private TextView reserveLineText;//初始化失败－－使用备用线路按钮
	private TextView retryReserveText;//初始化备用线路失败－－重试备用线路按钮
	private TextView tryMainText;//备用线路失败－－尝试主线路按钮
	public int tryMainClickCount = 0;
	
	private String merchantId;
	private String appId;
	private String appKey;
	private String serverSeqNum;
	private String cpActivity;
	private TipDialog switchDialog;//联网失败时哟弹出提示对话框
	private FeedbackDialog feedbackDialog;
	private ImageView initImageView; //可更新域初始化失败时展示的图片
	private LinearLayout kefuPortraitLayout;//客服电话
	private LinearLayout kefuLandscapeLayout;
	private TextCountDownTimer countDownTimer;
	
	/**
	 * One instance is shared by both failure screens; bindText moves it to the current button and
	 * start() restarts the count.
	 */
	private static class TextCountDownTimer extends CountDownTimer {
		private TextView textView;
		private String text;
		public TextCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		public void bindText(TextView textView, String text){
			this.textView = textView;
			this.text = text;
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if( textView == null )
				return;
			// Integer division truncates, so 9999 ms left shows "(9)".
			long seconds = (millisUntilFinished / 1000);
			textView.setText(text + "(" + seconds + ")");
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(0, 0);
		// setTheme must come before super.onCreate and setContentView so that the layout is
		// inflated with the full screen style.
		setTheme(R.style.dcn_full_screen_activity);
		super.onCreate(savedInstanceState);
		Log.d("sdkplugin", "innerSdkLoadActivity isRunInHost=" + b_2.d() + ", pkgName=" + getPackageName());
		setContentView(R.layout.dcn_sdk_splash);
		AppContext.init(getApplicationContext());
		initViews();
		showVersion();
		// readMetaData must run before initSdk, because the ids it reads are passed to
		// getInstance.
		readMetaData();
		startSplashAnimation();
		initSdk();
		ActivityStack.register(this);
		DebugConfig.debugMode = true;
	}
	
	/**
	 * 初始化相关View
	 */
	private void initViews(){
		reserveFailView = findViewById(R.id.dcn_sdk_splash_reserve_fail);//备用线路失败的相关属性
		
		versionTextView = (TextView) findViewById(R.id.dcn_version_tv);
		splashImageView = (ImageView) findViewById(R.id.dcn_splash_img_frame);
		mainLayout = (LinearLayout) findViewById(R.id.dcn_splash_linear);
		failView = findViewById(R.id.dcn_sdk_splash_fail);
		retryMainText = (TextView) findViewById(R.id.dcn_splash_tv_retry_main);
		
		reserveLineText = (TextView) findViewById(R.id.dcn_splash_tv_reserveLine);
        
		retryReserveText = (TextView) findViewById(R.id.dcn_splash_tv_retry_reserve);
		
		tryMainText = (TextView) findViewById(R.id.dcn_splash_tv_try_main);
		
		kefuLandscapeLayout = (LinearLayout) findViewById(R.id.dcn_splash_kefuL);
		kefuPortraitLayout = (LinearLayout) findViewById(R.id.dcn_splash_kefuP);
		//保证客服电话在底部
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			kefuPortraitLayout.setVisibility(View.GONE);//如果是横屏，联系客服不显示
		}else {
			kefuLandscapeLayout.setVisibility(View.GONE);
			ViewGroup backgroundLL = (ViewGroup) reserveLineText.getParent();
			LinearLayout.LayoutParams mlps = (LinearLayout.LayoutParams) backgroundLL.getLayoutParams();
			// The params object is changed in place during onCreate, before the first layout, so
			// no setLayoutParams call follows.
			mlps.bottomMargin = SdkUtils.dpToPx(getBaseContext(), 40f);
		}
		initImageView = (ImageView) findViewById(R.id.dcn_init_img); //可更新域的图片
		// Only the cached file for this URL is read here, so a missing cache file leaves the image
		// unchanged.
		final String picUrl = SdkUtils.loadString("dj_screen_pic_url", hostContext, null);
        if (!TextUtils.isEmpty(picUrl)) {
			initImageView.post(new Runnable() {
				@Override
				public void run() {
					int width = initImageView.getMeasuredWidth();
					int height = initImageView.getMeasuredHeight();
					
					Bitmap bitmap = null;
					AsyncImageLoader loader = new AsyncImageLoader(hostContext);
					String imgPath = loader.getCachePath(picUrl);
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first pass reads only the bounds; the decode at the end produces the
						// pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imgPath, options);// 读取图片长款
						// inSampleSize is derived from the view's measured size, which is only
						// known after layout; that is why this runs inside post().
						options.inSampleSize = com.dorrevik.android.volley.toolbox.a.a_2.a(options, width, height);
						// The file is treated as a 320 dpi image and scaled to the screen density,
						// so a 100 px wide image decodes to 150 px on a 480 dpi screen.
						options.inDensity = 320;
						options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(imgPath, options);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						initImageView.setImageBitmap(bitmap);
					}
				}
			});
		}
		//调整可更新域img的位置
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.dcn_splash_bottom);
		ViewTreeObserver vto2 = layout.getViewTreeObserver();
		// Runs on the first layout pass, places the image directly below the bottom block by using
		// that block's height as its top margin, then removes itself so it runs once.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int height = layout.getHeight();
				RelativeLayout.LayoutParams mlps = (RelativeLayout.LayoutParams) initImageView.getLayoutParams();
				mlps.topMargin = height;
				initImageView.setLayoutParams(mlps);
				// removeOnGlobalLayoutListener exists from API 16; below that the older name is
				// used.
				if (Build.VERSION.SDK_INT >= 16) { //调用在 JellyBean 和以上
					layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else { //调用在 JellyBean 之前
					layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}
	
	/**
	 * 显示版本信息
	 */
	private void showVersion() {
		String versionName = getString(R.string.dcn_version_name);
		// The field is static, hence get(null). With versionName "4.0" and frameVersion "2" the
		// label reads "SDK 4.0(API V2)"; on any failure the plain version name stays.
		if (b_2.d()) {
			try {
				Class cls = b_2.b().loadClass("com.dorrevik.Dorrevik");
				Field field = cls.getDeclaredField("FRAME_VERSION_NAME");
				String frameVersion = (String) field.get(null);
				if (!TextUtils.isEmpty(frameVersion)) {
					versionName = "SDK " + versionName + "(API V" + frameVersion + ")";
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		versionTextView.setText(versionName);
	}

	/**
	 * 初始化
	 */
	private void initSdk() {
		sdkInitializer = SdkInitializer.getInstance(this, merchantId, appId,
				serverSeqNum, appKey, new InitCallback() {

					@Override
					public void onInitComplete() {
						// cpActivity is only set from manifest meta-data; when CPINFO is supplied
						// it stays null and the callback branch runs.
						if (cpActivity != null){
							try {
								Class<?> cpActivityClass = Class.forName(cpActivity);
								Intent intent = new Intent(InnerSdkLoadActivity.this, cpActivityClass);
								startActivity(intent);
								 finish();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}else{
							// With no registered callback nothing happens and the splash stays
							// open.
							if(SdkState.callback != null){
								SdkState.callback.onInitComplete();
								// Cleared before finish so the callback fires at most once.
								SdkState.callback = null;
								finish();
							}
						}
					}
				});

	}

	/**
	 * 开始动画
	 */
	private void startSplashAnimation() {
		splashImageView.setImageResource(R.drawable.dcn_animation_splash);
		splashAnimation = (AnimationDrawable) splashImageView.getDrawable();
		splashAnimation.start();
	}

	/**
	 * 读取配置参数
	 */
	private void readMetaData(){
		Bundle params = getIntent().getBundleExtra("CPINFO");
		if(null == params){
			try {
				ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				// getInt returns 0 for a missing key, so an absent MERCHANT_ID becomes "0", not
				// null.
				merchantId = "" + info.metaData.getInt("MERCHANT_ID");
				appId = "" + info.metaData.getInt("APP_ID");
				appKey = info.metaData.getString("APP_KEY");
				serverSeqNum = "" + info.metaData.getInt("SERVER_SEQ_NUM");
				cpActivity = info.metaData.getString("CP_ACTIVITY");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// On lookup failure all fields stay null and are passed to initSdk as such.
				Log.e("nimbus", "请检查nimbusAndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
			}
		}else{
			// These are read as strings, unlike the manifest ints, and CP_ACTIVITY is not read on
			// this path.
			merchantId = params.getString("MERCHANT_ID");
			appId = params.getString("APP_ID");
			appKey = params.getString("APP_KEY");
			serverSeqNum = params.getString("SERVER_SEQ_NUM");
		}
	}

	/**
	 * 初始化失败
	 */
	public void showInitFailed() {
		// Only one of the two failure screens is visible at a time; each call also replaces the
		// click listeners set by an earlier call.
		if (reserveFailView != null) {
			reserveFailView.setVisibility(View.GONE);
		}
		mainLayout.setVisibility(View.GONE);
		failView.setVisibility(View.VISIBLE);
		retryMainText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageStats.recordClick(hostContext,"L001");
				//点击“重试”就跳转至主线路
				SdkInitializer.getLoginFragment().retry();
				//隐藏失败界面，显示加载界面
				failView.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}
		});
		//点击使用备用线路button时
		reserveLineText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageStats.recordClick(hostContext, "L002");
				switchDialog = new TipDialog(InnerSdkLoadActivity.this);
				switchDialog.setTitleText(getString(R.string.dcn_dialog_switch_doing));
				switchDialog.setIconRes(R.drawable.dcn_dialog_switch_line);
				switchDialog.setContentText(getString(R.string.dcn_dialog_reserve_doing_content));
				switchDialog.setPositiveButton(getString(R.string.dcn_get_it), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						failView.setVisibility(View.GONE);
						mainLayout.setVisibility(View.VISIBLE);
						switchDialog.dismiss();
						// Both flags are set before retry() is called.
						ApiUrls.useHttps = true;
						ApiUrls.setDebugMode(true);
						SdkInitializer.getLoginFragment().retry();
						
					}
				});
				switchDialog.show();
			}
		});
		TextView tv = (TextView) findViewById(R.id.dcn_init_fail_txt);
		if (ReportLogger.isEnabled()) {
			if (countDownTimer == null) {
				// Ten seconds in one second steps, created once and reused by showReserveFail.
				countDownTimer = new TextCountDownTimer(10 * 1000, 1000);
			}
			initImageView.setImageResource(R.drawable.dcn_sdk_splash_test_mode);
			tv.setText(R.string.dcn_apk_test_mode);
			reserveLineText.setText(R.string.dcn_apk_test_enter_reserve);
			retryMainText.setText(R.string.dcn_apk_test_enter_main);
			countDownTimer.bindText(retryMainText, hostContext.getResources().getString(R.string.dcn_apk_test_enter_main));
			countDownTimer.start();
		}
		else 
		{
			// Stops a countdown left from an earlier test mode call so it cannot overwrite the
			// normal labels.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			tv.setText(R.string.dcn_init_message_failed);
			retryMainText.setText(R.string.dcn_splash_retry);
			reserveLineText.setText(R.string.dcn_splash_reserveLine);
		}
	}

	/**
	 * 设置备用线路失败界面 
	 */
	public void showReserveFail() {
		if (failView != null) {
			failView.setVisibility(View.GONE);
		}
		mainLayout.setVisibility(View.GONE);
		reserveFailView.setVisibility(View.VISIBLE);
		retryReserveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageStats.recordClick(hostContext, "L003");
				//点击“重试”就跳转至备用线路
				if (mainLayout != null) {
					mainLayout.setVisibility(View.VISIBLE);
				}
				reserveFailView.setVisibility(View.GONE);
				SdkInitializer.getLoginFragment().retry();
			}
		});
		
		// The network check dialog is shown again on every reserve line failure.
		showNetCheckDialog();
		
		tryMainText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageStats.recordClick(hostContext, "L004");
				// Counts across calls and is never reset in this class.
				tryMainClickCount += 1;
				//点击尝试主线路就跳转至主线路
				reserveFailView.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				// Undoes the setDebugMode(true) made when the reserve line was chosen, before
				// retry() is called.
				ApiUrls.setDebugMode(false);
				SdkInitializer.getLoginFragment().retry();
			}
		});
		
		//客服热线
		View.OnClickListener onclick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UsageStats.recordClick(hostContext, "L005");
				feedbackDialog = new FeedbackDialog(InnerSdkLoadActivity.this);
				feedbackDialog.setTitleText(getString(R.string.dcn_dialog_problem_feedback));
				feedbackDialog.setFirstLineText(getString(R.string.dcn_dialog_phone_qq));
				feedbackDialog.setSecondLineText(getString(R.string.dcn_dialog_phone_feedback));
				feedbackDialog.setFirstIcon(R.drawable.dcn_dialog_feedback_phone);
				feedbackDialog.setSecondIcon(R.drawable.dcn_dialog_feedback_qq);
				feedbackDialog.setPositiveButton(getString(R.string.dcn_make_sure), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						feedbackDialog.dismiss();
					}
				});
				feedbackDialog.show();
			}
		};
		kefuLandscapeLayout.setOnClickListener(onclick);
		kefuPortraitLayout.setOnClickListener(onclick);
				
		TextView tvReserveFail = (TextView) findViewById(R.id.dcn_init_reserve_fail_txt);
		if (ReportLogger.isEnabled()) {
			if (countDownTimer == null) {
				countDownTimer = new TextCountDownTimer(10 * 1000, 1000);
			}
			tvReserveFail.setText(R.string.dcn_apk_test_mode);
			tryMainText.setText(R.string.dcn_apk_test_enter_main);
			retryReserveText.setText(R.string.dcn_apk_test_enter_reserve);
			countDownTimer.bindText(retryReserveText, hostContext.getResources().getString(R.string.dcn_apk_test_enter_reserve));
			countDownTimer.start();
		}
		else 
		{
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			tvReserveFail.setText(R.string.dcn_init_message_failed);
			retryReserveText.setText(R.string.dcn_splash_retry);
			tryMainText.setText(R.string.dcn_splash_MainLine);
		}
	}
	
	private void showNetCheckDialog(){
		switchDialog = new TipDialog(hostContext);
		switchDialog.setIconRes(R.drawable.dcn_dialog_switch_line);
		switchDialog.setTitleText(hostContext.getString(R.string.dcn_dialog_check_net_title));
		switchDialog.setContentText(hostContext.getString(R.string.dcn_dialog_check_net_tip));
		switchDialog.setPositiveButton(hostContext.getString(R.string.dcn_get_it), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchDialog.dismiss();
			}
		});
		switchDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the splash can only close through finish() once init completes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
