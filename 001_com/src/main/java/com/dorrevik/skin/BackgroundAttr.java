/*
 * Sets a view's background from a skin entry. Depending on BaseSkinAttr's type checks, it uses a
 * drawable resource, a colour resource from SkinResUtil, or a literal colour string.
 */
package com.dorrevik.skin;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 改变background属性的view
 *
 */

public class BackgroundAttr extends BaseSkinAttr {

    @Override
    public void doApply(View view) {
        SkinResUtil skinResUtil = SkinResUtil.init(view.getContext());
        if(isDrawableType()) {
            Drawable drawable = skinResUtil.getDrawable(entryName);
            // A null drawable keeps the current background.
            if(drawable != null) {
                view.setBackground(drawable);
            }
        } else if(isColorType()) {
            view.setBackgroundColor(skinResUtil.getColor(entryName));
        } else if(isColorValueType()) {
            // Color.parseColor throws IllegalArgumentException for a malformed value, such as one
            // without a leading '#'.
            view.setBackgroundColor(Color.parseColor(entryName));
        }
    }
}
