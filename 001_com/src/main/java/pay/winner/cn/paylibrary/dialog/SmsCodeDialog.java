/*
 * Runs the confirm step of a bound-card payment: send posts orderId and the card id, plus the code
 * when there is one, and onResult handles both replies from the PayLoadingDialog base. Any reply
 * carrying a different orderId updates the field and tells the listener before the
 * request-specific handling. setNoCodePay takes effect only before the dialog is first created,
 * since onCreate reads it once, while orderId is read at every send. A successful paySmsCode reply
 * starts a 60 s resend countdown that dismiss cancels.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.api.RequestSender;
import pay.winner.cn.paylibrary.ui.PayLoadingDialog;
import pay.winner.cn.paylibrary.utils.LogUtils;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.SignUtils;
import pay.winner.cn.paylibrary.utils.ToastUtil;

/**
 * Confirms a bound-card payment of orderId on card (channel) ch. With an SMS code: 5 paySmsCode
 * sends the code (its reply may carry a new orderId), 6 payConfirm pays with it. In no-code mode
 * the confirm is sent without a code. A payConfirm reply with a "tn" asks to finish the payment in
 * the UnionPay control.
 */
public class SmsCodeDialog extends PayLoadingDialog {
	/**
	 * Request numbers matched in onResult.
	 */
	private static final int REQUEST_SMS = 5;
	private static final int REQUEST_CONFIRM = 6;

	/**
	 * Card id sent as "cid" with every request.
	 */
	private final String channel;
	private final SmsCodeDialogListener listener;
	private String orderId = "";
	private boolean noCodePay;
	private EditText codeInput;
	private TextView sendView;
	private TextView resultView;
	private CountDownTimer countDownTimer;

	public SmsCodeDialog(Context context, String channel, SmsCodeDialogListener listener) {
		super(context, MResource.getIdByName(context, "style", "payTranscuteStyle"));
		this.channel = channel;
		this.listener = listener;
		// Not cancelable, so only the close button or a paid result closes it.
		setCancelable(false);
	}

	public void setOrderId(String orderId) {
		// Null is stored as "", so requests send an empty id rather than a null.
		this.orderId = orderId == null ? "" : orderId;
	}

	public void setNoCodePay(boolean noCodePay) {
		this.noCodePay = noCodePay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout", "pay_dialog_sms_code"));
		initLoadingViews();
		codeInput = (EditText) findViewById(id("paySmsCode"));
		sendView = (TextView) findViewById(id("paySmsSend"));
		resultView = (TextView) findViewById(id("paySmsResult"));
		// In no-code mode neither the code field nor the send button shows, and confirm sends no
		// code.
		codeInput.setVisibility(noCodePay ? View.GONE : View.VISIBLE);
		sendView.setVisibility(noCodePay ? View.GONE : View.VISIBLE);
		findViewById(id("paySmsClose")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until a reply or failure re-enables it, blocking repeated sends.
				sendView.setEnabled(false);
				send(REQUEST_SMS, "paySmsCode", null);
			}
		});
		findViewById(id("paySmsConfirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeInput.getText().toString().trim();
				// An empty code blocks confirm only when a code is needed.
				if (!noCodePay && SignUtils.isEmpty(code)) {
					ToastUtil.show(getContext(), getContext().getString(MResource.getIdByName(getContext(), "string", "pay_code_hint")));
					return;
				}
				send(REQUEST_CONFIRM, "payConfirm", noCodePay ? null : code);
			}
		});
	}

	private int id(String name) {
		return MResource.getIdByName(getContext(), "id", name);
	}

	private void send(int what, String api, String smsCode) {
		try {
			JSONObject data = new JSONObject();
			data.put("orderId", orderId);
			data.put("cid", channel);
			// smsCode is left out entirely, not sent empty, for paySmsCode and for a no-code
			// confirm.
			if (smsCode != null) {
				data.put("smsCode", smsCode);
			}
			RequestSender.sendRequest(what, getContext(), api, data, createResponseListener(true, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int what, com.a.a.f.h response) {
		super.onFailed(what, response);
		// sendView is null before onCreate, so a failure arriving then changes nothing here.
		if (what == REQUEST_SMS && sendView != null) {
			sendView.setEnabled(true);
		}
	}

	@Override
	public void onResult(JSONObject json, String result, int what, int ret) {
		super.onResult(json, result, what, ret);
		LogUtils.d(getClass().getSimpleName() + " request " + what + " ret " + ret);
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		// Runs for every request and every ret, so even a failed reply can move the dialog to a
		// new orderId; an empty or unchanged id does nothing.
		String newOrderId = data.optString("orderId");
		if (!SignUtils.isEmpty(newOrderId) && !newOrderId.equals(orderId)) {
			orderId = newOrderId;
			listener.onOrderUpdated(orderId);
		}
		if (what == REQUEST_SMS) {
			if (ret == 1) {
				startCountDown();
			} else {
				// Any ret other than 1 re-enables send at once so the player can retry.
				sendView.setEnabled(true);
			}
		} else if (what == REQUEST_CONFIRM && ret == 1) {
			String tn = data.optString("tn");
			// A tn in the reply continues the payment in the UnionPay control; without one the
			// payment counts as done and showPayResult(1) closes the dialog.
			if (!SignUtils.isEmpty(tn)) {
				listener.onUnionPay(tn);
			} else {
				showPayResult(1, false, false);
			}
		}
	}

	/**
	 * @param code 1 paid, 2 failed, 3 cancelled; when paid the dialog closes and reports
	 *             onPayFinished.
	 */
	public void showPayResult(int code, boolean close, boolean notify) {
		// Paid: close and report without showing any result text.
		if (code == 1) {
			dismiss();
			listener.onPayFinished();
			return;
		}
		if (resultView != null) {
			resultView.setVisibility(View.VISIBLE);
			// 2 shows failure and any other code shows cancelled; the dialog stays open.
			resultView.setText(MResource.getIdByName(getContext(), "string", code == 2 ? "pay_failure" : "pay_cancel"));
		}
	}

	private void startCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// A restart cancels the previous timer first, so only one counts down on the send button.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Seconds are truncated, so 45,300 ms left shows 45.
				sendView.setText(getContext().getString(MResource.getIdByName(getContext(), "string", "pay_resend"), (int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				sendView.setEnabled(true);
				sendView.setText(MResource.getIdByName(getContext(), "string", "pay_send_code"));
			}
		}.start();
	}

	@Override
	public void dismiss() {
		// Stops the timer so it no longer updates views after close; clearing the field lets a
		// later countdown start fresh.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.dismiss();
	}

	public interface SmsCodeDialogListener {
		void onOrderUpdated(String orderId);

		void onPayFinished();

		void onUnionPay(String tn);
	}
}
