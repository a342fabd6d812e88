package com.dorrevik.image;

import android.graphics.Bitmap;

import com.dorrevik.android.volley.toolbox.bitmap.decorator.BitmapDecorator;
import com.dorrevik.widget.vollyextend.BitmapShaper;

/**
 * Decorators applied to bitmaps loaded from the network before they are shown.
 */
public class ImageDecorators {

    /** Corner radius of the default decorator, as a part of the shorter side. */
    private static final int CORNER_DIVISOR = 8;

    private static final BitmapDecorator DEFAULT = new BitmapDecorator() {
        @Override
        public Bitmap decorate(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            int radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / CORNER_DIVISOR;
            if (radius <= 0) {
                return bitmap;
            }
            // Shape 0 rounds all four corners; the source is kept (it may sit in a cache).
            return BitmapShaper.createShapedBitmapOfSource(0, bitmap, radius, false);
        }
    };

    /**
     * The rounded-corner decorator used for "rounded" network images.
     */
    public static BitmapDecorator getDefault() {
        return DEFAULT;
    }
}
