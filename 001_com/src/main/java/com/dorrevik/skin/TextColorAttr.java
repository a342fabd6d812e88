package com.dorrevik.skin;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * 改变textColor属性的view
 *
 */

public class TextColorAttr extends BaseSkinAttr {

    @Override
    public void doApply(View view) {
        // Only a TextView (and its subclasses) has a text colour.
        if(!(view instanceof TextView)) {
            return;
        }
        SkinResUtil skinResUtil = SkinResUtil.init(view.getContext());
        if(isColorType()) {
            // a colour resource may be a selector, so the whole state list is applied
            ColorStateList colors = skinResUtil.getColorStateList(entryName);
            if(colors != null) {
                ((TextView)view).setTextColor(colors);
            }
        } else if(isColorValueType()) {
            ((TextView)view).setTextColor(Color.parseColor(entryName));
        }
    }
}
