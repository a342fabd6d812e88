/*
 * Shows a title, a message and up to two buttons, where the positive button can count down and
 * fire by itself. Callers store the texts and the positive listener with the setters before the
 * first show. onCreate then builds the Handler, and setupView reads those fields to fill or hide
 * the views and post the first one-second tick. Each tick goes through the Handler callback, which
 * relabels the button and reposts itself until mTimeLeft reaches zero, then dismisses and calls
 * the listener. The extra dismiss listener removes any pending tick, so no countdown outlives the
 * dialog.
 */
package com.dorrevik.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;

/**
 * 通用提示Dialog<br>
 *
 */
public class AlertWithTimerDialog extends BaseDialog {

    /**
     * Message posted for each one-second countdown step; it is also the key removed on dismiss and
     * before a fresh countdown starts.
     */
    private static final int MSG_UPDATE_TIME = 0x01;

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnPositive;
    private Button btnNegative;

    private String mTitle;
    private String mContent;
    private String mPositive;

    private Handler mHandler;
    /**
     * Seconds still to count; zero or less means no countdown. The callback lowers it once per
     * tick, so after the timer fires it ends at -1.
     */
    private int mTimeLeft;
    /**
     * Shared by the positive button click and the timer expiry; while it is null the positive
     * button stays hidden.
     */
    private DialogInterface.OnClickListener mListener;

    public AlertWithTimerDialog(Context context) {
        this(context, R.style.dcn_dialog_login);
    }

    public AlertWithTimerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcn_alert_with_timer_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 80% of the shorter screen side: a 1080 by 1920 display gives 864 px.
        lp.width = getDialogWidth();
        getWindow().setAttributes(lp);
        // The Handler must exist before setupView, which posts the first tick to it.
        initHandler();
        setupView();
        // BaseDialog.dismiss calls this after every dismiss, so a pending tick cannot fire on a
        // closed dialog.
        setExtraOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeMessages(MSG_UPDATE_TIME);
            }
        });
    }

    private void setupView() {
        tvTitle = (TextView) findViewById(R.id.dcn_tv_title);
        tvContent = (TextView) findViewById(R.id.dcn_tv_content);
        btnPositive = (Button) findViewById(R.id.dcn_btn_positive);
        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first runs the extra dismiss listener, which stops the countdown
                // before the caller's listener runs.
                dismiss();
                if (mListener != null) {
                    // The which argument is the button's view id, not
                    // DialogInterface.BUTTON_POSITIVE; the timer expiry passes the same value.
                    mListener.onClick(AlertWithTimerDialog.this,R.id.dcn_btn_positive);
                }
            }
        });

        btnNegative = (Button) findViewById(R.id.dcn_btn_negative);
        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The negative button takes no callback of its own; callers react to it through
                // cancel listeners.
                cancel();

            }
        });

        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mContent)) {
            tvContent.setText(mContent);
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // The button needs both a text and a listener to show, and setters called after onCreate
        // cannot reveal it.
        if (!TextUtils.isEmpty(mPositive) && mListener != null) {
            btnPositive.setText(mPositive);
            btnPositive.setVisibility(View.VISIBLE);
            if (mTimeLeft > 0) {
                btnPositive.setText(mPositive
                        + mContext.getString(R.string.dcn_init_retry_1, mTimeLeft));
                // Clears any stale tick so only one countdown chain runs.
                mHandler.removeMessages(MSG_UPDATE_TIME);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
            }
        } else {
            btnPositive.setVisibility(View.GONE);
        }

    }

    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // With timeLeft 3 the label reads 3 at show and at the first tick, then 2, then 1.
                // The fourth tick finds zero, dismisses and calls the listener about four seconds
                // in.
                if (mTimeLeft == 0) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onClick(AlertWithTimerDialog.this, R.id.dcn_btn_positive);
                    }
                } else {
                    btnPositive.setText(mPositive
                            + mContext.getString(R.string.dcn_init_retry_1, mTimeLeft));
                    // Each tick schedules the next one, so removing the message ends the whole
                    // chain.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);

                }
                mTimeLeft--;
                return true;
            }
        });

    }

    private int getDialogWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        return (int) (Math.min(display.getHeight(), display.getWidth()) * 0.8);
    }

    /**
     * Stores the title and updates the view once onCreate has run. Visibility is decided only in
     * setupView, so a title that was empty at show time stays hidden.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (tvTitle != null) {
            tvTitle.setText(mTitle);
        }
    }

    @Override
    public void setTitle(int resId) {
        setTitle(mContext.getString(resId));
    }

    public void setContent(String content) {
        mContent = content;
        if (tvContent != null) {
            tvContent.setText(mContent);
        }
    }

    public void setContent(int resId) {
        setContent(mContext.getString(resId));
    }

    /**
     * 设置正向按钮
     * 
     * @param title 按钮文字
     * @param timeLeft 倒计时的时间,0代表不显示时间
     * @param listener 点击事件监听
     */
    public void setPositiveListener(String title, int timeLeft, DialogInterface.OnClickListener listener) {
        // These values are only stored here; setupView reads them during onCreate, so call this
        // before the first show.
        mPositive = title;
        mTimeLeft = timeLeft;
        mListener = listener;
    }

    /**
     * 设置正向按钮的按钮，不带时间显示
     * 
     * @param title 按钮文字
     * @param listener 按钮点击事件监听
     */
    public void setPositiveListener(String title, DialogInterface.OnClickListener listener) {
        setPositiveListener(title, 0, listener);
    }


}
