/*
 * Shows a spinner and an optional message on a translucent dark panel, with the window nudged by a
 * stored offset. Text and offset may be set before or after onCreate. setText stores the text and
 * applyText pushes it only once the TextView exists. setLocationOffset stores the offset and also
 * writes it to the window at once. onCreate applies both stored values when it builds the panel.
 */
package com.dorrevik.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * The SDK's "please wait" dialog: a spinner and a message on a dark rounded panel. The panel can
 * be moved from the centre with setLocationOffset.
 */
public class LoadingProgressDialog extends BaseDialog {

    private TextView mTextView;
    private CharSequence mText;
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    public LoadingProgressDialog(Context context) {
        super(context);
        // Must be requested before any content is set, which is why it is in the constructor
        // rather than onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dip2px(mContext, 16);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC is 204/255, or 80% opaque black.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(Util.dip2px(mContext, 8));
        panel.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminate(true);
        int size = Util.dip2px(mContext, 28);
        panel.addView(progressBar, new LinearLayout.LayoutParams(size, size));

        mTextView = new TextView(mContext);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Util.dip2px(mContext, 12);
        panel.addView(mTextView, textParams);
        // Shows any text that was set before the view existed.
        applyText();
        setContentView(panel);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Reapplies the stored offset, because onCreate rewrites the window attributes.
            params.x = mOffsetX;
            params.y = mOffsetY;
            params.dimAmount = 0.2f;
            window.setAttributes(params);
        }
    }

    public void setText(CharSequence text) {
        mText = text;
        applyText();
    }

    private void applyText() {
        // Before onCreate there is no view; the text is only kept in mText.
        if (mTextView != null) {
            mTextView.setText(mText);
            // Null or empty text hides the label, leaving just the spinner.
            mTextView.setVisibility(TextUtils.isEmpty(mText) ? android.view.View.GONE : android.view.View.VISIBLE);
        }
    }

    /**
     * Moves the panel from the centre of the screen by x, y pixels.
     */
    public void setLocationOffset(int x, int y) {
        // Kept so that onCreate applies the same offset if the window has not been laid out yet.
        mOffsetX = x;
        mOffsetY = y;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            window.setAttributes(params);
        }
    }
}
