/*
 * Shows a terms reminder dialog with links to the user agreement and the privacy policy and
 * buttons to accept or decline. The static show method passes the user in the fragment arguments
 * under the TAG key and attaches the callback to the shown instance. Accepting closes the dialog
 * and reports 200, while the close icon and the cancel button both close it and report 201. The
 * two link texts open a web fragment at a URL read from shared preferences, with a built-in
 * default, and leave the dialog open.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.Util;

public class ReminderDialog extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "reminder";
	private Button cancelBtn;

	public ReminderDialog(IDialogFragmentContainer container) {
		super(container);
	}

	public interface ReminderDialogCallback {
		
		void onResult(int resultCode);
	}

	/**
	 * The callback is marked NonNull because onClick calls it unchecked; if show returns null the
	 * callback is never attached.
	 */
	public static void showReminderDialog(Activity activity, UserTO user,
			@NonNull ReminderDialogCallback callback) {
		Bundle b = new Bundle();
		b.putParcelable(TAG, user);
		ReminderDialog dialog = (ReminderDialog) show(activity,
				ReminderDialog.class, b, null);
		if (dialog != null) {
			dialog.callback = callback;
		}
	}

	private View mContentView;
	private ImageView closeBtn;
	private Button reminderOkBtn;
	private TextView serverArgm;
	private TextView privacyArgm;
	private ReminderDialogCallback callback;
	private UserTO userTO;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is reused across view recreation, so it is detached from any earlier
		// parent before it is returned.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.dcn_dialog_reminder,
					container, false);
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		initView();
		return mContentView;
	}

	private void initView() {
		// The width is capped at dip2px(340) and never exceeds the screen width.
		int w = Math.min(Util.dip2px(mContext, 340f),
				Util.getScreenWidth(mContext));
		LinearLayout containerLL = (LinearLayout) mContentView
				.findViewById(R.id.dcn_container);
		ViewGroup.LayoutParams params = containerLL.getLayoutParams();
		params.width = w;
		containerLL.setLayoutParams(params);
		closeBtn = (ImageView) mContentView.findViewById(R.id.dcn_close_btn);
		cancelBtn = (Button) mContentView.findViewById(R.id.dcn_reminder_cancel);
		reminderOkBtn = (Button) mContentView
				.findViewById(R.id.dcn_reminder_ok);
		serverArgm = (TextView) mContentView
				.findViewById(R.id.dcn_remark_server_argm);
		privacyArgm = (TextView) mContentView
				.findViewById(R.id.dcn_remark_privacy_argm);
		closeBtn.setOnClickListener(this);
		reminderOkBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		serverArgm.setOnClickListener(this);
		privacyArgm.setOnClickListener(this);
		// The underline is drawn through the paint flags so the two agreement texts read as links.
		serverArgm.getPaint().setUnderlineText(true);
		privacyArgm.getPaint().setUnderlineText(true);
		Bundle b = getArguments();
		userTO = b.getParcelable(TAG);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dcn_close_btn) {
			disagreeTerms();
		} else if (id == R.id.dcn_reminder_cancel) {
			disagreeTerms();
		} else if (id == R.id.dcn_reminder_ok) {
			// The dialog is finished before the callback runs, so the callback code runs after the
			// close has been requested.
			finish();
			callback.onResult(200);
		} else if (id == R.id.dcn_remark_server_argm) {
			// The stored preference value wins, and the default URL is used only when nothing is
			// stored under that key.
			String dj_user_protocol = Util.getFromSharedPreferences("dj_user_protocol",mContext , "https://sdk-portal.example/faq/user_agmt.html");
			MaiLiangWebFragment.show(getActivity(),dj_user_protocol);
		} else if (id == R.id.dcn_remark_privacy_argm) {
			String dj_secret_url = Util.getFromSharedPreferences("dj_secret_url",mContext , "https://sdk-portal.example/faq/user_privacy.html");
			MaiLiangWebFragment.show(getActivity(),dj_secret_url);
		}
	}

	/**
	 * Shared by the close icon and the cancel button, so both decline with result 201.
	 */
	private void disagreeTerms() {
		finish();
		callback.onResult(201);
		
	}
}
