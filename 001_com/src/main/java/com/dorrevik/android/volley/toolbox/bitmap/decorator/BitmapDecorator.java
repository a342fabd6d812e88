/*
 * Single-method hook that takes a bitmap and returns a decorated one.
 */
package com.dorrevik.android.volley.toolbox.bitmap.decorator;

import android.graphics.Bitmap;

public interface BitmapDecorator {
    Bitmap decorate(Bitmap bitmap);
}
