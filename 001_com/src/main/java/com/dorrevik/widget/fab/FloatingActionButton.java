/*
 * Draws an oval filled with one fixed colour behind a centred icon, and always measures itself as
 * a square whose side comes from the chosen size constant, whatever width and height limits the
 * parent passes. setSize asks for a new layout only when the value really changes. setTitle also
 * sets the accessibility content description.
 */
package com.dorrevik.widget.fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round action button with an icon, in normal (56dp) or mini (40dp) size. Its title is shown
 * as a label by FloatingActionsMenu.
 */
public class FloatingActionButton extends ImageButton {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int mSize = SIZE_NORMAL;
    private String mTitle;
    /**
     * This ARGB value is read only by the constructor, which copies it into the background
     * drawable.
     */
    private int mColorNormal = 0xFFFF7800;
    private final GradientDrawable mBackground = new GradientDrawable();

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackground.setShape(GradientDrawable.OVAL);
        mBackground.setColor(mColorNormal);
        setBackgroundDrawable(mBackground);
        // CENTER_INSIDE shrinks an icon that is too large to fit inside the padded circle and
        // leaves a smaller icon at its own size.
        setScaleType(ScaleType.CENTER_INSIDE);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 3dp gives 4.5
        // + 0.5 = 5.0, so the result is 5 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setSize(int size) {
        if (size != SIZE_NORMAL && size != SIZE_MINI) {
            // Any other int is rejected before it is stored, so getCircleSize only ever sees one
            // of the two constants.
            throw new IllegalArgumentException("Use SIZE_NORMAL or SIZE_MINI");
        }
        if (mSize != size) {
            mSize = size;
            // A new size changes the measured square, so a layout pass is needed. Setting the size
            // it already has does nothing.
            requestLayout();
        }
    }

    public int getCircleSize() {
        return dp(mSize == SIZE_NORMAL ? 56 : 40);
    }

    public void setIcon(int icon) {
        setImageResource(icon);
    }

    public void setIconDrawable(Drawable iconDrawable) {
        setImageDrawable(iconDrawable);
    }

    public void setTitle(String title) {
        mTitle = title;
        setContentDescription(title);
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming measure specs are ignored, so even an EXACTLY spec from the parent cannot
        // change the square.
        int size = getCircleSize();
        setMeasuredDimension(size, size);
    }
}
