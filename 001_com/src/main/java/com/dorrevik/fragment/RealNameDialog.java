/*
 * Shows a dialog that collects a person's name and ID card number, checks both on the device, and
 * posts them to the server for real-name verification. The static show method passes the user and
 * a Force or Skip flag as fragment arguments and attaches the result callback to the shown
 * instance. initView reads those arguments back. A commit first runs the local checks and then
 * sends a POST request. On server code 2000 the returned details are copied into the user's
 * real-info record and the callback receives 2000, while cancel reports 2002 with no info.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.SaveRealNameTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.IDCardUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.google.gson.Gson;

import java.util.regex.Pattern;

public class RealNameDialog extends BaseFragment implements View.OnClickListener {
	private static final String KEY_USER = "user";
	private static final String KEY_FLAG = "flag";
	/**
	 * Force and Skip are the two flag values; the flag only picks the cancel button's label, and
	 * cancel reports 2002 either way.
	 */
	public static final int Force = 1;
	public static final int Skip = 2;
	
	/**
	 * Set in initView; it stays Skip only when there is no arguments bundle, while a bundle
	 * without the key yields 0, which is handled like Skip.
	 */
	private int flag;
	private UserTO userTO;
	
	private EditText nameEd;
	private EditText idNumberEd;
	private Button cancelBtn;
	private Button commitBtn;
	public RealNameDialog(IDialogFragmentContainer container) {
		super(container);
	}
	public interface RealNameResultCallback {
		void onRealNameResult(int resultCode, RealInfoTo realInfoTo);
	}
	/**
	 * The user and flag travel in the Bundle, while the callback is set directly on the returned
	 * instance; if show returns null the callback is dropped and no result is ever reported.
	 */
	public static void showRealNameDialog(Activity activity, UserTO user, int flag, RealNameResultCallback callback) {
		Bundle b = new Bundle();
		b.putInt(KEY_FLAG, flag);
		b.putParcelable(KEY_USER, user);
		RealNameDialog dialog = (RealNameDialog) show(activity, RealNameDialog.class, b, null);
		if (dialog != null) {
			dialog.callback = callback;
		}
	}
	private View mContentView;
	private RealNameResultCallback callback;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept and reused when the view is recreated, so it is first detached
		// from any old parent, because adding a view that still has a parent throws
		// IllegalStateException.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.dcn_dialog_real_name,container, false);
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		initView();
		return mContentView;
	}
	private void initView() {
		// The container width is the smaller of dip2px(340) and the screen width, so the dialog
		// never runs wider than the screen.
		int w = Math.min(Util.dip2px(mContext, 340f), Util.getScreenWidth(mContext));
		LinearLayout containerLL = (LinearLayout) mContentView.findViewById(R.id.dcn_container);
		ViewGroup.LayoutParams params = containerLL.getLayoutParams();
		params.width = w;
		containerLL.setLayoutParams(params);
		nameEd = (EditText) mContentView.findViewById(R.id.dcn_name_ed);
		idNumberEd = (EditText) mContentView.findViewById(R.id.dcn_id_number_ed);
		cancelBtn = (Button) mContentView.findViewById(R.id.dcn_real_name_cancel);
		commitBtn = (Button) mContentView.findViewById(R.id.dcn_real_name_commit);
		Bundle bundle = getArguments();
		flag = Skip;
		if (bundle != null) {
			flag = bundle.getInt(KEY_FLAG);
			userTO = bundle.getParcelable(KEY_USER);
		} else {
			Log.e("real_name dialog", "bundle == null");
		}
		if (flag == Force) {
			cancelBtn.setText("取消");
		} else {
			cancelBtn.setText("下次再说");
		}
		cancelBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}
	// The back key never closes this dialog.
	@Override
	public boolean onBackPressed() {
		return true;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dcn_real_name_cancel) {
			// Cancel reports 2002 with null info before closing, so the caller learns that the
			// user declined.
			notifyResult(2002, null);
			finish();
		} else if (id == R.id.dcn_real_name_commit) {
			doCommit();
		}
	}
	/**
	 * The checks run in order and the first failure shows a toast and returns: empty name, then
	 * the name pattern, then empty ID number, then IDCardUtil's format check; only after all of
	 * them pass is the request built.
	 */
	private void doCommit() {
		String name = nameEd.getText().toString();
		String idNumber = idNumberEd.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!validateName(name)) {
			Toast.makeText(mContext, "姓名只能是2-20汉字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(idNumber)) {
			Toast.makeText(mContext, "请输入身份证号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!IDCardUtil.isIDCard(idNumber)) {
			Toast.makeText(mContext, "身份证号码有误，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		String accessToken = userTO.getAccessToken();
		// The anonymous listener reads the entered name through this final copy.
		final String str = name;
		
		String realNameByMaiLiang = UriHelper.realNameByMaiLiang(mContext,accessToken, name, idNumber);
		// The progress indicator is shown before the request starts, and both the success and the
		// error listener dismiss it.
		showWaitProgress("正在提交", null, false);
		GsonRequest<SaveRealNameTO> request = new GsonRequest<>(GsonRequest.Method.POST, realNameByMaiLiang, new Response.Listener<SaveRealNameTO>() {
			@Override
			public void onResponse(SaveRealNameTO response) {
				dismissProgress();
				// A null response is handled like a network failure, and the dialog stays open.
				if (response == null) {
					Util.showToast(mContext, "网络错误，请重试");
					return;
				}
				long code = response.getMsgCode();
				// 2000 is the only success code; any other code shows the server's message and
				// leaves the dialog open for another try.
				if (code == 2000) {
					StatUtil.logStatEvent(mContext, "C037");
					RealInfoTo realInfoTo = new RealInfoTo();
					realInfoTo.setReal_name(str);
					// Status 1 marks success; the name comes from the input, and the age, adult,
					// birthday and MD5 fields come from the response.
					realInfoTo.setReal_result_status(1);
					realInfoTo.setAge(response.getAge());
					realInfoTo.setAdult(response.getAdult());
					realInfoTo.setBirthday(response.getBirthday());
					realInfoTo.setIdCardMd5(response.getIdCardMd5());
					System.out.println("jsh--realNameDialog " + new Gson().toJson(realInfoTo));
					notifyResult(2000, realInfoTo);
					finish();
				} else {
					Util.showToast(mContext, response.getMsgDesc());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a request error the dialog stays open so the user can submit again.
				error.printStackTrace();
				Util.showToast(mContext, "网络错误，请重试");
				dismissProgress();
			}
		}, null, SaveRealNameTO.class);
		RequestManager.startRequest(mContext, request);
	}
	private void notifyResult(int code, RealInfoTo realInfo) {
		// Only a 2000 result with info updates the stored user; the callback is optional, and
		// without it nothing is delivered.
		if (code == 2000 && realInfo != null) {
			updateUserRealInfo(userTO, realInfo);
		}
		if (this.callback != null) {
			callback.onRealNameResult(code, realInfo);
		}
	}
	/**
	 * Copies each field into the user's existing RealInfoTo, creating and attaching one when
	 * absent, so the UserTO from the arguments is changed in place.
	 */
	private static void updateUserRealInfo(UserTO to, RealInfoTo realInfoTo) {
		if (to == null || realInfoTo == null) {
			return;
		}
		RealInfoTo info = to.getRealInfo();
		if (info == null) {
			info = new RealInfoTo();
			to.setRealInfo(info);
		}
		info.setReal_result_status(realInfoTo.getReal_result_status());
		info.setReal_name(realInfoTo.getReal_name());
		info.setIdCardMd5(realInfoTo.getIdCardMd5());
		info.setBirthday(realInfoTo.getBirthday());
		info.setAge(realInfoTo.getAge());
		info.setAdult(realInfoTo.getAdult());
	}
	private boolean validateName(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		// The name is trimmed, then must be 2 to 20 characters, each either the middle dot U+00B7
		// or a CJK ideograph in U+4E00–U+9FBF; for example, two ideographs pass, while one
		// ideograph or any Latin letter fails. The ^ and $ anchors make find() match the whole
		// string.
		Pattern p = Pattern.compile("^[\\u00B7\\u4E00-\\u9FBF]{2,20}$");
		return p.matcher(name.trim()).find();
	}
}
