/*
 * An ImageView the user drags vertically toward a destination view. On press, it records its own
 * bounds and builds a hit rectangle from the destination, extended 20 px upward. On move, it
 * shifts by the drag distance, clamped between its original top and the destination's bottom, and
 * reports dragIn or dragOut depending on whether its center lies in that rectangle. On release, it
 * reports drag if the center is inside; otherwise it snaps back and reports toInit, and it also
 * reports click when the center barely moved. setDestination must be called before the first
 * touch.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ExitDragBearImageView extends ImageView {

    private float downY;
    private int destOriginY;
    private int height;
    private int left;
    private int right;
    private int top;
    private int bottom;
    private int transX;
    private int transY;
    private int centerX;
    private int centerY;
    private int originY;
    private View destView;
    private Rect rect;
    private ActivateListener activateListener;

    public ExitDragBearImageView(Context context) {
        super(context);
    }

    public ExitDragBearImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDestination(View view) {
        this.destView = view;
    }

    public void setListener(ActivateListener listener) {
        this.activateListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached so the move handler can keep a constant height while clamping.
        height = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calls super first so the normal press handling runs, but the event is always consumed
        // while enabled.
        super.onTouchEvent(event);
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                left = getLeft();
                top = getTop();
                right = getRight();
                bottom = getBottom();

                originY = getTop();
                // The destination's bottom becomes the lowest point the view's bottom may reach.
                destOriginY = destView.getBottom();
                downY = event.getY();
                centerX = getLeft() + getWidth() / 2;
                centerY = top + getHeight() / 2;

                int l = destView.getLeft();
                // The hit area starts 20 px above the destination and ends 20 px below its bottom.
                int t = destView.getTop() - 20;
                int r = l + destView.getWidth();
                int h = t + destView.getHeight() + 20;
                rect = new Rect(l, t, r, h);
                break;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to this view, which is moved after each event, so the
                // difference is the step since the last layout; for example, downY 30 and a new
                // getY of 40 moves the view down 10 px.
                float disY = event.getY() - downY;
                int l1 = getLeft();
                int t1 = (int) (getTop() + disY);
                int r1 = getRight();
                int h1 = t1 + height;

                transX = centerX;
                // Uses the top from before this event's layout, so the hit test lags one move
                // behind.
                transY = getTop() + getHeight() / 2;

                //触发拖动接口
                if (null != activateListener)
                    if (rect.contains(transX, transY)) {
                        activateListener.dragIn();
                    } else {
                        activateListener.dragOut();
                    }

                // Clamp example: with destOriginY 800, height 100 and h1 850, the bottom becomes
                // 800 and the top becomes 700.
                if (h1 > destOriginY) {
                    h1 = destOriginY;
                    t1 = h1 - height;
                }
                // The view cannot be dragged above where it started.
                if (t1 < originY) {
                    t1 = originY;
                    h1 = t1 + height;
                }
                layout(l1, t1, r1, h1);
                break;
            case MotionEvent.ACTION_UP:
                //接口回调
                if (null != activateListener) {
                    if (rect.contains(transX, transY)) {
                        activateListener.drag();
                    } else {
                        // Restores the bounds recorded at press time before notifying.
                        layout(left, top, right, bottom);
                        activateListener.toInit();
                    }
                    // transY 0 means no move event arrived; a center shift under 2 px also counts
                    // as a click, so click can fire alongside drag or toInit.
                    if (transY == 0 || Math.abs(transY - centerY) < 2)//粗略用判断是否移动的距离来判断是否点击
                        activateListener.click();
                }
                // Reset so the next gesture's click test starts from "no move".
                transY = 0;
                break;
        }
        return true;
    }

    public interface ActivateListener {
        void drag();

        void dragIn();

        void dragOut();

        void click();

        void toInit();
    }

}
