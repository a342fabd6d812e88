/*
 * Shows a fixed-size warning dialog with two buttons and forwards each press to a separately
 * registered DialogInterface listener, marked as positive or negative. Layout and click wiring
 * happen in onCreate, while the listeners are read at click time, so they can be set before or
 * after the dialog is shown.
 */
package com.dorrevik.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dorrevik.R;

/**
 * 显示安全警告dialog
 */
public class SafeWarnDialog extends BaseDialog implements View.OnClickListener {
	
	private Button mOkBtn;
	private Button mCancelBtn;
	private DialogInterface.OnClickListener mPositiveClickListener;
	private DialogInterface.OnClickListener mNegativeClickListener;
	
	public SafeWarnDialog(Context context) {
		this(context, R.style.dcn_dialog_login);
	}

	public SafeWarnDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dcn_safe_warn_dialog);

        // Both width and height come from dimension resources, so the dialog has the same size
        // every time it is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes(); 
        lp.width = (int) mContext.getResources().getDimension(R.dimen.dcn_fragmet_common_width);
        lp.height = (int) mContext.getResources().getDimension(R.dimen.dcn_fragmet_common_height);
        getWindow().setAttributes(lp);

		mOkBtn = (Button)findViewById(R.id.dcn_download_btn_ok);
		mOkBtn.setOnClickListener(this);

		mCancelBtn = (Button)findViewById(R.id.dcn_download_btn_cancel);
		mCancelBtn.setOnClickListener(this);
	}

	public void setPositiveClickListener(DialogInterface.OnClickListener listener) {
		mPositiveClickListener = listener;
	}
	
	public void setNegativeClickListener(DialogInterface.OnClickListener listener) {
		mNegativeClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// Presses are matched by view id; with no listener set, a press is ignored and the dialog
		// stays open, because this class never dismisses itself.
		if (viewId == R.id.dcn_download_btn_ok) {
			if (mPositiveClickListener != null) {
				mPositiveClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
		} else if (viewId == R.id.dcn_download_btn_cancel) {
			if (mNegativeClickListener != null) {
				mNegativeClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}
		}		
	}
}
