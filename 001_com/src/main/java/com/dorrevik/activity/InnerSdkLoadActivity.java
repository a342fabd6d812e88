/*
 * Splash and initialisation screen that runs as a RePlugin plugin activity. onCreate builds the
 * views, reads the merchant and app parameters from an intent bundle or from activity meta-data,
 * starts the frame animation and hands off to InnerSdkLoadActor. Before that, it puts a wrapper in
 * ConstantsListener.sInitListener2, so a completed init either opens the configured CP activity or
 * is passed to the listener that was there before. initToReserve and reserveToInit switch between
 * the loading, main-failure and reserve-failure layouts and wire retry buttons that set UriHelper
 * flags and call startInit again. One shared countdown timer labels a button while ReportLogger is
 * enabled, and the back key is swallowed.
 */
package com.dorrevik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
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
import com.dorrevik.dialog.FeedBackDialog;
import com.dorrevik.dialog.CommonHintDialog;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InitListener;
import com.dorrevik.data.UriHelper;
import com.dorrevik.util.AppContext;
import com.dorrevik.util.BitmapDecoder;
import com.dorrevik.util.StackManager;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.SdkUtils;
import com.dorrevik.util.DebugConfig;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.ReportLogger;
import com.dorrevik.util.download.AsyncImageLoader;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.a.PluginActivity;

/**
 * 闪屏及初始化
 */

public class InnerSdkLoadActivity extends PluginActivity{
	/**
	 * The activity itself, set when the field is initialised; used as the context for preferences,
	 * stats, dialogs and the image loader.
	 */
	private Context hostContext = this;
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
	/**
	 * Counts taps on the try-main button in the reserve-failure view; nothing in this class reads
	 * or resets it.
	 */
	public int tryMainClickCount = 0;
	
	/**
	 * These four plus cpActivity are filled by readMetaData before initSdk passes them to
	 * InnerSdkLoadActor; if the meta-data is missing they stay null.
	 */
	private String merchantId;
	private String appId;
	private String appKey;
	private String serverSeqNum;
	private String cpActivity;
	private CommonHintDialog switchDialog;//联网失败时哟弹出提示对话框
	private FeedBackDialog feedbackDialog;
	private ImageView initImageView; //可更新域初始化失败时展示的图片
	private LinearLayout kefuPortraitLayout;//客服电话
	private LinearLayout kefuLandscapeLayout;
	/**
	 * Created lazily by whichever failure view first runs in test mode, then shared by both views.
	 */
	private TextCountDownTimer countDownTimer;
	
