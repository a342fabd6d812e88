/*
 * Draws the network image clipped to the largest circle centred in the view: each onDraw builds
 * that circle as a path, clips the canvas to it, lets NetworkImageView draw, then restores the
 * canvas.
 */
package com.dorrevik.widget.vollyextend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;

import com.dorrevik.android.volley.toolbox.NetworkImageView;

public class CircleRoundImageView extends NetworkImageView {

    /**
     * Reused for every frame and reset before each use.
     */
    Path mPath= new Path();;

    public CircleRoundImageView(Context context) {
        super(context);

    }

    public CircleRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();

        canvas.save();
        canvas.translate(0, 0);
        mPath.reset();
        // Radius is half the shorter side; a 100×60 view gives centre (50, 30) and radius 30.
        mPath.addCircle(width / 2, height / 2, Math.min(width / 2, height / 2), Path.Direction.CCW);
        if (Build.VERSION.SDK_INT < 26) {
            canvas.clipPath(mPath, Region.Op.REPLACE);
        } else {
            // Newer API levels reject clip ops that widen the clip, such as REPLACE, so the
            // one-argument form, which intersects, is used.
            canvas.clipPath(mPath);
        }
        super.onDraw(canvas);

        // Drops the clip saved above so later drawing isn't cut to the circle.
        canvas.restore();
    }


}
