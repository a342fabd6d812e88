/*
 * Masks a bitmap into a rounded shape. It makes a transparent ARGB_8888 bitmap of the given size
 * and draws an opaque mask with the helper that matches the shape code. It then paints the source
 * over the mask with SRC_IN, so only pixels under the mask survive. Each side helper fills a plain
 * rect over all but a radius-wide strip on its rounded side, and a round rect twice the radius
 * deep on that side, so only that side's corners curve. The convenience methods size the output to
 * the source and may recycle it.
 */
package com.dorrevik.widget.vollyextend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapShaper {

	// shape: 547120 top, 647120 left, 747120 right, 847120 bottom, otherwise all corners rounded
	public static Bitmap createShapedBitmap(int shape, Bitmap source,
			int radius, int width, int height, boolean recycle) {
		try {
			Bitmap shaped = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(shaped);
			// Clearing to transparent keeps the area outside the mask empty after SRC_IN.
			canvas.drawARGB(0, 0, 0, 0);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xFF000000);
			if (547120 == shape) {
				drawTopRounded(canvas, paint, radius, width, height);
			} else if (647120 == shape) {
				drawLeftRounded(canvas, paint, radius, width, height);
			} else if (747120 == shape) {
				drawRightRounded(canvas, paint, radius, width, height);
			} else if (847120 == shape) {
				drawBottomRounded(canvas, paint, radius, width, height);
			} else {
				drawAllRounded(canvas, paint, radius, width, height);
			}
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			Rect dstRect = new Rect(0, 0, width, height);
			// The same rect serves as source and destination, so pixels map one to one from the
			// source's top-left corner, with no scaling.
			canvas.drawBitmap(source, dstRect, dstRect, paint);
			if (recycle)
				source.recycle();
			return shaped;
		} catch (Exception e) {
			// On failure the unshaped source comes back.
			return source;
		}
	}

	public static Bitmap createShapedBitmapOfSource(int shape, Bitmap source,
			int radius, boolean recycle) {
		return createShapedBitmap(shape, source, radius, source.getWidth(),
				source.getHeight(), recycle);
	}

	public static Bitmap createShapedBitmapRecycling(int shape, Bitmap source,
			int radius) {
		return createShapedBitmapOfSource(shape, source, radius, true);
	}

	public static void drawLeftRounded(Canvas canvas, Paint paint, int radius,
			int width, int height) {
		// With width 100 and radius 10, the rect covers x 10 to 100 and the round rect covers x 0
		// to 20, so the rect hides its right corners.
		canvas.drawRect(new Rect(radius, 0, width, height), paint);
		RectF r = new RectF(0, 0, radius * 2, height);
		canvas.drawRoundRect(r, radius, radius, paint);
	}

	public static void drawRightRounded(Canvas canvas, Paint paint, int radius,
			int width, int height) {
		canvas.drawRect(new Rect(0, 0, width - radius, height), paint);
		RectF r = new RectF(width - radius * 2, 0, width, height);
		canvas.drawRoundRect(r, radius, radius, paint);
	}

	public static void drawTopRounded(Canvas canvas, Paint paint, int radius,
			int width, int height) {
		canvas.drawRect(new Rect(0, radius, width, height), paint);
		RectF r = new RectF(0, 0, width, radius * 2);
		canvas.drawRoundRect(r, radius, radius, paint);
	}

	public static void drawBottomRounded(Canvas canvas, Paint paint,
			int radius, int width, int height) {
		canvas.drawRect(new Rect(0, 0, width, height - radius), paint);
		RectF r = new RectF(0, height - radius * 2, width, height);
		canvas.drawRoundRect(r, radius, radius, paint);
	}

	public static void drawAllRounded(Canvas canvas, Paint paint, int radius,
			int width, int height) {
		RectF r = new RectF(0, 0, width, height);
		canvas.drawRoundRect(r, radius, radius, paint);
	}
}
