/*
 * Drives the pay-mode choice: show either hands tn straight to the listener or requests payInfo,
 * whose reply fills the order text, orderId and the card list. The card row opens CardListDialog
 * on that same list, and confirm pays with the checked card or asks for one first. Replies come
 * into onResult from the PayLoadingDialog base and only ret 1 is acted on. The owner reports
 * outcomes back through refreshOrder and showPayResult, and the close button turns the paid flag
 * into onPaySuccess or onPayFailure.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.api.RequestSender;
import pay.winner.cn.paylibrary.bean.PaymentItem;
import pay.winner.cn.paylibrary.ui.PayLoadingDialog;
import pay.winner.cn.paylibrary.utils.LogUtils;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.SignUtils;

/**
 * Chooses how to pay the order tn. CloudFlashPay (PaySDK.PayWay 3) goes straight to the UnionPay
 * control. Otherwise the order and the bound cards are fetched (3 payInfo); the player pays by the
 * UnionPay control (PayWay 1 only) or by a bound card (4 cardPay), which the server answers with
 * needCode 1 (SMS code dialog) or 0 (no-code pay).
 */
public class PayModeDialog extends PayLoadingDialog {
	/**
	 * Request numbers matched in onResult; distinct from 1 and 2 in InputBoxDialog and 5 and 6 in
	 * SmsCodeDialog.
	 */
	private static final int REQUEST_PAY_INFO = 3;
	private static final int REQUEST_CARD_PAY = 4;

	private final String tn;
	private final PayModeDialogListener listener;
	/**
	 * Passed as is to CardListDialog; the code here keeps at most one item checked.
	 */
	private final List<PaymentItem> cards = new ArrayList<PaymentItem>();
	/**
	 * Empty until a payInfo or cardPay reply or refreshOrder sets it; a card payment sent before
	 * then carries "".
	 */
	private String orderId = "";
	private TextView orderView;
	private TextView cardView;
	private TextView resultView;
	/**
	 * Set only by showPayResult with code 0 or 1, and read when the close button is tapped.
	 */
	private boolean paid;

