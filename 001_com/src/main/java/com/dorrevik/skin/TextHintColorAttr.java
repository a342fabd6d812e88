/*
 * Sets a TextView's hint colour from a skin entry, using a colour resource's full state list or a
 * literal colour string. Other views are ignored.
 */
package com.dorrevik.skin;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * 改变textColorHint属性的view
 *
 */

public class TextHintColorAttr extends BaseSkinAttr {

    @Override
    public void doApply(View view) {
        if(!(view instanceof TextView)) {
            return;
        }
        SkinResUtil skinResUtil = SkinResUtil.init(view.getContext());
        if(isColorType()) {
            // A missing resource gives null and leaves the current hint colours unchanged.
            ColorStateList colors = skinResUtil.getColorStateList(entryName);
            if(colors != null) {
                ((TextView)view).setHintTextColor(colors);
            }
        } else if(isColorValueType()) {
            ((TextView)view).setHintTextColor(Color.parseColor(entryName));
        }
    }
}
