/*
 * Builds a vertical column, aligned to the end and bottom, whose last child is a "+" button that
 * the menu creates itself. Each added button is wrapped in a horizontal row, with an optional dark
 * label, and inserted just above the "+". The expanded flag is the only state that adding and
 * toggling share. Toggling switches every child except the "+" between VISIBLE and GONE and
 * rotates the plus icon. A row added later starts in whatever state is current.
 */
package com.dorrevik.widget.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "+" button that expands a column of labelled FloatingActionButtons above it and collapses it
 * again. The "+" button counts as one of the buttons.
 */
public class FloatingActionsMenu extends LinearLayout {

    private final FloatingActionButton mAddButton;
    /**
     * The "+" button's icon. applyExpanded rotates it, and invalidateSelf inside setRotation makes
     * the button redraw.
     */
    private final PlusDrawable mPlus = new PlusDrawable();
    /**
     * Starts at 1 for the "+" button and is only ever incremented, once per addButton call.
     */
    private int mButtonsCount;
    private boolean mExpanded = false;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        mAddButton = new FloatingActionButton(context);
        mAddButton.setIconDrawable(mPlus);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Added first, so it is the bottom child. Each addButton inserts at its index, which
        // pushes it down so it stays last.
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mButtonsCount = 1;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds a button (with its title as a label) just above the "+" button.
     */
    public void addButton(FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // A null or empty title gives a row that holds only the button, with no label.
        if (!TextUtils.isEmpty(button.getTitle())) {
            TextView label = new TextView(getContext());
            label.setText(button.getTitle());
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            int pad = dp(6);
            // Vertical padding is half the horizontal. At density 2, pad is 12, so the label gets
            // 12 px at the sides and 6 px at top and bottom.
            label.setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable bg = new GradientDrawable();
            // Black at alpha 0x99 (153 of 255), about 60% opaque.
            bg.setColor(0x99000000);
            bg.setCornerRadius(dp(3));
            label.setBackgroundDrawable(bg);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.rightMargin = dp(8);
            row.addView(label, labelParams);
        }
        row.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The row's tag holds a reference to the button it wraps.
        row.setTag(button);
        // A row added while the menu is expanded shows at once. One added while collapsed stays
        // GONE until expand.
        row.setVisibility(mExpanded ? VISIBLE : GONE);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = dp(8);
        // Inserting at the "+" index puts the new row directly above it. After adding A and then
        // B, the children are [A, B, +], so the newest row sits nearest the "+".
        addView(row, indexOfChild(mAddButton), rowParams);
        mButtonsCount++;
    }

    public int getButtonCount() {
        return mButtonsCount;
    }

    public void collapse() {
        if (mExpanded) {
            mExpanded = false;
            applyExpanded();
        }
    }

    public void expand() {
        if (!mExpanded) {
            mExpanded = true;
            applyExpanded();
        }
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Every child other than the "+" is switched, so any view added to this layout by other means
     * is hidden and shown along with the rows.
     */
    private void applyExpanded() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mAddButton) {
                child.setVisibility(mExpanded ? VISIBLE : GONE);
            }
        }
        // The "+" turns into an "x" while expanded.
        mPlus.setRotation(mExpanded ? 45f : 0f);
    }

    /**
     * Paints two white bars that cross at the centre of the bounds, with the whole cross rotated
     * about that centre by the last value given to setRotation.
     */
    private static class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float rotation;

        PlusDrawable() {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }

        void setRotation(float rotation) {
            this.rotation = rotation;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX(), cy = b.exactCenterY();
            // half is half of the shorter side, and the bar thickness is a sixth of that but never
            // under 2 px. For 48x48 bounds, half is 24 and thick is 4, giving bars 48 px long and
            // 4 px wide.
            float half = Math.min(b.width(), b.height()) / 2f;
            float thick = Math.max(2f, half / 6f);
            // save and restore keep the rotation from leaking into the canvas state used for the
            // rest of the button's drawing.
            canvas.save();
            canvas.rotate(rotation, cx, cy);
            canvas.drawRect(cx - half, cy - thick / 2, cx + half, cy + thick / 2, paint);
            canvas.drawRect(cx - thick / 2, cy - half, cx + thick / 2, cy + half, paint);
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            // Intrinsic size is 48 px with no density scaling. ImageButton uses it, through
            // CENTER_INSIDE, to decide how large the cross is drawn.
            return 48;
        }

        @Override
        public int getIntrinsicHeight() {
            return 48;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT, because only the bars are painted and the rest of the bounds stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
