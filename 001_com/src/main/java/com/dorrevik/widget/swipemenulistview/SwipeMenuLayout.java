/*
 * Lays out one list row as the adapter's content view with its SwipeMenuView just past the right
 * edge, and moves both sideways by the same offset, from 0 (closed) to the menu's width (open).
 * SwipeMenuListView feeds touch events into onSwipe, which drags the offset and on release picks
 * open or closed. smoothOpenMenu and smoothCloseMenu then animate through two Scrollers that
 * computeScroll steps. state decides which Scroller computeScroll reads and the offset onLayout
 * keeps across relayouts.
 */
package com.dorrevik.widget.swipemenulistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * One list row: the adapter's view with its SwipeMenuView to the right. A horizontal swipe
 * slides the content left to reveal the menu; it then settles open or closed.
 */
public class SwipeMenuLayout extends FrameLayout {

    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;

    private View mContentView;
    private SwipeMenuView mMenuView;
    /**
     * X of the last down; every move and release is measured from it.
     */
    private int mDownX;
    private int state = STATE_CLOSE;
    /**
     * Offset at the start of a close animation, counted down to 0 by computeScroll.
     */
    private int mBaseX;
    private int position;
    private Scroller mOpenScroller;
    private Scroller mCloseScroller;
    /**
     * 15dp of horizontal travel before SwipeMenuListView treats a move as a swipe.
     */
    private final int mMinSwipe;
    private boolean mSwipeEnable = true;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenuView = menuView;
        mMenuView.setLayout(this);
        mMinSwipe = (int) (15 * getResources().getDisplayMetrics().density);
        mOpenScroller = new Scroller(getContext());
        mCloseScroller = new Scroller(getContext());
        // AbsListView params because the row is returned straight to a ListView.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mContentView.getId() < 1) {
            mContentView.setId(View.generateViewId());
        }
        mMenuView.setId(View.generateViewId());
        mMenuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mMenuView);
    }

    public void setPosition(int position) {
        this.position = position;
        mMenuView.setPosition(position);
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenuView getMenuView() {
        return mMenuView;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
    }

    /**
     * Handles one touch event of a horizontal swipe; returns false when the move should go to the
     * list instead.
     */
    public boolean onSwipe(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // dis is how far left the finger moved; when already open the menu width is added
                // so the drag continues from the open position. Example: menu 200px, open, finger
                // 50px to the right gives 150.
                int dis = (int) (mDownX - event.getX());
                if (state == STATE_OPEN) {
                    dis += mMenuView.getWidth();
                }
                swipe(dis);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int moved = (int) (mDownX - event.getX());
                // The row settles by half the menu width: closed with a 200px menu, a 120px left
                // drag opens it; open, an 80px right drag (moved -80 > -100) keeps it open.
                boolean open = state == STATE_OPEN
                        ? moved > -mMenuView.getWidth() / 2
                        : moved > mMenuView.getWidth() / 2;
                // A zero-width menu never opens. Closing returns false so the caller knows the row
                // ended closed.
                if (open && mMenuView.getWidth() > 0) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                    return false;
                }
                break;
        }
        return true;
    }

    public boolean isSwipeStarted(float dx) {
        return Math.abs(dx) > mMinSwipe;
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    private void swipe(int dis) {
        if (!mSwipeEnable) {
            return;
        }
        // The offset is clamped to 0..menu width, so neither view slides past its rest positions.
        if (dis > mMenuView.getWidth()) {
            dis = mMenuView.getWidth();
        }
        if (dis < 0) {
            dis = 0;
        }
        // Content moves left by dis and the menu follows right behind it, so they stay side by
        // side.
        mContentView.layout(-dis, mContentView.getTop(), mContentView.getWidth() - dis, getMeasuredHeight());
        mMenuView.layout(mContentView.getWidth() - dis, mMenuView.getTop(),
                mContentView.getWidth() + mMenuView.getWidth() - dis, mMenuView.getBottom());
    }

    @Override
    public void computeScroll() {
        // Only the Scroller for the current state is advanced; postInvalidate asks for another
        // frame until it finishes.
        if (state == STATE_OPEN) {
            if (mOpenScroller.computeScrollOffset()) {
                swipe(mOpenScroller.getCurrX());
                postInvalidate();
            }
        } else {
            if (mCloseScroller.computeScrollOffset()) {
                // The close Scroller runs from 0 to mBaseX, so the offset mBaseX - x goes from the
                // start offset down to 0.
                swipe(mBaseX - mCloseScroller.getCurrX());
                postInvalidate();
            }
        }
    }

    public void smoothCloseMenu() {
        state = STATE_CLOSE;
        // The current offset, e.g. 150 when the content sits at left -150; it is animated to 0
        // over 350 ms.
        mBaseX = -mContentView.getLeft();
        mCloseScroller.startScroll(0, 0, mBaseX, 0, 350);
        postInvalidate();
    }

    public void smoothOpenMenu() {
        if (!mSwipeEnable) {
            return;
        }
        state = STATE_OPEN;
        // Starts at the current offset and runs by the rest of the menu width: with a 200px menu
        // and content at -60, from 60 by 140 to 200.
        mOpenScroller.startScroll(-mContentView.getLeft(), 0, mMenuView.getWidth() + mContentView.getLeft(), 0, 350);
        postInvalidate();
    }

    /** Closes at once, without animation. */
    public void closeMenu() {
        // Stops a running close so computeScroll does not move the row again after the jump to 0.
        if (mCloseScroller.computeScrollOffset()) {
            mCloseScroller.abortAnimation();
        }
        if (state == STATE_OPEN) {
            state = STATE_CLOSE;
        }
        swipe(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu is measured at its natural width, the sum of its item widths, and at exactly
        // the row's height, so its buttons fill the row.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // An open row is laid out already shifted, so a relayout does not snap it closed.
        int offset = state == STATE_OPEN ? mMenuView.getMeasuredWidth() : 0;
        mContentView.layout(-offset, 0, getMeasuredWidth() - offset, mContentView.getMeasuredHeight());
        mMenuView.layout(getMeasuredWidth() - offset, 0,
                getMeasuredWidth() + mMenuView.getMeasuredWidth() - offset, mContentView.getMeasuredHeight());
    }
}
