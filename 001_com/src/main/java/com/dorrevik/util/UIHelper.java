/*
 * Builds a drawable that shows one image while pressed and another otherwise.
 */
package com.dorrevik.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class UIHelper {
	public static StateListDrawable buildSelector(Drawable normal,
			Drawable pressed) {
		StateListDrawable sld = new StateListDrawable();
		normal = normal == null ? null : normal;
		pressed = pressed == null ? null : pressed;
		// Order matters: the first matching state wins, and the empty set matches every state.
		sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sld.addState(new int[] {}, normal);
		return sld;
	}
}