	public PayModeDialog(Context context, String tn, PayModeDialogListener listener) {
		super(context, MResource.getIdByName(context, "style", "payTranscuteStyle"));
		this.tn = tn;
		this.listener = listener;
		// Not cancelable, so the close button is the user's way out, and it reports success or
		// failure.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout", "pay_dialog_pay_mode"));
		initLoadingViews();
		orderView = (TextView) findViewById(id("payModeOrder"));
		cardView = (TextView) findViewById(id("payModeCard"));
		resultView = (TextView) findViewById(id("payModeResult"));
		// Shows tn until a payInfo reply brings an order description.
		orderView.setText(getContext().getString(MResource.getIdByName(getContext(), "string", "pay_order"), tn == null ? "" : tn));
		findViewById(id("payModeClose")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (paid) {
					listener.onPaySuccess();
				} else {
					listener.onPayFailure();
				}
			}
		});
		View union = findViewById(id("payModeUnion"));
		// The UnionPay button exists only for PayWay 1; other modes pay by card here.
		union.setVisibility(PaySDK.PayWay == 1 ? View.VISIBLE : View.GONE);
		union.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onUnionPay(tn);
			}
		});
		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCard();
			}
		});
		findViewById(id("payModeConfirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payByCard();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// The dialog is shown first so its loading views exist; in PayWay 3 no payInfo is sent and
		// the card list stays empty.
		if (PaySDK.PayWay == 3) {
			listener.onUnionPay(tn);
		} else {
			requestPayInfo();
		}
	}

	private int id(String name) {
		return MResource.getIdByName(getContext(), "id", name);
	}

	private void requestPayInfo() {
		try {
			JSONObject data = new JSONObject();
			data.put("tn", tn);
			// If building the body throws, the trace is printed and no request is sent.
			RequestSender.sendRequest(REQUEST_PAY_INFO, getContext(), "payInfo", data, createResponseListener(true, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First checked card, or null when none is checked or the list is empty.
	 */
	private PaymentItem checkedCard() {
		for (PaymentItem card : cards) {
			if (card.isChecked()) return card;
		}
		return null;
	}

	private void chooseCard() {
		new CardListDialog(getContext(), cards, new CardListDialog.CardCallback() {
			@Override
			public void onAddCard() {
				// A new card is entered in the UnionPay control.
				listener.onUnionPay(tn);
			}

			@Override
			public void onCardChosen(String name, int index) {
				// A removal comes back under this fixed name instead of a card label.
				if ("解绑".equals(name)) {
					// The checked card was removed: reload the list from the server.
					requestPayInfo();
					return;
				}
				// Checks only the chosen index: index 2 of 4 leaves cards 0, 1 and 3 unchecked,
				// and an index past the end leaves none checked.
				for (int i = 0; i < cards.size(); i++) {
					cards.get(i).setChecked(i == index);
				}
				cardView.setText(name);
			}
		}).show();
	}

	private void payByCard() {
		PaymentItem card = checkedCard();
		// With no checked card, confirm opens the card list instead of paying.
		if (card == null) {
			chooseCard();
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("tn", tn);
			data.put("orderId", orderId);
			data.put("cid", card.getCardId());
			RequestSender.sendRequest(REQUEST_CARD_PAY, getContext(), "cardPay", data, createResponseListener(true, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(JSONObject json, String result, int what, int ret) {
		super.onResult(json, result, what, ret);
		LogUtils.d(getClass().getSimpleName() + " request " + what + " ret " + ret);
		// Replies with any other ret change nothing here.
		if (ret != 1) {
			return;
		}
		// A missing data object is treated as empty, so each opt call below gives its default.
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		if (what == REQUEST_PAY_INFO) {
			// Keeps the current orderId when the reply has none.
			orderId = data.optString("orderId", orderId);
			String desc = data.optString("orderDesc");
			String amount = data.optString("txnAmt");
			if (!SignUtils.isEmpty(desc)) {
				// Amount follows two spaces and a yen sign: desc "Gems" with txnAmt "6.00" gives
				// "Gems  ¥6.00"; with no description the tn text stays.
				orderView.setText(desc + (SignUtils.isEmpty(amount) ? "" : "  \u00a5" + amount));
			}
			// Rebuilt from scratch on each payInfo reply, so a reload after a removal drops the
			// old cards.
			cards.clear();
			JSONArray list = data.optJSONArray("cards");
			PaymentItem checked = null;
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject cardJson = list.optJSONObject(i);
				PaymentItem item = new PaymentItem().setCardId(cardJson.optString("cid")).setLabel(cardJson.optString("bankName") + " " + cardJson.optString("cardNo"))
						.setChecked(checked == null && cardJson.optInt("checked") == 1);
				if (item.isChecked()) checked = item;
				cards.add(item);
			}
			// With no checked card the row prompts for a choice instead of showing a label.
			cardView.setText(checked != null ? checked.getLabel() : getContext().getString(MResource.getIdByName(getContext(), "string", "pay_choose_card")));
		} else if (what == REQUEST_CARD_PAY) {
			orderId = data.optString("orderId", orderId);
			PaymentItem card = checkedCard();
			if (data.optInt("needCode") == 1) {
				// With no checked card the card id goes out as "".
				listener.onVerifyCode(card != null ? card.getCardId() : "", orderId);
			} else {
				listener.onNoCodePay(orderId);
			}
		}
	}

	/** The order id changed on the SMS code dialog's side. */
	public void refreshOrder(String orderId) {
		// Null or empty ids are ignored, keeping the current order.
		if (!SignUtils.isEmpty(orderId)) {
			this.orderId = orderId;
		}
	}

	/**
	 * @param code 0 paid through the SMS code dialog, 1 paid, 2 failed, 3 cancelled
	 * @param close close this dialog when paid
	 * @param notify tell the game when paid
	 */
	public void showPayResult(int code, boolean close, boolean notify) {
		// Codes 0 and 1 count as paid, 2 as failed and any other value as cancelled.
		String name = code == 0 || code == 1 ? "pay_success" : code == 2 ? "pay_failure" : "pay_cancel";
		// resultView is null before onCreate; the flag and listener calls below still run.
		if (resultView != null) {
			resultView.setVisibility(View.VISIBLE);
			resultView.setText(MResource.getIdByName(getContext(), "string", name));
		}
		if (code == 0 || code == 1) {
			paid = true;
			// Dismisses only while shown, so a call after the dialog closed skips it.
			if (close && isShowing()) {
				dismiss();
			}
			if (notify) {
				listener.onPaySuccess();
			}
		} else if (PaySDK.PayWay == 3) {
			// CloudFlashPay has no other way to pay on this dialog: the attempt ends here.
			dismiss();
			// Failure and cancel both end in onPayFailure here; in other modes the dialog stays
			// open for another attempt.
			listener.onPayFailure();
		}
	}

	public interface PayModeDialogListener {
		void onUnionPay(String tn);

		void onVerifyCode(String ch, String orderId);

		void onNoCodePay(String orderID);

		void onPaySuccess();

		void onPayFailure();
	}
}
