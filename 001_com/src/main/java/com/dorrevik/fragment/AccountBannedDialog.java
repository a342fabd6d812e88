/*
 * Shows a dialog telling the user their login account is banned, filled from a LoginBannedTO
 * passed through the fragment arguments. showAccountBannedDialog packs the object into a Bundle
 * and hands it to BaseFragment.show. onCreateView inflates the layout once, and initView then
 * binds the type, description, optional deadline and one or two buttons. Each button opens its URL
 * in MaiLiangWebFragment and then closes this dialog.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.StatUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountBannedDialog extends BaseFragment {
	/**
	 * Bundle key written by showAccountBannedDialog and read back in initView; both must use the
	 * same key or the banned info is not found.
	 */
	private static final String BannedTag = "ban";
	/**
	 * Inflated root kept across onCreateView calls so the layout is built only once per fragment
	 * instance.
	 */
	private View mContentView;
	private TextView txtType;
	private TextView txtDesc;
	private TextView txtDeadline;
	private Button btn1;
	private Button btn2;
	
	public static void showAccountBannedDialog(Activity fragmentActivity, LoginBannedTO bannedTO) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(BannedTag, bannedTO);
		show(fragmentActivity, AccountBannedDialog.class, bundle, null);
	}

	public AccountBannedDialog(IDialogFragmentContainer container) {
		super(container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.dcn_dialog_banned, container, false);
		}
		// A reused root may still be attached to the previous container, and Android refuses to
		// add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}

		initView();
		return mContentView;
	}

	private void initView() {
		txtType = (TextView) mContentView.findViewById(R.id.dcn_login_banned_type);
		txtDesc = (TextView) mContentView.findViewById(R.id.dcn_login_banned_desc);
		txtDeadline = (TextView) mContentView.findViewById(R.id.dcn_login_banned_deadline);
		btn1 = (Button) mContentView.findViewById(R.id.dcn_login_banned_button1);
		btn2 = (Button) mContentView.findViewById(R.id.dcn_login_banned_button2);
		Bundle bundle = getArguments();
		if (bundle != null) {
			LoginBannedTO bannedTO = (LoginBannedTO) bundle.getParcelable(BannedTag);
			txtType.setText(mContext.getString(R.string.dcn_login_banned_type, bannedTO.getType(), bannedTO.getCode()));
			txtDesc.setText(bannedTO.getDesc());
			// The deadline is read as epoch milliseconds; zero or less means no deadline, and the
			// row is made INVISIBLE so it still keeps its space in the layout.
			if (bannedTO.getDeadline() > 0) {
				Date date = new Date(bannedTO.getDeadline());
				// Formatted in the device's default time zone, e.g. 1700000000000 prints as a
				// "yyyy-MM-dd HH:mm" string for that zone.
				SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String format = simple.format(date);
				txtDeadline.setText(mContext.getString(R.string.dcn_login_banned_deadline, format));
				txtDeadline.setVisibility(View.VISIBLE);
			} else {
				txtDeadline.setVisibility(View.INVISIBLE);
			}
			// The first button is always set up, so getButtonText must be non-null because
			// setButton calls contains on it.
			setButton(btn1, bannedTO.getButtonText(), bannedTO.getButtonUrl());
			// The second button is shown only when both its text and URL are non-empty; otherwise
			// GONE removes it from the layout.
			if (!TextUtils.isEmpty(bannedTO.getButtonText2())
					&& !TextUtils.isEmpty(bannedTO.getButtonUrl2())) {
				setButton(btn2, bannedTO.getButtonText2(), bannedTO.getButtonUrl2());
				btn2.setVisibility(View.VISIBLE);
			} else {
				btn2.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Logs one stat event when the button is set up, not when it is clicked, chosen by the first
	 * keyword found in the label in the order checked; a label matching none logs nothing.
	 */
	private void setButton(Button button, String text, final String url){
		if (text.contains("申述")) {
			StatUtil.logStatEvent(mContext, "C040-#");
		} else if (text.contains("详情")) {
			StatUtil.logStatEvent(mContext, "C041-#");
		} else if (text.contains("激活")) {
			StatUtil.logStatEvent(mContext, "C042-#");
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The url is captured as final for the listener; the web page opens first and then
				// finish closes this dialog.
				MaiLiangWebFragment.show(getActivity(), url);
				finish();
			}
		});
	}
}
