/*
 * Extends ListView with row menus: setAdapter wraps the caller's adapter in SwipeMenuAdapter, and
 * the touch methods decide for each gesture whether it is a horizontal swipe for the touched
 * SwipeMenuLayout or a vertical list scroll. onInterceptTouchEvent picks up the row under a down
 * and takes the gesture from the children once a move passes a threshold. onTouchEvent then tracks
 * the gesture in mTouchState and forwards swipe events to mTouchView. mTouchView and
 * mTouchPosition, the last touched row, are shared by both methods and by smoothCloseMenu, which
 * the adapter calls after a menu tap.
 */
package com.dorrevik.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows reveal a menu (built by a SwipeMenuCreator) when swiped to the left.
 * One row is open at a time. With setAbleClick(false) a tap while a row is open only closes it;
 * with true the tap also reaches the item click listener.
 */
public class SwipeMenuListView extends ListView {

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    /**
     * Down coordinates of the current gesture, the origin for the 5dp and 15dp thresholds.
     */
    private float mDownX;
    private float mDownY;
    /**
     * NONE until a move passes a threshold, then X (row swipe) or Y (list scroll) for the rest of
     * the gesture.
     */
    private int mTouchState;
    /**
     * Adapter position of the last touched row, or -1 when none is tracked.
     */
    private int mTouchPosition = -1;
    private SwipeMenuLayout mTouchView;
    /**
     * 5dp of vertical travel that makes the gesture a scroll.
     */
    private final int mMaxY;
    private boolean mAbleClick = false;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxY = (int) (5 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row then comes back as a SwipeMenuLayout; null clears the adapter.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(getContext(), adapter, this));
    }

    public void setAbleClick(boolean ableClick) {
        mAbleClick = ableClick;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.mMenuCreator = menuCreator;
    }

    public SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return mOnMenuItemClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchState = TOUCH_STATE_NONE;
            // Off any row pointToPosition gives INVALID_POSITION, getChildAt then returns null and
            // no row is taken.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View view = getChildAt(position - getFirstVisiblePosition());
            // super still sees the down, so the list keeps its own click and scroll tracking.
            boolean handled = super.onInterceptTouchEvent(ev);
            // A down on another row while one is open is taken by this list: onTouchEvent closes
            // the open one and, unless clicks are enabled, ends the tap there.
            if (mTouchView != null && mTouchView.isOpen() && position != mTouchPosition) {
                return true;
            }
            // The row records its down x so a later swipe is measured from here.
            if (view instanceof SwipeMenuLayout) {
                mTouchView = (SwipeMenuLayout) view;
                mTouchPosition = position;
                mTouchView.onSwipe(ev);
            }
            return handled;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = Math.abs(ev.getY() - mDownY);
            float dx = Math.abs(ev.getX() - mDownX);
            if (dy > mMaxY || (mTouchView != null && mTouchView.isSwipeStarted(dx))) {
                // From here on this list handles the gesture (swipe or scroll) itself.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a touched row only the plain list behaviour applies.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int oldPos = mTouchPosition;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // A down on the row that is already open goes straight to swipe mode, so the drag
                // can push it closed or back open.
                if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
                    mTouchState = TOUCH_STATE_X;
                    mTouchView.onSwipe(ev);
                    return true;
                }
                View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
                if (mTouchView != null && mTouchView.isOpen()) {
                    mTouchView.smoothCloseMenu();
                    // Cleared so the row under this down can become the touched one.
                    mTouchView = null;
                    if (!mAbleClick) {
                        return true;
                    }
                }
                if (view instanceof SwipeMenuLayout) {
                    mTouchView = (SwipeMenuLayout) view;
                    mTouchView.onSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - mDownY);
                float dx = Math.abs(ev.getX() - mDownX);
                // During a swipe the row moves with the finger while the list gets a CANCEL, which
                // clears the pressed highlight and keeps the item click from firing.
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }
                    getSelector().setState(new int[]{0});
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (mTouchState == TOUCH_STATE_NONE) {
                    // Vertical travel is tested first, so a diagonal move past 5dp down becomes a
                    // scroll even if it is also past 15dp sideways.
                    if (dy > mMaxY) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (mTouchView != null && mTouchView.isSwipeStarted(dx)) {
                        mTouchState = TOUCH_STATE_X;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        boolean wasOpen = mTouchView.isOpen();
                        mTouchView.onSwipe(ev);
                        // When a drag closed an open row and clicks are off, tracking is dropped
                        // so the next down starts fresh.
                        if (wasOpen && !mTouchView.isOpen() && !mAbleClick) {
                            mTouchPosition = -1;
                            mTouchView = null;
                        }
                    }
                    // The list gets CANCEL instead of UP, so the swipe is not also taken as an
                    // item click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Closes the open row, if any, with animation. */
    public void smoothCloseMenu() {
        // Does nothing when no row has been touched or the tracked row is already closed.
        if (mTouchView != null && mTouchView.isOpen()) {
            mTouchView.smoothCloseMenu();
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @return true to close the row's menu afterwards
         */
        boolean onMenuItemClick(SwipeMenuView view, int position, SwipeMenu menu, int index);
    }
}
