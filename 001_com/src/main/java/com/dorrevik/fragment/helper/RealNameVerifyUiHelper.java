/*
 * Drives the real-name verification step of the login fragment: it collects a name and an ID-card
 * number, checks them locally, and either reports them straight to the registered
 * OnSaveRealNameListener or first posts them to the server through saveRealName. The caller must
 * hand over a Bundle via setTag before the view is shown or submitted, because updateView, onClick
 * and onBackView all read it: cert_type picks the tip text and skip-button visibility, type picks
 * the back target, and token plus mid decide whether a request is sent. Skipping, local success
 * and server success all end in the same listener callback, told apart by the status argument and
 * by whether realInfo is null.
 */
package com.dorrevik.fragment.helper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.SaveRealNameTO;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.IDCardUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.DeleteTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealNameVerifyUiHelper extends BaseUiHelper implements View.OnClickListener {
	/**
	 * Status values passed to OnSaveRealNameListener.onSuccess: STATUS_NORMAL after a submitted
	 * name and ID, STATUS_SKIP when the user presses the skip button.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_SKIP = 2;

	/**
	 * Values expected under the "type" key of the tag bundle; onBackView maps each login type and
	 * two of the register types to the screen to return to, while phone_register falls through to
	 * the base behaviour.
	 */
	public static final String TYPE_COMMON_LOGIN = "common_login";
	public static final String TYPE_WEIBO_LOGIN = "weibo_login";
	public static final String TYPE_QQ_LOGIN = "qq_login";
	public static final String TYPE_SCAN_CODE_LOGIN = "scan_code_login";
	public static final String TYPE_PHONE_LOGIN = "phone_login";

	public static final String TYPE_EMAIL_REGISTER = "email_register";
	public static final String TYPE_NAME_REGISTER = "name_register";
	public static final String TYPE_PHONE_REGISTER = "phone_register";

	private static final String NoNormalIDCard = "https://help.example/#/problemDetail?id=221";

	private TextView mCertificationTips;
	private Button mCertificationCommitButton;
	private Button skipCertificationBtn;
	private EditText mCertificationName, mCertificationIdNumber;
	private ImageView certificationDeleteNameIcon;
	private ImageView certificationDeleteIdnumberIcon;
	private View nameLine, idCardLine;
	/**
	 * Same bundle as the commit button's tag, kept so it can be handed back unchanged to the
	 * listener and read by updateView.
	 */
	private Bundle data;
	private TextView noNormalIdcard;
	private OnSaveRealNameListener mOnSaveRealNameListener;

	public RealNameVerifyUiHelper(LoginFragment2 root, View rootView) {
		super(root, rootView);
	}

	@Override
	protected void setupViews() {
		mCertificationTips = (TextView) rootView.findViewById(R.id.dcn_certification_tips);
		noNormalIdcard = (TextView) rootView.findViewById(R.id.dcn_no_normal_idcard);
		mCertificationName = (EditText) rootView.findViewById(R.id.dcn_certification_name);
		mCertificationIdNumber = (EditText) rootView.findViewById(R.id.dcn_certification_id_number);
		mCertificationCommitButton = (Button) rootView.findViewById(R.id.dcn_certification_commit);
		skipCertificationBtn = (Button) rootView.findViewById(R.id.dcn_skip_certification_btn);
		certificationDeleteNameIcon = (ImageView) rootView.findViewById(R.id.dcn_certification_delete_name);
		certificationDeleteIdnumberIcon = (ImageView) rootView.findViewById(R.id.dcn_certification_delete_id_number);
		nameLine = rootView.findViewById(R.id.dcn_certification_name_line);
		idCardLine = rootView.findViewById(R.id.dcn_certification_id_number_line);
		mCertificationCommitButton.setOnClickListener(this);
		skipCertificationBtn.setOnClickListener(this);
		noNormalIdcard.setOnClickListener(this);
		// The extra click listener given to the name field's watcher empties the ID-number field
		// as well whenever the watcher invokes it.
		mCertificationName.addTextChangedListener(new DeleteTextWatcher(mCertificationName, certificationDeleteNameIcon, nameLine, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCertificationIdNumber.setText("");
			}
		}));
		mCertificationIdNumber.addTextChangedListener(new DeleteTextWatcher(mCertificationIdNumber, certificationDeleteIdnumberIcon, idCardLine, null));
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped, so the skip callback or the save request is not fired
		// twice from one double tap.
		if (Util.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.dcn_skip_certification_btn) {
			// Skipping sends an empty name and ID, STATUS_SKIP and no realInfo; with no listener
			// set, nothing happens and no stat event is logged.
			if (mOnSaveRealNameListener != null) {
				StatUtil.logStatEvent(mContext, "C038");
				mOnSaveRealNameListener.onSuccess(data, "", "", STATUS_SKIP, null);
			}
		} else if (id == R.id.dcn_no_normal_idcard) {
			StatUtil.logStatEvent(mContext, "C044");
			FloatFragment.openFloatWebView(mContext, NoNormalIDCard, "非中国大陆身份证");
		} else if (id == R.id.dcn_certification_commit) {
			String name = mCertificationName.getText().toString().trim();
			String id_number = mCertificationIdNumber.getText().toString().trim();
			// Checks run in a fixed order: blanks first (with one combined message when both are
			// blank), then the name pattern, then the ID-card check, so the user sees only the
			// first rule that fails.
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(id_number)) {
				Toast.makeText(mContext, "请输入姓名和身份证号码", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(name)) {
				Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(id_number)) {
				Toast.makeText(mContext, "请输入身份证号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!validateName(name)) {
				Toast.makeText(mContext, "姓名只能包含是2~20个汉字和间隔号“·”", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!IDCardUtil.isIDCard(id_number)) {
				Toast.makeText(mContext, "身份证号码校验失败，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			// The type must be non-empty for the submit to go on; an empty type ends the click
			// silently, with no message shown.
			Bundle bundle = (Bundle) mCertificationCommitButton.getTag();
			String type = bundle.getString("type");
			if (TextUtils.isEmpty(type)) {
				return;
			}
			saveRealName(bundle.getString("token"), bundle.getLong("mid"), name, id_number);
		}
	}

	/**
	 * Accepts 2 to 20 characters, each either the middle dot U+00B7 or a character in
	 * U+4E00–U+9FBF; because the pattern is anchored at both ends, find() acts as a whole-string
	 * match. For example "张三" passes, a single "张" fails the length rule, and "Li" fails because
	 * Latin letters are outside the ranges.
	 */
	private boolean validateName(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		Pattern p = Pattern.compile("^[\\u00B7\\u4E00-\\u9FBF]{2,20}$");
		Matcher m = p.matcher(name.trim());
		return m.find();
	}

	/**
	 * Stores the bundle in two places: as the commit button's tag, read back by onClick and
	 * onBackView, and in data, read by updateView, the skip path and the save callbacks.
	 */
	public void setTag(Bundle bundle) {
		mCertificationCommitButton.setTag(bundle);
		this.data = bundle;
	}

	public void setOnSaveRealNameListener(OnSaveRealNameListener l) {
		this.mOnSaveRealNameListener = l;
	}

	public interface OnSaveRealNameListener {
		public void onSuccess(Bundle bundle, String name, String idCard, int status, RealInfoTo realInfo);
	}

	/**
	 * Only five cert_type values change the view; any other value, including a missing key
	 * (getLong then gives 0), leaves the tip and the skip button as they were. For 6070 and 6069
	 * the skip button keeps whatever visibility an earlier call left it with.
	 */
	private void updateView() {
		long certType = data.getLong("cert_type");
		if (certType == 3060L || certType == 3054L || certType == 3061L) {
			mCertificationTips.setText(R.string.dcn_finish_register_certification);
			if (certType == 3060L) {
				skipCertificationBtn.setVisibility(View.GONE);
			} else {
				skipCertificationBtn.setVisibility(View.VISIBLE);
			}
		} else if (certType == 6070L) {
			mCertificationTips.setText(R.string.dcn_wrong_certification);
		} else if (certType == 6069L) {
			mCertificationTips.setText(R.string.dcn_wrong_certification);
		}
	}

	@Override
	public boolean onBackView() {
		StatUtil.logStatEvent(mContext, "C039");
		Bundle bundle = (Bundle) mCertificationCommitButton.getTag();
		String type = bundle.getString("type");

		if (TYPE_COMMON_LOGIN.equals(type) || TYPE_WEIBO_LOGIN.equals(type) || TYPE_QQ_LOGIN.equals(type) || TYPE_SCAN_CODE_LOGIN.equals(type)) {
			fragment.switchView(fragment.commonLoginUiHelper);
			return true;
		} else if (TYPE_PHONE_LOGIN.equals(type)) {
			fragment.switchView(fragment.phoneLoginUiHelper);
			return true;
		} else if (TYPE_EMAIL_REGISTER.equals(type)) {
			fragment.switchView(fragment.emailRegisterUiHelper);
			return true;
		} else if (TYPE_NAME_REGISTER.equals(type)) {
			fragment.switchView(fragment.nameRegisterUiHelper);
			return true;
		}

		return super.onBackView();
	}

	/**
	 * Accepts exactly the five cert_type values that updateView handles, so a caller can check a
	 * code before switching to this step.
	 */
	public static boolean needRealNameVerify(long type) {
		return type == 3054L || type == 3060L || type == 3061L
				|| type == 6070L || type == 6069L;
	}

	/**
	 * When there is no token or mid is 0, the values go to the listener at once as STATUS_NORMAL
	 * with a null realInfo and no request is sent. Otherwise a POST is queued through
	 * RequestManager, and the listener is only called when the response carries message code 2000.
	 */
	private void saveRealName(String token, final long mid, final String name, final String id_number) {
		if (TextUtils.isEmpty(token) || mid == 0) {
			if (mOnSaveRealNameListener != null) {
				mOnSaveRealNameListener.onSuccess(data, name, id_number, STATUS_NORMAL, null);
			}
		} else {
			String url = UriHelper.getSaveRealNameUrl(mContext, token, name, id_number, mid);
			Response.Listener<SaveRealNameTO> listener = new Response.Listener<SaveRealNameTO>() {
				@Override
				public void onResponse(SaveRealNameTO response) {
					// A null body is treated like a transport failure and shows the same retry
					// message as the error listener.
					if (response == null) {
						fragment.showMessage("网络错误，请重试");
						return;
					}
					// On 2000 the age, adult flag, birthday, ID-card digest and govPi fields are
					// copied into a new RealInfoTo for the listener; any other code shows the
					// server's own message without calling the listener.
					if (2000L == response.getMsgCode()) {
						if (mOnSaveRealNameListener != null) {
							StatUtil.logStatEvent(mContext, "C037");
							RealInfoTo realInfo = new RealInfoTo();
							realInfo.setAge(response.getAge());
							realInfo.setAdult(response.getAdult());
							realInfo.setBirthday(response.getBirthday());
							realInfo.setIdCardMd5(response.getIdCardMd5());
							realInfo.setGovPi(response.getGovPi());
							mOnSaveRealNameListener.onSuccess(data, name, id_number,STATUS_NORMAL, realInfo);
						}
					} else {
						fragment.showMessage(response.getMsgDesc());
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					fragment.showMessage("网络错误，请重试");
				}
			};
			GsonRequest<SaveRealNameTO> request = new GsonRequest<>(GsonRequest.Method.POST, url, listener, errorListener, null, SaveRealNameTO.class);
			RequestManager.startRequest(mContext, request);
		}
	}

	@Override
	public void onViewSwitched() {
		super.onViewSwitched();
		fragment.userProtocolContainer.setVisibility(View.GONE);
		fragment.loginTypeUiHelper.setVisibility(View.GONE);
		fragment.registerTypeUiHelper.setVisibility(View.GONE);
		fragment.userProtocolLine.setVisibility(View.GONE);
		fragment.updateTabStatus("", "实名认证", 1, null);
		updateView();
	}

}
