package com.dorrevik.widget.verify;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Covers the captcha picture after a failed fetch. A tap hides it again and hands the click on to
 * the retry listener, which fetches the picture anew.
 */
public class VerifyRetryView extends FrameLayout {

    private OnClickListener mRetryClickListener;
    private TextView mHint;

    public VerifyRetryView(Context context) {
        this(context, null);
    }

    public VerifyRetryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyRetryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHint = new TextView(context);
        mHint.setText("加载失败，点击重试");
        mHint.setTextColor(Color.GRAY);
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHint.setGravity(Gravity.CENTER);
        addView(mHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        // Hidden until a fetch fails (VerifyLayout shows it then).
        setVisibility(GONE);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                if (mRetryClickListener != null) {
                    mRetryClickListener.onClick(v);
                }
            }
        });
    }

    public void setRetryClickListener(OnClickListener listener) {
        this.mRetryClickListener = listener;
    }

}
