package com.dorrevik.widget.pulltorefresh.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View calls whose names changed between API levels.
 */
public class ViewCompat {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

}
