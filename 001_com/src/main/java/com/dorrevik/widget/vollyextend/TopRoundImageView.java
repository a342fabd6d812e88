/*
 * Clips drawing to a rounded rectangle, so that only corners with a nonzero radius are rounded. By
 * default the two top corners take a radius from a dimension resource and the bottom corners stay
 * square. Each setter stores one radius and rebuilds the eight-value radii array. onDraw passes
 * that array to Path.addRoundRect and clips the canvas before the parent draws the image. Before
 * API level 23 every constructor switches the view to a software layer. The setters do not
 * invalidate the view, so a new radius shows only on the next redraw.
 */
package com.dorrevik.widget.vollyextend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;

/**
 * <p>
 * 描 述：上面圆角Imageview
 */

public class TopRoundImageView extends NetworkImageView {

    private float mTopLeft = 0;

    private float mTopRight = 0;

    private float mBottomRight = 0;

    private float mBottomLeft = 0;

    /**
     * The path, rectangles and array are reused so that onDraw allocates nothing.
     */
    private Path clipPath = new Path();

    private RectF clipBounds = new RectF();

    private Rect rect = new Rect();

    /**
     * Holds x and y radius pairs in the order top-left, top-right, bottom-right, bottom-left,
     * which is the order Path.addRoundRect expects.
     */
    private float[] radii = new float[8];

    private int roundSize;


    public TopRoundImageView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        getAttributes(context, null);
    }


    public TopRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        getAttributes(context, attrs);
    }


    public TopRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        getAttributes(context, attrs);
    }

    private void getAttributes(Context context, AttributeSet attrs) {
         // attrs is not read; the radius always comes from the dimension, truncated, so 8.6 px
         // becomes 8.
         roundSize=(int)(getResources().getDimension(R.dimen.dcn_dialog_common_round_image));
         mTopLeft = roundSize;
         mTopRight = roundSize;
        initRoundRect();
    }

    private void initRoundRect() {
        radii[1] = radii[0] = mTopLeft;

        radii[3] = radii[2] = mTopRight;

        radii[5] = radii[4] = mBottomRight;

        radii[7] = radii[6] = mBottomLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path must be reset because it is reused; without this, rectangles from earlier
        // frames would accumulate in it.
        clipPath.reset();
        // The current clip bounds of the canvas are used, not the view's own width and height.
        canvas.getClipBounds(rect);
        clipBounds.set(rect);
        clipPath.addRoundRect(clipBounds, radii, Path.Direction.CW);
        // The clip must be set before super.onDraw, so that the image is drawn inside the rounded
        // shape.
        canvas.clipPath(clipPath);
            super.onDraw(canvas);
    }

    public float getTopLeftRadius() {
        return mTopLeft;
    }

    public void setTopLeftRadius(float topLeft) {
        this.mTopLeft = topLeft;
        initRoundRect();
    }

    public float getTopRightRadius() {
        return mTopRight;
    }

    public void setTopRightRadius(float topRight) {
        this.mTopRight = topRight;
        initRoundRect();
    }

    public float getBottomRightRadius() {
        return mBottomRight;
    }

    /**
     * The bottom radii start at 0; a positive value rounds that corner as well.
     */
    public void setBottomRightRadius(float bottomRight) {
        this.mBottomRight = bottomRight;
        initRoundRect();
    }

    public float getBottomLeftRadius() {
        return mBottomLeft;
    }

    public void setBottomLeftRadius(float bottomLeft) {
        this.mBottomLeft = bottomLeft;
        initRoundRect();
    }
}
