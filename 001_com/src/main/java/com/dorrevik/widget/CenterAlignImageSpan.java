/*
 * Draws its drawable vertically centred on the text's ascent-to-descent box instead of on the
 * baseline.
 */
package com.dorrevik.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable drawable){
        super(drawable);
    }

    public CenterAlignImageSpan(Bitmap bitmap){
        super(bitmap);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {

        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Takes the midpoint of ascent and descent around baseline y, minus half the drawable's
        // height; with y 40, ascent -30 and descent 8 the centre is 29, so a 20 px drawable starts
        // at 19.
        int transY = (y + fm.descent + y + fm.ascent) / 2
            - b.getBounds().bottom/2;
        // The save/restore pair keeps the translation from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
