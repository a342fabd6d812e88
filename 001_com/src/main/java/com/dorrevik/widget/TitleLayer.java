package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * Title bar of the SDK dialogs: a centred title and a close button on the right, hidden until
 * setExitVisibility shows it.
 */
public class TitleLayer extends RelativeLayout {

    private TextView mTitle;
    private TextView mExit;

    public TitleLayer(Context context) {
        this(context, null);
    }

    public TitleLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setTextColor(Color.parseColor("#333333"));
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitle, titleParams);

        mExit = new TextView(context);
        mExit.setText("\u00D7");
        mExit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mExit.setTextColor(Color.parseColor("#999999"));
        // Util.dip2px(context, 10) sets the side padding, which widens the close button's touch
        // area.
        int pad = Util.dip2px(context, 10);
        mExit.setPadding(pad, 0, pad, 0);
        mExit.setGravity(Gravity.CENTER);
        // GONE rather than INVISIBLE, so the hidden button takes no room.
        mExit.setVisibility(GONE);
        // Full height makes the close button tappable across the whole height of the bar.
        LayoutParams exitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        exitParams.addRule(ALIGN_PARENT_RIGHT);
        exitParams.addRule(CENTER_VERTICAL);
        addView(mExit, exitParams);
    }

    public void setTextColor(int color) {
        mTitle.setTextColor(color);
    }

    /**
     * Takes a string resource id, not a text.
     */
    public void setTextContent(int resId) {
        mTitle.setText(resId);
    }

    public void setExit(View.OnClickListener listener) {
        mExit.setOnClickListener(listener);
    }

    public void setExitVisibility(int visibility) {
        mExit.setVisibility(visibility);
    }
}
