/*
 * Runs the QR-code login view. Each switch to it requests a code ID, downloads the matching image
 * and starts PollingQRCodeLoginService with this helper as listener. switchCodeState keeps exactly
 * one of five state helpers visible and records it in mCurrentQRCodeContentHelper.
 * pollingCodeResult maps each polled status to a state change, toast or login completion, and
 * stops the service on statuses -1, 2 and 3 and when the post-scan timer ends. The code and the
 * listener reach the service through its static fields, which are set before startPollingService
 * is called.
 */
package com.dorrevik.fragment.helper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.QRCodeID;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.qrcode.BaseCodeHelper;
import com.dorrevik.fragment.qrcode.QRCodeInvalidHelper;
import com.dorrevik.fragment.qrcode.QRCodeNetworkErrorHelper;
import com.dorrevik.fragment.qrcode.QRCodeNormalHelper;
import com.dorrevik.fragment.qrcode.QRCodeRequestingHelper;
import com.dorrevik.fragment.qrcode.QRCodeSuccessHelper;
import com.dorrevik.service.PollingQRCodeLoginService;
import com.dorrevik.util.PollingUtils;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;

public class QrCodeLoginUiHelper extends BaseUiHelper implements PollingQRCodeLoginService.MyInterface{
	public QRCodeNormalHelper qrCodeNormalHelper; //正常
	public QRCodeInvalidHelper qrCodeInvalidHelper; //失效、过期
	public QRCodeNetworkErrorHelper qrCodeNetworkErrorHelper; //网络异常、加载失败
	private QRCodeRequestingHelper qrCodeRequestingHelper; //菊花
	public QRCodeSuccessHelper qrCodeSuccessHelper; //获取用户信息成功
	/**
	 * Non-null only while the post-scan countdown runs, which stops status 1 from starting a
	 * second countdown.
	 */
	private CountDownTimer timer;
	/**
	 * Starts as the requesting helper without going through switchCodeState, so the first
	 * switchCodeState(qrCodeRequestingHelper) returns early and changes no visibility.
	 */
	public BaseCodeHelper mCurrentQRCodeContentHelper;
	private TextView qrcodeInstructions;
	private TextView quitQrLoginView;
	/**
	 * Static, so it is shared across instances. It is set true on every ID response, including
	 * failed ones.
	 */
	public static boolean isShowCode = false;//是否显示二维码图片
	/**
	 * Last downloaded code image, reused by the invalid view after status 2 or after the post-scan
	 * timeout.
	 */
	public Bitmap qrCodeBitmap = null;
	
	public QrCodeLoginUiHelper(LoginFragment2 fragment, View rootView) {
		super(fragment, rootView);
	}

