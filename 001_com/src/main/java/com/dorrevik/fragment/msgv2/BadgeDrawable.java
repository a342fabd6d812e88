/*
 * Wraps an existing drawable and draws a small badge over one of its corners. State, alpha, color
 * filter, opacity, intrinsic size and bounds are forwarded to the wrapped drawable, so it keeps
 * behaving as before. The static showBadge puts the wrapper in as a view's background the first
 * time a badge is shown, and later calls only toggle its visibility.
 */
package com.dorrevik.fragment.msgv2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Description:为一个drawable添加角标
 *
 */
public class BadgeDrawable extends Drawable {

    /**
     * Bit 0 of a corner value selects the right side and bit 1 the bottom, which gives TOP_LEFT 0,
     * TOP_RIGHT 1, BOTTOM_LEFT 2 and BOTTOM_RIGHT 3.
     */
    public static final int TOP_LEFT = 0x0;

    public static final int TOP_RIGHT = 0x1;

    public static final int BOTTOM_LEFT = 0x2;

    public static final int BOTTOM_RIGHT = 0x3;

    /**
     * Mask defining which corner the drawable is located at
     */
    private static final int X_MASK = 0x1;

    private static final int Y_MASK = 0x1 << 1;

    /**
     * The drawable this wrapper stands for; everything except drawing the badge is delegated to
     * it.
     */
    private Drawable orig;

    /**
     * Drawn at the size of its own bounds, which should start at 0,0 because draw positions it by
     * translating the canvas.
     */
    private Drawable badge;

    private boolean showBadge;

    /**
     * Padding between the drawable and the badge measured in pixel
     */
    private int paddingX, paddingY;

    private int corner;

    public BadgeDrawable(Drawable orig, Drawable badge) {
        super();
        showBadge = true;
        // Defaults are a visible badge, 2 px from the edges, in the top-right corner.
        paddingX = paddingY = 2;
        corner = TOP_RIGHT;
        this.orig = orig;
        this.badge = badge;
    }

    public void showBadge(boolean show) {
        showBadge = show;
        invalidateSelf();
    }

    public void setPadding(int paddingX, int paddingY) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        invalidateSelf();
    }

    public void setCorner(int corner) {
        this.corner = corner;
        invalidateSelf();
    }

    @Override
    @NonNull
    public int[] getState() {
        return orig.getState();
    }

    @Override
    public boolean setState(@NonNull int[] state) {
        return orig.setState(state);
    }

    @Override
    @Nullable
    public ConstantState getConstantState() {
        return orig.getConstantState();
    }

    @Override
    public boolean isStateful() {
        return orig.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        orig.jumpToCurrentState();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        orig.draw(canvas);
        if (!showBadge) {
            return;
        }
        // 判断角标在左边还是右边
        final boolean isLeft = ((corner & X_MASK) == 0);
        // 判断角标在上边还是下边
        final boolean isTop = ((corner & Y_MASK) == 0);
        // Example: bounds 0,0,100,50 with a 16x16 badge, padding 2 and TOP_RIGHT give bx = 100 -
        // 16 - 2 = 82 and by = 0 + 2 = 2.
        final int bw = badge.getBounds().width();
        final int bh = badge.getBounds().height();
        final Rect rect = getBounds();
        float bx = isLeft ? rect.left + paddingX : (rect.right - bw - paddingX);
        float by = isTop ? rect.top + paddingY : (rect.bottom - bh - paddingY);
        // save and restore keep the translation from shifting later drawing on the same canvas.
        canvas.save();
        canvas.translate(bx, by);
        badge.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the wrapped drawable gets the alpha; the badge keeps its own.
        orig.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        orig.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return orig.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return orig.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return orig.getIntrinsicHeight();
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        // Bounds go both to the wrapper, which draw uses for the corner math, and to the wrapped
        // drawable; the badge's bounds stay unchanged.
        super.setBounds(bounds);
        orig.setBounds(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        orig.setBounds(left, top, right, bottom);
    }

    /**
     * 显示/隐藏角标
     *
     * @param v    角标所在的view
     * @param show 显示/隐藏
     */
    public static void showBadge(View v, boolean show) {
        Drawable d = v.getBackground();
        // Hiding a badge on a view whose background is not yet a BadgeDrawable does nothing,
        // because the wrapper is created only when showing.
        if (d instanceof BadgeDrawable) {
            ((BadgeDrawable) d).showBadge(show);
        } else {
            if (show) {
                if (d == null) {
                    // 默认为透明的色块
                    d = new ColorDrawable(Color.TRANSPARENT);
                }
                Drawable badge = getBadge();
                BadgeDrawable badgeDrawable = new BadgeDrawable(d, badge);
                badgeDrawable.setCorner(BadgeDrawable.TOP_RIGHT);
                badgeDrawable.showBadge(show);
                // setBackground can replace the view's padding with the drawable's, so the padding
                // is saved first and applied again afterwards.
                int pl = v.getPaddingLeft();
                int pr = v.getPaddingRight();
                int pt = v.getPaddingTop();
                int pb = v.getPaddingBottom();
                v.setBackground(badgeDrawable);
                v.setPadding(pl, pt, pr, pb);
            }
        }
    }

    /**
     * 创建一个圆点角标
     */
    private static Drawable getBadge() {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.RED);
        g.setShape(GradientDrawable.OVAL);
        g.setStroke(2, Color.WHITE);
        // Bounds at the origin suit draw's translate: the 16-px dot's top-left lands on the
        // computed corner position.
        g.setBounds(0, 0, 16, 16);
        return g;
    }

}
