package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * Title bar of the float panels: a back icon followed by the title; both take the click.
 */
public class TitleLayout extends LinearLayout {

    private ImageView mIcon;
    private TextView mTitle;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dip2px(context, 10);
        mIcon = new ImageView(context);
        mIcon.setPadding(pad, pad, pad, pad);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.parseColor("#333333"));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * @param iconRes  the back icon; 0 or less hides it
     * @param title    the title text
     * @param listener run when the icon or the title is clicked
     */
    public void setTitle(int iconRes, String title, View.OnClickListener listener) {
        if (iconRes > 0) {
            mIcon.setImageResource(iconRes);
            mIcon.setVisibility(VISIBLE);
        } else {
            mIcon.setVisibility(GONE);
        }
        mTitle.setText(title);
        mIcon.setOnClickListener(listener);
        mTitle.setOnClickListener(listener);
    }

}
