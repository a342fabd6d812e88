/*
 * Shows a message with up to two buttons. The setters store the texts and listeners and onCreate
 * applies them, so they must be set before the first show. An empty text hides its button, and the
 * button row is hidden when both texts are empty. Both buttons route to onClick, which maps the
 * view id to BUTTON_NEGATIVE or BUTTON_POSITIVE and calls the matching listener without dismissing
 * the dialog.
 */
package com.dorrevik.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.util.Util;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private Button mNegativeBtn;
    private Button mPositiveBtn;

    private String mNegativeText;
    private String mPositiveText;

    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mPositiveListener;

    private String mContentText;
    private TextView mContentView;
    private View mBtnsLayout;

    public ConfirmDialog(Context context) {
        super(context, R.style.dcn_dialog_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcn_confirm_dialog);
        Util.getScreenWidth(mContext);
        Util.getScreenHeight(mContext);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width comes from a dimension resource; getDimension returns a float in pixels, which is
        // truncated here.
        lp.width = (int) (mContext.getResources()
                .getDimension(R.dimen.dcn_secound_dialog_common_width));
        getWindow().setAttributes(lp);

        mPositiveBtn = (Button) findViewById(R.id.dcn_btn_positive);
        // The dialog handles both clicks itself, and onClick tells the buttons apart by view id.
        mPositiveBtn.setOnClickListener(this);
        if (TextUtils.isEmpty(mPositiveText)) {
            mPositiveBtn.setVisibility(
                    View.GONE);
        } else {
            mPositiveBtn.setVisibility(View.VISIBLE);
            mPositiveBtn.setText(mPositiveText);
        }

        mNegativeBtn = (Button) findViewById(R.id.dcn_btn_negative);
        mNegativeBtn.setOnClickListener(this);
        if (TextUtils.isEmpty(mNegativeText)) {
            mNegativeBtn.setVisibility(
                    View.GONE);
        } else {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(mNegativeText);
        }

        mBtnsLayout = findViewById(R.id.dcn_btns_layout);
        // Hides the whole row, so nothing of it shows when neither button has text.
        if (TextUtils.isEmpty(mNegativeText) && TextUtils.isEmpty(mPositiveText)) {
            mBtnsLayout.setVisibility(
                    View.GONE);
        } else {
            mBtnsLayout.setVisibility(View.VISIBLE);
        }

        mContentView = (TextView) findViewById(R.id.dcn_confirm_message);
        // An empty message hides the text view; setContentText after onCreate updates both the
        // text and its visibility.
        if (TextUtils.isEmpty(mContentText)) {
            mContentView.setVisibility(
                    View.GONE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(mContentText);
        }

    }

    /**
     * Only stored: onCreate reads the text, so a call after the first show changes nothing
     * visible. A new listener still takes effect, because onClick reads it at click time.
     */
    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
        mPositiveText = text;
    }

    public void setContentText(String content) {
        mContentText = content;
        if (mContentView != null) {
            mContentView.setText(mContentText);
            mContentView.setVisibility(TextUtils.isEmpty(mContentText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Neither branch dismisses, so a listener must call dismiss to close the dialog. A null
     * listener makes its click do nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dcn_btn_negative) {
            if (mNegativeListener != null) {
                mNegativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (viewId == R.id.dcn_btn_positive) {
            if (mPositiveListener != null) {
                mPositiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

}