	/**
	 * Counts down by rewriting a bound label; onFinish is empty, so when time runs out the label
	 * keeps its last ticked text and nothing is clicked.
	 */
	private static class TextCountDownTimer extends CountDownTimer {
		private TextView textView;
		private String text;
		public TextCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * The same timer can be rebound to another label; the old label keeps whatever text it
		 * last showed.
		 */
		public void bindText(TextView textView, String text){
			this.textView = textView;
			this.text = text;
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Ticks that arrive before bindText has run are ignored.
			if( textView == null )
				return;
			// Integer division floors the value, so 9500 ms left shows as "(9)".
			long seconds = (millisUntilFinished / 1000);
			textView.setText(text + "(" + seconds + ")");
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No enter animation. The theme has to be set before super.onCreate and setContentView to
		// apply to the window.
		overridePendingTransition(0, 0);
		setTheme(R.style.dcn_full_screen_activity);
		super.onCreate(savedInstanceState);
		Log.d("sdkplugin", "innerSdkLoadActivity isRunInHost=" + RePlugin.isHostInitialized() + ", pkgName=" + getPackageName());
		setContentView(R.layout.dcn_sdk_splash);
		AppContext.init(getApplicationContext());
		// Order matters: showVersion and startSplashAnimation use views looked up here, and
		// readMetaData must fill the parameters before initSdk reads them.
		initViews();
		showVersion();
		readMetaData();
		startSplashAnimation();
		initSdk();
		StackManager.onActivityCreated(this);
		// Set only after initSdk has been called, from the debuggable flag of the running
		// application's manifest.
		DebugConfig.debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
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
			// The margin is changed on the existing params object without calling setLayoutParams;
			// this takes effect because onCreate runs before the first layout pass.
			ViewGroup backgroundLL = (ViewGroup) reserveLineText.getParent();
			LinearLayout.LayoutParams mlps = (LinearLayout.LayoutParams) backgroundLL.getLayoutParams();
			mlps.bottomMargin = SdkUtils.dpToPx(getBaseContext(), 40f);
		}
		initImageView = (ImageView) findViewById(R.id.dcn_init_img); //可更新域的图片
		// With no stored URL, the image view keeps the drawable from the layout.
		final String picUrl = SdkUtils.loadString("dj_screen_pic_url", hostContext, null);
        if (!TextUtils.isEmpty(picUrl)) {
			// Posted so the view has been measured; in onCreate its measured width and height
			// would still be zero.
			initImageView.post(new Runnable() {
				@Override
				public void run() {
					int width = initImageView.getMeasuredWidth();
					int height = initImageView.getMeasuredHeight();
					
					Bitmap bitmap = null;
					AsyncImageLoader loader = new AsyncImageLoader(hostContext);
					String imgPath = loader.getFilePath(picUrl);
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Two-pass decode: the first pass reads only the bounds, which feed the
						// sample size for the real decode.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imgPath, options);// 读取图片长款
						options.inSampleSize = BitmapDecoder.calculateInSampleSize(options, width, height);
						// Marks the image as 320 dpi so it is scaled to the screen density; on a
						// 480 dpi screen the sampled bitmap is enlarged by 1.5.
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
		// Pushes initImageView down by the bottom layout's height once that height is known, then
		// removes itself so it runs only once.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int height = layout.getHeight();
				RelativeLayout.LayoutParams mlps = (RelativeLayout.LayoutParams) initImageView.getLayoutParams();
				mlps.topMargin = height;
				initImageView.setLayoutParams(mlps);
				// removeOnGlobalLayoutListener exists only from API 16; older releases use the
				// deprecated spelling.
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
		// Only inside the host is the host's class read by reflection. If the class or field can't
		// be read, or the value is empty, the plain name from resources is shown.
		if (RePlugin.isHostInitialized()) {
			try {
				Class cls = RePlugin.getHostClassLoader().loadClass("com.dorrevik.Dorrevik");
				Field field = cls.getDeclaredField("FRAME_VERSION_NAME");
				// A null receiver works because the field is read as static.
				String frameVersion = (String) field.get(null);
				if (!TextUtils.isEmpty(frameVersion)) {
					// With versionName X and frameVersion Y, the label becomes "SDK X(API VY)".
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
		// The game's listener (set by Dorrevik.initDorrevik) is told through this one, which then
		// closes the splash; InnerSdkLoadActor runs the init and reports to sInitListener2.
		final InitListener cpListener = ConstantsListener.sInitListener2;
		// The previous listener is kept in a final local so the wrapper can still reach it after
		// the static is replaced.
		ConstantsListener.sInitListener2 = new InitListener() {

					@Override
					public void onInitComplete() {
						// When CP_ACTIVITY was configured, the CP listener is not told of
						// completion. An unknown class name just closes the splash. With no
						// activity and no previous listener, the splash stays open.
						if (cpActivity != null){
							try {
								Class<?> cpActivityClass = Class.forName(cpActivity);
								Intent intent = new Intent(InnerSdkLoadActivity.this, cpActivityClass);
								startActivity(intent);
								 finish();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
								finish();
							}
						}else{
							if(cpListener != null){
								cpListener.onInitComplete();
								finish();
							}
						}
					}

					@Override
					public void onFailed(String msg) {
						// Failure is only passed on; the splash stays open, and the failure
						// layouts are shown only through initToReserve or reserveToInit.
						if (cpListener != null) {
							cpListener.onFailed(msg);
						}
					}
				};
		// The actor gets this activity, presumably so it can call back into initToReserve or
		// reserveToInit.
		new InnerSdkLoadActor(this, appId, appKey, merchantId, serverSeqNum).init();

	}

	/**
	 * 开始动画
	 */
	private void startSplashAnimation() {
		splashImageView.setImageResource(R.drawable.dcn_animation_splash);
		// The drawable set above is an animation list, so the cast holds; the animation is started
		// during onCreate.
		splashAnimation = (AnimationDrawable) splashImageView.getDrawable();
		splashAnimation.start();
	}

	/**
	 * 读取配置参数
	 */
	private void readMetaData(){
		// In the CPINFO path the values are read as strings and cpActivity stays null, so
		// completion goes to the previous listener.
		Bundle params = getIntent().getBundleExtra("CPINFO");
		if(null == params){
			try {
				ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				// A missing meta-data block is turned into NameNotFoundException so both cases
				// share the same log message and leave the fields null.
				if (info.metaData == null) throw new PackageManager.NameNotFoundException();
				// getInt returns 0 for an absent key, so a missing MERCHANT_ID becomes "0" rather
				// than null.
				merchantId = "" + info.metaData.getInt("MERCHANT_ID");
				appId = "" + info.metaData.getInt("APP_ID");
				appKey = info.metaData.getString("APP_KEY");
				serverSeqNum = "" + info.metaData.getInt("SERVER_SEQ_NUM");
				cpActivity = info.metaData.getString("CP_ACTIVITY");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.e("nimbus", "请检查nimbusAndroidMainfest参数配置：MERCHANT_ID，APP_ID，APP_KEY，SERVER_SEQ_NUM，CP_ACTIVITY");
			}
		}else{
			merchantId = params.getString("MERCHANT_ID");
			appId = params.getString("APP_ID");
			appKey = params.getString("APP_KEY");
			serverSeqNum = params.getString("SERVER_SEQ_NUM");
		}
	}

	/**
	 * 初始化失败
	 */
	public void initToReserve() {
		// Listeners are reassigned on each call; setOnClickListener replaces the old one, so
		// repeated calls don't stack handlers.
		if (reserveFailView != null) {
			reserveFailView.setVisibility(View.GONE);
		}
		mainLayout.setVisibility(View.GONE);
		failView.setVisibility(View.VISIBLE);
		retryMainText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatUtil.logStatEvent(hostContext,"L001");
				//点击“重试”就跳转至主线路
				Dorrevik.getInitManager().startInit();
				//隐藏失败界面，显示加载界面
				failView.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}
		});
		//点击使用备用线路button时
		reserveLineText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatUtil.logStatEvent(hostContext, "L002");
				// A new dialog is built on each tap and overwrites the switchDialog field.
				switchDialog = new CommonHintDialog(InnerSdkLoadActivity.this);
				switchDialog.setTitle(getString(R.string.dcn_dialog_switch_doing));
				switchDialog.setImageResource(R.drawable.dcn_dialog_switch_line);
				switchDialog.getContentTextView().setText(getString(R.string.dcn_dialog_reserve_doing_content));
				switchDialog.setButton(getString(R.string.dcn_get_it), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						failView.setVisibility(View.GONE);
						mainLayout.setVisibility(View.VISIBLE);
						switchDialog.dismiss();
						// Both flags are set before the init is started again.
						UriHelper.isUseHttps = true;
						UriHelper.setResererve(true);
						Dorrevik.getInitManager().startInit();
						
					}
				});
				switchDialog.show();
			}
		});
		TextView tv = (TextView) findViewById(R.id.dcn_init_fail_txt);
		// In test mode the failure view gets test texts, and retryMainText shows a ten-second
		// countdown.
		if (ReportLogger.isEnabled()) {
			if (countDownTimer == null) {
				// Ten seconds in one second steps, created once and reused by reserveToInit.
				countDownTimer = new TextCountDownTimer(10 * 1000, 1000);
			}
			initImageView.setImageResource(R.drawable.dcn_sdk_splash_test_mode);
			tv.setText(R.string.dcn_apk_test_mode);
			reserveLineText.setText(R.string.dcn_apk_test_enter_reserve);
			retryMainText.setText(R.string.dcn_apk_test_enter_main);
			// Bound before start so the first tick already has a label to write.
			countDownTimer.bindText(retryMainText, hostContext.getResources().getString(R.string.dcn_apk_test_enter_main));
			countDownTimer.start();
		}
		else 
		{
			// Stops a countdown left running from test mode, so it can't overwrite the normal
			// button texts set below.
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
	public void reserveToInit() {
		// Mirror of initToReserve for the reserve line; it also opens the network-check dialog
		// each time it runs.
		if (failView != null) {
			failView.setVisibility(View.GONE);
		}
		mainLayout.setVisibility(View.GONE);
		reserveFailView.setVisibility(View.VISIBLE);
		retryReserveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatUtil.logStatEvent(hostContext, "L003");
				//点击“重试”就跳转至备用线路
				if (mainLayout != null) {
					mainLayout.setVisibility(View.VISIBLE);
				}
				reserveFailView.setVisibility(View.GONE);
				Dorrevik.getInitManager().startInit();
			}
		});
		
		// This dialog overwrites switchDialog, the same field the reserve-line dialog uses.
		showNetCheckDialog();
		
		tryMainText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatUtil.logStatEvent(hostContext, "L004");
				tryMainClickCount += 1;
				//点击尝试主线路就跳转至主线路
				reserveFailView.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				// Undoes the setResererve(true) made when the reserve line was chosen, before
				// the init is started again.
				UriHelper.setResererve(false);
				Dorrevik.getInitManager().startInit();
			}
		});
		
		//客服热线
		View.OnClickListener onclick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One listener serves both customer-service layouts; only the layout kept visible
				// in initViews can be tapped.
				StatUtil.logStatEvent(hostContext, "L005");
				feedbackDialog = new FeedBackDialog(InnerSdkLoadActivity.this);
				feedbackDialog.setTitle(getString(R.string.dcn_dialog_problem_feedback));
				feedbackDialog.setPhone(getString(R.string.dcn_dialog_phone_qq));
				feedbackDialog.setqq(getString(R.string.dcn_dialog_phone_feedback));
				feedbackDialog.setImageResource(R.drawable.dcn_dialog_feedback_phone);
				feedbackDialog.setImageResourceqq(R.drawable.dcn_dialog_feedback_qq);
				feedbackDialog.setmButClick(getString(R.string.dcn_make_sure), new View.OnClickListener() {
					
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
			// The timer is shared with initToReserve. Rebinding moves the countdown to
			// retryReserveText, and start() begins again from ten seconds.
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
		// hostContext is this activity, so the dialog is attached to the splash window.
		switchDialog = new CommonHintDialog(hostContext);
		switchDialog.setImageResource(R.drawable.dcn_dialog_switch_line);
		switchDialog.setTitle(hostContext.getString(R.string.dcn_dialog_check_net_title));
		switchDialog.getContentTextView().setText(hostContext.getString(R.string.dcn_dialog_check_net_tip));
		switchDialog.setButton(hostContext.getString(R.string.dcn_get_it), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchDialog.dismiss();
			}
		});
		switchDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK stops the default handling that would finish the splash while init is
		// running; other keys are handled as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
