/*
 * Sets a TextView's shadow color from the skin entry, resolved through SkinResFileUtil or parsed
 * as a literal color, with fixed 4f radius and offsets; other views are skipped.
 */
package com.dorrevik.skin;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class ShadowColorAttr extends BaseSkinAttr {
	@Override
	protected void doApply(View view) {
		if(view instanceof TextView) {
			SkinResFileUtil util = SkinResFileUtil.init(view.getContext());
			if (isColorType()) { // color
				((TextView)view).setShadowLayer(4f, 4f, 4f, util.getColor(entryName));
			} else if (isColorValueType()) { // #AA666666
				((TextView)view).setShadowLayer(4f, 4f, 4f, Color.parseColor(entryName));
			}
		}
	}

}
