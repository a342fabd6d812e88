package com.brimemex.userterm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The bar under the terms page for page controls; WebViewDialog keeps it hidden. */
public class WebViewControlLayout extends LinearLayout {
    public WebViewControlLayout(Context context) {
        super(context);
    }

    public WebViewControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
