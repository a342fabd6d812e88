/*
 * Shows the stored phone in a welcome bar at the top of the window without blocking touches
 * outside it. show posts a delayed auto-close on the dialog's Handler and dismiss removes it, so
 * an early close by the switch action or the owner leaves no callback pending. The delay comes
 * from PayInitializationConfig, or 3000 ms when no config was given.
 */
package pay.winner.cn.paylibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PayInitializationConfig;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefsStore;

/**
 * "Welcome back" bar shown after login at the top of the screen; it closes itself after the
 * configured login hint time. Its switch action reopens login through PaySDK.LoginHint.
 */
public class LoginHintDialog extends Dialog {
	private final PayInitializationConfig config;
	/**
	 * Bound to the looper of the thread that builds the dialog, so it must be built on a thread
	 * with a looper, such as the main thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable autoDismiss = new Runnable() {
		@Override
		public void run() {
			// Does nothing if the bar was already closed another way.
			if (isShowing()) {
				dismiss();
			}
		}
	};

	public LoginHintDialog(Context context, PayInitializationConfig config) {
		super(context, MResource.getIdByName(context, "style", "payTranscuteStyle"));
		this.config = config;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout", "pay_dialog_login_hint"));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		// Touches outside the bar pass to the window behind, so the screen below stays usable
		// while the hint shows.
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		getWindow().setAttributes(lp);
		// With no stored name the welcome text carries an empty phone.
		String phone = PrefsStore.getOrDefault(getContext(), "name", "");
		((TextView) findViewById(MResource.getIdByName(getContext(), "id", "payHintText")))
				.setText(getContext().getString(MResource.getIdByName(getContext(), "string", "pay_welcome"), phone));
		findViewById(MResource.getIdByName(getContext(), "id", "payHintSwitch")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed first so the bar does not stay over whatever PaySDK.LoginHint opens.
				dismiss();
				PaySDK.LoginHint();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Each show posts a new callback; several shows without a dismiss queue several, and the
		// first to run closes the bar.
		handler.postDelayed(autoDismiss, config != null ? config.getLoginHintTime() : 3000);
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(autoDismiss);
		super.dismiss();
	}
}
