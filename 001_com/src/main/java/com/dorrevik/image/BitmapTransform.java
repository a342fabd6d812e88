/*
 * Interface for a one-step bitmap transform returning a new result.
 */
package com.dorrevik.image;

import android.graphics.Bitmap;

/**
 * 图像库对于图片进行的简单变形的封装接口。
 */
public interface BitmapTransform {
    Bitmap transform(Bitmap src);
}
