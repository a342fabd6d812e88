/*
 * Applies a skin dcn_src value to an ImageView. A drawable entry goes through SkinResUtil, and a
 * color entry or a literal such as "#ffffff" is wrapped in a ColorDrawable. Views of other types
 * are left unchanged.
 */
package com.dorrevik.skin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 改变src属性的view
 *
 */

public class SrcAttr extends BaseSkinAttr {

    @Override
    public void doApply(View view) {
        if(!(view instanceof ImageView)) {
            return;
        }
        SkinResUtil skinResUtil = SkinResUtil.init(view.getContext());
        if(isDrawableType()) {
            Drawable drawable = skinResUtil.getDrawable(entryName);
            // A null drawable leaves the current image in place.
            if(drawable != null) {
                ((ImageView)view).setImageDrawable(drawable);
            }
        } else if(isColorType()) {
            ((ImageView)view).setImageDrawable(new ColorDrawable(skinResUtil.getColor(entryName)));
        }else if(isColorValueType()) {
            ((ImageView)view).setImageDrawable(new ColorDrawable(Color.parseColor(entryName)));
        }
    }
}
