package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * An image span centred on the text line (CenterAlignImageSpan), built from a drawable resource
 * and moved down by an optional offset in pixels.
 */
public class VerticalImageSpan extends CenterAlignImageSpan {

    private int offset = 0;

    public VerticalImageSpan(Context context, int resourceId) {
        super(loadDrawable(context, resourceId));
    }

    private static Drawable loadDrawable(Context context, int resourceId) {
        Drawable d = context.getResources().getDrawable(resourceId);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        int height = d.getBounds().height();
        if (fm != null) {
            // Widens the line so a drawable taller than the text is not cut off.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.descent - pfm.ascent;
            int extra = Math.max(0, height - textHeight);
            fm.ascent = pfm.ascent - extra / 2;
            fm.descent = pfm.descent + (extra - extra / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return d.getBounds().right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        canvas.translate(0, offset);
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        canvas.restore();
    }
}
