/*
 * Drives the phone login box: onCreate reads the DialogConfigBuilder, fills in the last stored
 * phone and wires close, confirm and send-code to the InputBoxListener, which does the network
 * work. Replies reach onResult and onFailed through the PayLoadingDialog base, keyed by the
 * request number the owner used. The phone kept at confirm time, not what the field holds when the
 * reply comes, is the one saved on success. The dismiss override cancels the countdown and
 * notifies the listener on every close path.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.config.DialogConfigBuilder;
import pay.winner.cn.paylibrary.ui.PayLoadingDialog;
import pay.winner.cn.paylibrary.utils.LogUtils;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PrefsStore;
import pay.winner.cn.paylibrary.utils.SignUtils;
import pay.winner.cn.paylibrary.utils.ToastUtil;

/**
 * Phone + SMS-code login box. The owner sends the requests (1 confirm, 2 smsCode) with
 * createResponseListener; the replies come back to onResult. A confirm with ret 1 stores the phone
 * as "name" and the reply's "data" before onLoginSuccess; an smsCode with ret 1 starts a 60 s
 * resend countdown.
 */
public class InputBoxDialog extends PayLoadingDialog {
	/**
	 * These must match the request numbers the owner passes when sending; replies with other
	 * numbers get only the base class handling.
	 */
	private static final int REQUEST_CONFIRM = 1;
	private static final int REQUEST_SMS_CODE = 2;

	private final DialogConfigBuilder config;
	private final InputBoxListener listener;
	private EditText phoneInput;
	private EditText codeInput;
	private TextView sendCodeView;
	private CountDownTimer countDownTimer;
	/**
	 * Phone of the last accepted confirm; onResult stores this one, so editing the field while
	 * waiting does not change the saved login.
	 */
	private String phone;

	public InputBoxDialog(Context context, int theme, DialogConfigBuilder config, InputBoxListener listener) {
		super(context, theme);
		this.config = config;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout", "pay_dialog_input_box"));
		initLoadingViews();
		((TextView) findViewById(id("payInputTitle"))).setText(config.getTitle());
		phoneInput = (EditText) findViewById(id("payInputPhone"));
		codeInput = (EditText) findViewById(id("payInputCode"));
		sendCodeView = (TextView) findViewById(id("payInputSendCode"));
		String lastPhone = PrefsStore.get(getContext(), "name");
		// Prefills only when an earlier successful login stored a phone.
		if (!SignUtils.isEmpty(lastPhone)) {
			phoneInput.setText(lastPhone);
		}
		// When the code row is hidden, confirm also skips the code check.
		findViewById(id("payInputCodeLayout")).setVisibility(config.isShowCode() ? View.VISIBLE : View.GONE);
		View close = findViewById(id("payInputClose"));
		close.setVisibility(config.isShowClose() ? View.VISIBLE : View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss first, which already fires onDismiss, then onCancel, so the listener
				// sees them in that order.
				dismiss();
				listener.onCancel();
			}
		});
		TextView confirm = (TextView) findViewById(id("payInputConfirm"));
		if (!SignUtils.isEmpty(config.getConfirmText())) {
			confirm.setText(config.getConfirmText());
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// codeInput is read even when its row is hidden; both values are trimmed first.
				String phone = phoneInput.getText().toString().trim();
				String code = codeInput.getText().toString().trim();
				if (!checkPhone(phone)) {
					return;
				}
				// An empty code blocks confirm only when the code row is shown.
				if (config.isShowCode() && SignUtils.isEmpty(code)) {
					ToastUtil.show(getContext(), getContext().getString(MResource.getIdByName(getContext(), "string", "pay_code_hint")));
					return;
				}
				InputBoxDialog.this.phone = phone;
				listener.onConfirm(phone, code);
			}
		});
		sendCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneInput.getText().toString().trim();
				if (checkPhone(phone)) {
					// Stays disabled until a reply: ret 1 starts the countdown, which re-enables
					// it when it ends; any other ret or a failure re-enables it at once.
					sendCodeView.setEnabled(false);
					listener.onSendCode(phone);
				}
			}
		});
	}

	private boolean checkPhone(String phone) {
		// Only the length is checked: any 11-character string passes, digits or not, while 10 or
		// 12 characters show the hint toast and stop.
		if (phone.length() != 11) {
			ToastUtil.show(getContext(), getContext().getString(MResource.getIdByName(getContext(), "string", "pay_phone_hint")));
			return false;
		}
		return true;
	}

	private int id(String name) {
		return MResource.getIdByName(getContext(), "id", name);
	}

	@Override
	public void onFailed(int what, com.a.a.f.h response) {
		super.onFailed(what, response);
		// sendCodeView is null before onCreate, so a failure arriving then changes nothing here.
		if (what == REQUEST_SMS_CODE && sendCodeView != null) {
			sendCodeView.setEnabled(true);
		}
	}

	@Override
	public void onResult(JSONObject json, String result, int what, int ret) {
		super.onResult(json, result, what, ret);
		LogUtils.d(getClass().getSimpleName() + " request " + what + " ret " + ret);
		if (what == REQUEST_SMS_CODE) {
			if (ret == 1) {
				startCountDown();
			} else {
				sendCodeView.setEnabled(true);
			}
		} else if (what == REQUEST_CONFIRM && ret == 1) {
			// "name" feeds the prefill above and LoginHintDialog's welcome text; "data" is stored
			// as a string, empty when the reply has none.
			PrefsStore.put(getContext(), "name", phone);
			PrefsStore.put(getContext(), "data", json.optString("data"));
			// Dismiss before onLoginSuccess, so the listener's onDismiss fires first.
			dismiss();
			listener.onLoginSuccess();
		}
	}

	private void startCountDown() {
		// A second successful send restarts the 60 s count instead of running two timers on one
		// view.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Seconds are truncated: 60,000 ms left shows 60 and 59,400 ms shows 59.
				sendCodeView.setText(getContext().getString(MResource.getIdByName(getContext(), "string", "pay_resend"), (int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				sendCodeView.setEnabled(true);
				// Restores the plain send label from its resource id.
				sendCodeView.setText(MResource.getIdByName(getContext(), "string", "pay_send_code"));
			}
		}.start();
	}

	@Override
	public void dismiss() {
		// Cancelling stops ticks from touching the views of a closed dialog; clearing the field
		// lets a later countdown start without cancelling it again.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.dismiss();
		// Called after super.dismiss, also after login success and after cancel.
		listener.onDismiss();
	}

	public interface InputBoxListener {
		void onCancel();

		void onLoginSuccess();

		void onConfirm(String phone, String code);

		void onDismiss();

		void onSendCode(String phone);
	}
}
