/*
 * Paints a bitmap through a BitmapShader into a rounded rectangle that fills the drawable's
 * bounds. fromDrawable is the entry point: it walks LayerDrawable layers recursively, renders any
 * other drawable into a bitmap and wraps the result. onBoundsChange stretches the shader to the
 * bounds, and draw fills the rounded rectangle with it using the current corner radius.
 */
package com.dorrevik.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;

/**
 * Draws a bitmap, or any drawable rendered into one, clipped to a rounded rectangle. Used by
 * ClipBgRelativeLayout to round its background.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint;
    /**
     * CLAMP repeats edge pixels, though the matrix from onBoundsChange maps the bitmap exactly
     * onto the bounds.
     */
    private final BitmapShader mShader;
    private final Matrix mShaderMatrix = new Matrix();
    private final RectF mDrawRect = new RectF();
    private float mCornerRadius;

    public RoundedDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint.setShader(mShader);
    }

    /**
     * Wraps the drawable; the layers of a LayerDrawable are wrapped one by one. A drawable that
     * can't be rendered into a bitmap is returned unchanged.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        // A drawable already wrapped is returned as it is, so a second call does not wrap it
        // again.
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                // setDrawable(index) is API 23; older releases can replace only a layer with an id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ld.setDrawable(i, fromDrawable(ld.getDrawable(i)));
                } else if (ld.getId(i) != View.NO_ID) {
                    ld.setDrawableByLayerId(ld.getId(i), fromDrawable(ld.getDrawable(i)));
                }
            }
            // The same LayerDrawable is returned, with its layers replaced in place.
            return ld;
        }
        Bitmap bm = drawableToBitmap(drawable);
        // If rendering fails, the drawable is returned unrounded instead of being dropped.
        return bm == null ? drawable : new RoundedDrawable(bm);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used directly, at its own size.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colours and shapes have no size of their own; a small bitmap is stretched by the shader.
        int width = Math.max(drawable.getIntrinsicWidth(), 2);
        // Intrinsic sizes of -1, as a plain colour reports, become 2, so such a drawable renders
        // into a 2×2 bitmap.
        int height = Math.max(drawable.getIntrinsicHeight(), 2);
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The drawable's bounds are saved and restored afterwards, so rendering does not
            // change how it lays out elsewhere.
            Rect old = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(old);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mDrawRect.set(bounds);
        mShaderMatrix.reset();
        // The bitmap is scaled to fill the bounds and then moved to their corner. A 2×2 bitmap in
        // bounds (10, 20, 210, 120) scales by 100 and 50 and shifts by (10, 20).
        mShaderMatrix.setScale(bounds.width() / (float) mBitmap.getWidth(),
                bounds.height() / (float) mBitmap.getHeight());
        mShaderMatrix.postTranslate(bounds.left, bounds.top);
        mShader.setLocalMatrix(mShaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable is always reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