	@Override
	protected void setupViews() {
		qrCodeNormalHelper = new QRCodeNormalHelper(fragment, rootView.findViewById(R.id.dcn_qrcode_layout));
		qrCodeInvalidHelper = new QRCodeInvalidHelper(fragment, rootView.findViewById(R.id.dcn_qrcode_invalid_layout));
		qrCodeNetworkErrorHelper = new QRCodeNetworkErrorHelper(fragment, rootView.findViewById(R.id.dcn_qrcode_network_error_layout));
		qrCodeRequestingHelper = new QRCodeRequestingHelper(fragment,rootView.findViewById(R.id.dcn_qrcode_requesting_layout));
		qrCodeSuccessHelper = new QRCodeSuccessHelper(fragment,rootView.findViewById(R.id.dcn_qrcode_success_layout));
		qrcodeInstructions = (TextView)rootView.findViewById(R.id.dcn_qrcode_instructions);
		qrcodeInstructions.setText(Html.fromHtml(mContext.getString(R.string.dcn_qrcode_instructions, "星游APP，扫一扫")));
		
		/**
		 *扫一扫初始状态加载等待动画
		 */
		mCurrentQRCodeContentHelper = qrCodeRequestingHelper;
		quitQrLoginView = (TextView) rootView.findViewById(R.id.dcn_quit_qr_login);
		quitQrLoginView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 停止二维码轮询服务
				StatUtil.logStatEvent(mContext, "C052");
				fragment.stopLoginService();
				// 切换view
				fragment.switchView(fragment.commonLoginUiHelper);
			}
		});
	}
	
	public void switchCodeState(BaseCodeHelper qrcodeHelper){
		// Re-selecting the current state returns early, leaving its timers and visibility
		// untouched.
		if(this.mCurrentQRCodeContentHelper == qrcodeHelper){
			return;
		}
		
		mCurrentQRCodeContentHelper = qrcodeHelper;
		
		// Leaving the normal state cancels and clears its validCodeTimer. Switching into the
		// normal state leaves that timer alone.
		if(mCurrentQRCodeContentHelper != qrCodeNormalHelper){
			if(qrCodeNormalHelper.validCodeTimer != null){
				qrCodeNormalHelper.validCodeTimer.cancel();
				qrCodeNormalHelper.validCodeTimer = null;
			}
		} 
		
		// Every call sets all five helpers: switching to qrCodeSuccessHelper makes it VISIBLE and
		// the other four GONE.
		BaseCodeHelper[] qrcdoeHelpers =  new BaseCodeHelper[]{qrCodeNormalHelper,qrCodeInvalidHelper,qrCodeNetworkErrorHelper,qrCodeRequestingHelper,qrCodeSuccessHelper};
		
		for(int i = 0; i < qrcdoeHelpers.length; i++){
			if(mCurrentQRCodeContentHelper == qrcdoeHelpers[i]){
				qrcdoeHelpers[i].setVisibility(View.VISIBLE);
			} else {
				qrcdoeHelpers[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 从服务端获取一个二维码的ID
	 */
	public void getQRCodeID(){
		// Without a network only the error state is shown; no request or timer starts.
		if(!Util.checkNet(mContext)){
			switchCodeState(qrCodeNetworkErrorHelper);
			return;
		}
		
		switchCodeState(qrCodeRequestingHelper);
		qrCodeRequestingHelper.startRotateAnimation();
		fragment.showProgress("获取中...");
		
		String qrCodeIdUri = UriHelper.getQRCodeID(mContext);
		GsonRequest<QRCodeID> getQRCodeIDRequest = new GsonRequest<QRCodeID>(GsonRequest.Method.POST, qrCodeIdUri, new Response.Listener<QRCodeID>() {

			@Override
			public void onResponse(QRCodeID response) {
				fragment.dismissProgress();
				isShowCode = true;
				 
				final String code = response.getCodeId();
				// A non-2000 code or an empty ID goes to the error state and toasts the server
				// description, or a fixed message when that description is empty.
				if(response.getMsgCode() != 2000 || TextUtils.isEmpty(code)){
					switchCodeState(qrCodeNetworkErrorHelper);
					if(TextUtils.isEmpty(response.getMsgDesc())){
						Util.showToast(mContext, "没有获取到二维码ID");
					}else{
						Util.showToast(mContext, response.getMsgDesc());
					}
				}else{
					//得到二维码的图片，显示到界面上
					AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader(mContext);
					// Built from the returned ID: an ID abc gives the image host followed by
					// "auth2/api/qrcode/abc.png?type=2".
					String url = UriHelper.getQRCodeImageHost() + "auth2/api/qrcode/" + code + ".png?type=2";

					//下载二维码图片显示到界面上
					mAsyncImageLoader.downloadImage(url,false, new AsyncImageLoader.ImageCallback(){
						@Override
						public void onImageLoaded(Bitmap bitmap, String imageUrl) {
							// Only a decoded bitmap moves to the normal state. The service's
							// static code and listener are set before polling starts, with 4
							// passed as PollingUtils' interval argument.
							if(bitmap != null){
								qrCodeBitmap = bitmap;
								switchCodeState(qrCodeNormalHelper);
								qrCodeNormalHelper.showQRCodeImage(bitmap);
								PollingQRCodeLoginService.code = code;
								PollingQRCodeLoginService.setListener(QrCodeLoginUiHelper.this);
								PollingUtils.startPollingService(mContext, 4, PollingQRCodeLoginService.class, "action.dorrevik.polling.qrcode.login.service");
							} else {
								//显示二维码图片失败，切换到网络异常界面
								Util.showToast(mContext, "加载二维码图片失败");
								switchCodeState(qrCodeNetworkErrorHelper);
							}
						}
					});
				}
				// Runs right after downloadImage returns, on both branches, and not from the image
				// callback.
				qrCodeRequestingHelper.stopRotateAnimation();
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				fragment.dismissProgress();
				Util.showToast(mContext, "出错啦");
				qrCodeRequestingHelper.stopRotateAnimation();
				switchCodeState(qrCodeNetworkErrorHelper);
				// stopGetCodeTimer is called only on this error path.
				qrCodeRequestingHelper.stopGetCodeTimer();
			}
		}, null, QRCodeID.class);
		RequestManager.startRequest(mContext, getQRCodeIDRequest);
		// The request is handed to the requesting helper's timer after it has been queued.
		qrCodeRequestingHelper.getCodeTimer(getQRCodeIDRequest);
	}
	
	@Override
	public void onViewSwitched(){
		super.onViewSwitched();
		// Hides the protocol container but keeps its divider line, hides the login type selector
		// and sets the tab title, then fetches a fresh code on every switch.
		fragment.userProtocolContainer.setVisibility(View.INVISIBLE);
		fragment.userProtocolLine.setVisibility(View.VISIBLE);
		fragment.loginTypeUiHelper.setVisibility(View.GONE);
		fragment.updateTabStatus("", "扫码登录",
				1, null);
		getQRCodeID();
	}
 
	@Override
	public void pollingCodeResult(int msgCode, UserTO userTO) { 
		switch (msgCode) {
		case -1: //二维码不存在或过期
			// Unlike status 2, this branch does not put the stored bitmap on the invalid view.
			switchCodeState(qrCodeInvalidHelper);
			Util.showToast(mContext, "二维码不存在,或二维码已失效" );
			fragment.stopLoginService();
			break;

		case 0: //等待扫码
			// Only logged; the view and the polling stay as they are.
			Log.e("XXX", "等待扫码");
			break;
			
		case 1: //成功获取用户信息
			switchCodeState(qrCodeSuccessHelper);
			// A repeated status 1 while the countdown runs keeps the success view without
			// restarting the countdown.
			if (timer != null) {
				break;
			}
			// 120000 ms in total with 1000 ms ticks, which is 120 s; onTick does nothing.
			timer = new CountDownTimer(120000,1000){ //二维码扫码成功时显示图片若干时间后进行二维码刷新
				@Override
				public void onFinish() {
					fragment.stopLoginService();
					switchCodeState(qrCodeInvalidHelper);
					qrCodeInvalidHelper.setImage(qrCodeBitmap);
					// Nulling timer lets a later status 1 start a new countdown.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
			};
			timer.start();
			
			break;
			
		case 2: //用户取消授权
			switchCodeState(qrCodeInvalidHelper);
			Util.showToast(mContext, "用户取消授权");
			qrCodeInvalidHelper.setImage(qrCodeBitmap);
			fragment.stopLoginService();
			break;

		case 3: //用户登录结束
			fragment.stopLoginService();
			
			// userTO is dereferenced here, so status 3 relies on a non-null UserTO.
			if (RealNameVerifyUiHelper.needRealNameVerify(userTO.getMsgCode())) {
				// 需要进行实名验证
				Bundle bundle = new Bundle();
				bundle.putString("type", "scan_code_login");
				bundle.putLong("cert_type", userTO.getMsgCode());
				// The whole UserTO travels in the bundle as a Parcelable, and the verification
				// callback completes login with that copy.
				bundle.putParcelable("userTO", userTO);
				bundle.putString("token", userTO.getAccessToken());
				bundle.putLong("mid", userTO.getMid());
				fragment.realNameVerifyUiHelper.setTag(bundle);
				fragment.realNameVerifyUiHelper
						.setOnSaveRealNameListener(new RealNameVerifyUiHelper.OnSaveRealNameListener() {
							@Override
							public void onSuccess(Bundle bundle,
									String ipAddress, String resourceId,
									int type, RealInfoTo to) {
								UserTO originUserTO = bundle
										.getParcelable("userTO");
								// Real-info fields are copied from the verification result only
								// for type 0 when both objects exist, and real_result_status is
								// forced to 1. Otherwise the stored UserTO is used unchanged.
								if (type==0 && originUserTO.getRealInfo() != null && to != null) {
									originUserTO.getRealInfo().setAdult(
											to.getAdult());
									originUserTO.getRealInfo().setAge(
											to.getAge());
									originUserTO.getRealInfo().setBirthday(
											to.getBirthday());
									originUserTO.getRealInfo().setIdCardMd5(
											to.getIdCardMd5());
									// 1表示是已经实名了
									originUserTO.getRealInfo()
											.setReal_result_status(1);
									originUserTO.getRealInfo().setGovPi(
											to.getGovPi());
								}
								fragment.onLoginSucceed(originUserTO, false);
							}
						});
				fragment.switchView(fragment.realNameVerifyUiHelper);
			} else if (userTO.getMsgCode() == 2000) { // 登录成功:msg_code返回2000,登录失败则返回其他错误码
				fragment.onLoginSucceed(userTO, false);
				
			} else {
				// Polling has already stopped, and this path does not switch the view.
				Util.showToast(mContext, "登录失败 " + userTO.getMsgDesc());
			}
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public int getLoginType() {
		return 5;
	}
	
}
