/*
 * Hosts a GT3 captcha inside a fragment that belongs to a dialog container. When the view is
 * created, it starts the X5 web core. Once the activity exists, it reads the id, challenge and
 * success flag from the arguments, builds a GT3GeetestUtils and configures a custom flow in which
 * the captcha request waits for a button click. The SDK callbacks close the progress indicator,
 * report success, failure or cancellation to GtUtil.sGtListener, dismiss the captcha and finish
 * the fragment. The geeTest field is shared by every callback and by the destroy and rotation
 * hooks, so it must be created before showGtDialog runs.
 */
package com.dorrevik.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.widget.gt.GtUtil;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * dialog gt3 验证码
 */
public class GtFragment extends BaseFragment {

	private final static String TAG = "GtFragment";
	
	public static final String KEY_ID = "id";
	public static final String KEY_CHALLENGE = "challenge";
	public static final String KEY_SUCCESS = "success";
	
	/**
	 * Stays null when onActivityCreated finds no arguments, which is why onDestroy and
	 * onConfigurationChanged check it first.
	 */
	private GT3GeetestUtils geeTest;

	public GtFragment(IDialogFragmentContainer container) {
		super(container);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The callback only logs, and the view from the base class is returned without waiting for
		// X5 to finish initializing.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean x5Loaded) {
				// x5內核初始化完成的回调，为true表示x5内核加载成功
				Log.e(TAG, " onViewInitFinished is " + x5Loaded);
			}
			@Override
			public void onCoreInitFinished() {
				Log.e(TAG, "onCoreInitFinished");
			}
		};
		//x5内核初始化接口
		QbSdk.initX5Environment(mContext.getApplicationContext(),  cb);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle arg = getArguments();
		// Without arguments there is nothing to verify, so the fragment finishes at once. A
		// missing key gives a null string, or false for success.
		if(arg != null){
			String id = arg.getString(KEY_ID);
			String challenge = arg.getString(KEY_CHALLENGE);
			boolean success = arg.getBoolean(KEY_SUCCESS);
			// Must be assigned before showGtDialog, because init, getGeetest and the listener
			// callbacks all go through geeTest.
			geeTest = new GT3GeetestUtils(getActivity());
			showGtDialog(getActivity(), id, challenge, success, GtUtil.sGtListener);
		}else{
			finish();
		}
	}

	private void showGtDialog(final Context context, final String id, final String challenge, final boolean success, final GtUtil.GtListener gtListener) {
		Log.d(TAG, "showGtDialog challenge=" + challenge + ", id=" + id + ", success="+success);
		
		
		// Shown as not cancelable. It is dismissed in onDialogReady, onDialogResult or onFailed.
		showProgress(context.getString(R.string.dcn_gt_get_verification_code), null, false);

		final GT3ConfigBean gt3ConfigBean = new GT3ConfigBean();
		//设置验证模式
		gt3ConfigBean.setPattern(1);
		//设置点击灰色区域是否消失
		gt3ConfigBean.setCanceledOnTouchOutside(false);
		//设置语言
		gt3ConfigBean.setLang(null);
		//设置加载webview超时时间，单位毫秒
		gt3ConfigBean.setTimeout(10000);
		//设置webview请求超时
		gt3ConfigBean.setWebviewTimeout(10000);
		//设置回调监听
		gt3ConfigBean.setListener(new GT3Listener() {
			
			/**
			 * gee控件加载成功回调
			 */
			@Override
			public void onDialogReady(String result) {
				Log.e(TAG, "GT3BaseListener-->onDialogReady-->" + result);
				dismissProgress();
			}

			@Override
			public void onDialogResult(String result) { // 验证码dialog结果
				Log.e(TAG, "GT3BaseListener-->onDialogResult-->" + result);

				dismissProgress();

				// A null or empty result is treated as a failure, reported to the listener and
				// also shown as a long toast.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json_res = new JSONObject(result);

						// getString throws JSONException if any of the three keys is missing,
						// which sends the flow to onFailed("json error") instead of onSuccess.
						String geetest_challenge = json_res.getString("geetest_challenge");
						String geetest_validate = json_res.getString("geetest_validate");
						String geetest_seccode = json_res.getString("geetest_seccode");
                    
						gtListener.onSuccess(geetest_challenge, geetest_validate, geetest_seccode);
					} catch (JSONException e) {
						e.printStackTrace();
						gtListener.onFailed("json error");
					}
				} else {
					final String message = context.getString(R.string.dcn_gt_get_verification_code_failed);
					gtListener.onFailed(message);
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();

				}

				// Reached after both the success and the failure branches, so the captcha closes
				// and the fragment finishes after every result.
				geeTest.dismissGeetestDialog();
				finish();

			}

			@Override
			public void onStatistics(String result) {
				// 统计信息
				Log.e(TAG, "GT3BaseListener-->onStatistics-->" + result);
			}

			@Override
			public void onClosed(final int reason) {
				Log.e(TAG, "GT3BaseListener-->onClosed-->" + reason);
				// When the fragment is detached, the cancel is reported directly on the calling
				// thread and finish is skipped.
				if(getActivity() == null){
					gtListener.onCancel(reason);
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gtListener.onCancel(reason);
						finish();
					}
				});
			}
            
			@Override
			public void onSuccess(String result) {
				//成功回调，仅记录日志
				Log.e(TAG, "GT3BaseListener-->onSuccess-->" + result);
			}

			@Override
			public void onFailed(GT3ErrorBean gt3ErrorBean) {
				// 失败回调
				Log.e(TAG, "GT3BaseListener-->onFailed-->" + gt3ErrorBean.toString());

				dismissProgress();

				// Unlike onDialogResult, this path dismisses the dialog and finishes the fragment
				// before the listener is told, and it shows no toast.
				geeTest.dismissGeetestDialog();
				finish();
				
				final String message = context.getString(R.string.dcn_gt_get_verification_code_failed);
				gtListener.onFailed(message);
			}

			@Override
			public void onButtonClick() {
                Log.e(TAG, "onButtonClick api1?");
                
				// Builds the API1 parameters from the values captured from the arguments. For
				// example, success=true becomes "success":1, and id is sent as "gt".
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("success", success ? 1 : 0);
					jsonObject.put("challenge", challenge);
					jsonObject.put("gt", id);
					jsonObject.put("new_captcha", "true");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSON must be in the config before getGeetest starts the manual request that
				// uses it.
				gt3ConfigBean.setApi1Json(jsonObject);
				//执行手动请求api
				geeTest.getGeetest();
			}
		});
		//配置bean文件
		geeTest.init(gt3ConfigBean);

		//自定义流程初始化，点击按钮后才请求并弹出验证dialog
		geeTest.startCustomFlow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (geeTest != null) {
			// Releases the SDK objects together with the fragment. It is skipped when the
			// arguments were missing and geeTest was never created.
			geeTest.destory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (geeTest != null) {
			geeTest.changeDialogLayout(); //切换横竖屏改变验证码弹出框的大小
		}
	}

}
