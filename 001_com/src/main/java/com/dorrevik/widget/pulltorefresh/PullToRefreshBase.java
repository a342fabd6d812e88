/*
 * Turns touch drags on a LinearLayout into an animated pull-to-refresh cycle around a scrolling
 * view that a subclass builds. The constructor wraps that view in a FrameLayout and places the
 * header layout before it and the footer after it, both hidden by negative padding.
 * onInterceptTouchEvent watches for a drag at a ready edge. After that, onTouchEvent passes each
 * move to pullEvent, which scrolls the whole container through setHeaderScroll and steps mState
 * between PULL_TO_REFRESH and RELEASE_TO_REFRESH. Lifting the finger past the layout's size enters
 * REFRESHING and notifies the listener, and onRefreshComplete returns to RESET. Every change of
 * mState goes through setState, which dispatches to the overridable on* hooks.
 */
package com.dorrevik.widget.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrevik.widget.pulltorefresh.internal.LoadingLayout;

/**
 * Wraps a scrolling view (the "refreshable view") with loading layouts at its start and end. When
 * the view is at an edge, pulling further shows the layout there; letting go past its size
 * starts a refresh, reported to the OnRefreshListener, until onRefreshComplete. Only vertical
 * pulling is used by this SDK.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Finger travel is divided by this to get the scroll offset, so a 100px drag moves the layout
     * 50px; getMaximumPullScroll divides by it too.
     */
    static final float FRICTION = 2.0f;
    public static final int SMOOTH_SCROLL_DURATION_MS = 200;
    public static final int SMOOTH_SCROLL_LONG_DURATION_MS = 325;

    /**
     * A move must exceed this many pixels along Y before it counts as a pull.
     */
    private int mTouchSlop;
    /**
     * Set on ACTION_DOWN, when a drag starts, and on each dragged move; pullEvent measures the
     * pull from the initial point to these.
     */
    private float mLastMotionX, mLastMotionY;
    /**
     * Set only on ACTION_DOWN while the view is ready for a pull, so the pull distance includes
     * the slop travelled before the drag was recognised.
     */
    private float mInitialMotionX, mInitialMotionY;
    /**
     * Set by onInterceptTouchEvent once a pull is detected; cleared on up, cancel and reset.
     */
    private boolean mIsBeingDragged = false;
    private State mState = State.RESET;
    private Mode mMode = Mode.getDefault();
    /**
     * The edge the current or last pull uses; under BOTH it is rechosen on each gesture, and it
     * decides which layout onPull, onPullToRefresh and onRefreshing act on.
     */
    private Mode mCurrentMode;

    /** The wrapped view; its type is that of createRefreshableView. */
    protected T refreshableView;
    private FrameLayout mRefreshableViewWrapper;

    /**
     * When true, a refresh keeps the loading layout scrolled into view and the listener waits for
     * that scroll to finish.
     */
    private boolean mShowViewWhileRefreshing = true;
    /**
     * When false, all touches are consumed while refreshing, so the wrapped view cannot scroll.
     */
    private boolean mScrollingWhileRefreshingEnabled = false;
    /**
     * When true, a pull also needs more vertical than horizontal movement.
     */
    private boolean mFilterTouchEvents = true;
    private boolean mOverScrollEnabled = true;
    /**
     * Gates the visibility toggling in setHeaderScroll; onReset turns it back on.
     */
    private boolean mLayoutVisibilityChangesEnabled = true;

    private AnimationStyle mLoadingAnimationStyle = AnimationStyle.getDefault();
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private OnRefreshListener<T> mOnRefreshListener;
    /**
     * The running scroll animation, kept so a new smooth scroll can cancel it before starting.
     */
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        mMode = mode;
        mLoadingAnimationStyle = animStyle;
        init(context, null);
    }

    @SuppressWarnings("unchecked")
    private void init(Context context, AttributeSet attrs) {
        // createRefreshableView and getPullToRefreshScrollDirection run from this superclass
        // constructor, before any subclass field initialisers, so overrides must not rely on
        // subclass fields.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // PULL_FROM_END starts on the footer and any other mode on the header; updateUIForMode,
        // called at the end of init, sets this again.
        mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;

        refreshableView = (T) createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // super.addView is used because this class's addView forwards children into the
        // refreshable view; index -1 appends, so the wrapper sits between header and footer.
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Both layouts are always built, even if the mode shows only one, and they start
        // INVISIBLE.
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END);
        updateUIForMode();
    }

    // ---------------------------------------------------------------- what subclasses provide

    /**
     * Builds the wrapped view. Called once from the constructor.
     */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    /** True when the wrapped view is scrolled to its start, so a pull may begin. */
    protected abstract boolean isReadyForPullDown();

    /** True when the wrapped view is scrolled to its end. */
    protected abstract boolean isReadyForPullUp();

    // ---------------------------------------------------------------- public API

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        // Setting the current mode again is a no-op; otherwise the layouts are re-added and
        // resized for the new mode.
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        // Covers both the pull-started and the code-started refresh.
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final boolean getShowViewWhileRefreshing() {
        return mShowViewWhileRefreshing;
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        return mOverScrollEnabled && mMode.permitsPullToRefresh();
    }

    public final boolean isPullToRefreshEnabled() {
        return mMode.permitsPullToRefresh();
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Shows the refreshing state and calls the listener, as if the user had pulled.
     */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        // Ignored while already refreshing, so the listener is not called twice for one refresh.
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    /**
     * The refresh is over: the loading layout scrolls away.
     */
    public final void onRefreshComplete() {
        // Ignored unless refreshing, so a call during an ordinary pull does not reset it.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    // ---------------------------------------------------------------- for subclasses

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    protected final int getHeaderSize() {
        return mHeaderLayout.getContentSize();
    }

    protected final int getFooterSize() {
        return mFooterLayout.getContentSize();
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    protected LoadingLayout createLoadingLayout(Context context, Mode mode) {
        LoadingLayout layout = new LoadingLayout(context, mode, getPullToRefreshScrollDirection());
        layout.setVisibility(View.INVISIBLE);
        return layout;
    }

    /**
     * A proxy over the header and/or footer layout. Subclasses may add their own layouts to it.
     */
    protected LoadingLayoutProxy createLoadingLayout(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart && mMode.showHeaderLoadingLayout()) {
            proxy.addLayout(mHeaderLayout);
        }
        if (includeEnd && mMode.showFooterLoadingLayout()) {
            proxy.addLayout(mFooterLayout);
        }
        return proxy;
    }

    /**
     * Stops setHeaderScroll from toggling the loading layouts' visibility, until the next reset.
     */
    protected final void disableLoadingLayoutVisibilityChanges() {
        mLayoutVisibilityChangesEnabled = false;
    }

    /**
     * Scrolls the whole wrapper: negative values show the header, positive the footer.
     */
    protected final void setHeaderScroll(int value) {
        int maximumPullScroll = getMaximumPullScroll();
        // Clamps to plus or minus the maximum pull: with a maximum of 300, -450 becomes -300.
        value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
        if (mLayoutVisibilityChangesEnabled) {
            // Only the layout being revealed is made visible; both are hidden again only when the
            // offset returns to exactly zero.
            if (value < 0) {
                mHeaderLayout.setVisibility(View.VISIBLE);
            } else if (value > 0) {
                mFooterLayout.setVisibility(View.VISIBLE);
            } else {
                mHeaderLayout.setVisibility(View.INVISIBLE);
                mFooterLayout.setVisibility(View.INVISIBLE);
            }
        }
        scrollTo(0, value);
    }

    protected final void smoothScrollTo(int scrollValue) {
        smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS, null);
    }

    protected final void smoothScrollTo(int scrollValue, final Runnable onFinished) {
        smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS, onFinished);
    }

    private void smoothScrollTo(int newScrollValue, long duration, final Runnable onFinished) {
        // Cancelling sets the old animator's cancelled flag, so its onFinished never runs.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        int oldScrollValue = getScrollY();
        if (oldScrollValue == newScrollValue) {
            // When already at the target, onFinished runs at once on the calling thread and no
            // animator is created.
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(oldScrollValue, newScrollValue);
        mScrollAnimator.setDuration(duration);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setHeaderScroll, so clamping and layout visibility apply
                // throughout the animation.
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android delivers onAnimationEnd after onAnimationCancel, so this flag keeps a
                // cancelled scroll from running onFinished.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onFinished != null) {
                    onFinished.run();
                }
            }
        });
        mScrollAnimator.start();
    }

    protected void onPullToRefresh() {
        if (mCurrentMode == Mode.PULL_FROM_END) {
            mFooterLayout.pullToRefresh();
        } else {
            mHeaderLayout.pullToRefresh();
        }
    }

    protected void onReleaseToRefresh() {
        if (mCurrentMode == Mode.PULL_FROM_END) {
            mFooterLayout.releaseToRefresh();
        } else {
            mHeaderLayout.releaseToRefresh();
        }
    }

    /**
     * Entered the refreshing state. With doScroll the loading layout scrolls into view first and
     * the listener is called after; otherwise the listener is called at once.
     */
    protected void onRefreshing(boolean doScroll) {
        // Every layout the mode shows is put into its refreshing look, not only the one that was
        // pulled.
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.refreshing();
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.refreshing();
        }
        if (doScroll) {
            if (mShowViewWhileRefreshing) {
                Runnable callListener = new Runnable() {
                    @Override
                    public void run() {
                        callRefreshListener();
                    }
                };
                // MANUAL_REFRESH_ONLY and PULL_FROM_END reveal the footer with a positive offset
                // of its size; other modes reveal the header with a negative one.
                if (mCurrentMode == Mode.MANUAL_REFRESH_ONLY || mCurrentMode == Mode.PULL_FROM_END) {
                    smoothScrollTo(getFooterSize(), callListener);
                } else {
                    smoothScrollTo(-getHeaderSize(), callListener);
                }
            } else {
                // The listener is called right away here, while the scroll home is still
                // animating.
                smoothScrollTo(0);
                callRefreshListener();
            }
        } else {
            callRefreshListener();
        }
    }

    /**
     * Back to rest: the layouts reset and the wrapper scrolls home.
     */
    protected void onReset() {
        mIsBeingDragged = false;
        // Reverses disableLoadingLayoutVisibilityChanges so the final zero offset of the scroll
        // home hides both layouts.
        mLayoutVisibilityChangesEnabled = true;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        smoothScrollTo(0);
    }

    // ---------------------------------------------------------------- internals

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * Only the first flag is read, and only by the two refreshing states; without it doScroll is
     * false, so setState(State.REFRESHING) calls the listener without scrolling. OVERSCROLLING is
     * stored with no hook.
     */
    final void setState(State state, final boolean... params) {
        mState = state;
        switch (mState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(params.length > 0 && params[0]);
                break;
            case OVERSCROLLING:
                break;
        }
    }

    private int getMaximumPullScroll() {
        // The larger of the view height and a quarter of the screen height, divided by FRICTION: a
        // height of 800 on a 1920px screen gives max(800, 480) / 2 = 400, and before layout, when
        // the height is 0, it gives 480 / 2 = 240.
        return Math.round(Math.max(getHeight(), getResources().getDisplayMetrics().heightPixels / 4) / FRICTION);
    }

    protected void updateUIForMode() {
        // Each layout is removed before it may be added again, so a mode change never adds it
        // twice and the header stays at index 0 with the footer last.
        if (this == mHeaderLayout.getParent()) {
            removeView(mHeaderLayout);
        }
        if (mMode.showHeaderLoadingLayout()) {
            super.addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (this == mFooterLayout.getParent()) {
            removeView(mFooterLayout);
        }
        if (mMode.showFooterLoadingLayout()) {
            super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refreshLoadingViewsSize();
        // BOTH starts on the header; every other mode, including DISABLED, is copied as is.
        mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
    }

    /**
     * Negative padding puts the loading layouts just outside the visible area.
     */
    protected final void refreshLoadingViewsSize() {
        // Each layout is 1.2 times the maximum pull and is hidden by equal negative padding: a
        // maximum of 400 gives layouts 480 high and padding -480. Because setHeaderScroll clamps
        // to 400, a pull never shows the space beyond a layout.
        int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
        int pTop = 0, pBottom = 0;
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.getLayoutParams().height = maximumPullScroll;
            pTop = -maximumPullScroll;
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.getLayoutParams().height = maximumPullScroll;
            pBottom = -maximumPullScroll;
        }
        setPadding(getPaddingLeft(), pTop, getPaddingRight(), pBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The maximum pull depends on getHeight, so the layout sizes are recomputed on every size
        // change.
        refreshLoadingViewsSize();
        ViewGroup.LayoutParams lp = mRefreshableViewWrapper.getLayoutParams();
        // The wrapper is pinned to this view's height so the refreshable view fills the visible
        // area even though header and footer share the LinearLayout.
        if (lp.height != h) {
            lp.height = h;
            mRefreshableViewWrapper.requestLayout();
        }
        // The relayout is posted so the new layout heights and padding are applied in a later
        // layout pass, not in the middle of this one.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children from a layout file go into the refreshable view when it can hold them.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // Inflating child tags into a widget whose refreshable view is not a ViewGroup fails
            // here.
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    private boolean isReadyForPull() {
        // Under BOTH either edge qualifies; DISABLED and MANUAL_REFRESH_ONLY never do.
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullDown();
            case PULL_FROM_END:
                return isReadyForPullUp();
            case BOTH:
                return isReadyForPullUp() || isReadyForPullDown();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        final int action = event.getAction();
        // Up and cancel end any drag and are never intercepted, so the child receives them.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a pull is recognised, every later event is intercepted and goes to onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // While refreshing with scrolling disabled, moves are taken from the child so it
                // cannot scroll.
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff = y - mLastMotionY;
                    final float oppositeDiff = x - mLastMotionX;
                    final float absDiff = Math.abs(diff);
                    // With a slop of 8 and filtering on, dy 12 with dx 5 starts a pull, but dy 12
                    // with dx 15 does not.
                    if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
                        // A downward move at the top pulls the header and an upward move at the
                        // bottom pulls the footer; each edge also needs its layout shown by the
                        // mode.
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullDown()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_START;
                            }
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullUp()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_END;
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // The start point is recorded only when a pull could begin, so a touch that starts
                // mid-list leaves the previous start point in place.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        // A down event that touches a screen edge is not handled here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture when no child took the down, so later moves
                // reach this method.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Releasing past the layout size refreshes only when a listener is set;
                    // without one it falls through to RESET.
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    // A drag made during a refresh snaps the layout back home; the refresh itself
                    // keeps going.
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        final int newScrollValue;
        final int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // The footer takes only positive offsets and the header only negative ones, so
            // dragging back past the start point stops at 0 rather than revealing the other
            // layout.
            newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = getFooterSize();
        } else {
            // Starting at y 100 and moving to y 340 gives min(-240, 0) / 2 = -120.
            newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = getHeaderSize();
        }
        setHeaderScroll(newScrollValue);
        if (newScrollValue != 0 && !isRefreshing()) {
            // Max(1, …) avoids dividing by zero when the layout has no size; an offset of 120 over
            // a layout of 100 gives 1.2.
            float scale = Math.abs(newScrollValue) / (float) Math.max(1, itemDimension);
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mFooterLayout.onPull(scale);
            } else {
                mHeaderLayout.onPull(scale);
            }
            // With a 100px header, offset -80 enters PULL_TO_REFRESH and offset -120 moves on to
            // RELEASE_TO_REFRESH. Going from RESET straight past the size changes nothing until a
            // move falls back within it, and moving back within the size returns
            // RELEASE_TO_REFRESH to PULL_TO_REFRESH.
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    // ---------------------------------------------------------------- types

    public enum AnimationStyle {
        ROTATE, FLIP;

        static AnimationStyle getDefault() {
            return ROTATE;
        }
    }

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull at the start (top) only. */
        PULL_FROM_START,
        /** Pull at the end (bottom) only. */
        PULL_FROM_END,
        /**
         * Either edge can be pulled; the edge for each gesture is chosen when the drag starts.
         */
        BOTH,
        /** No pulling, but setRefreshing shows the footer's refreshing state. */
        MANUAL_REFRESH_ONLY;

        static Mode getDefault() {
            return PULL_FROM_START;
        }

        /**
         * False for DISABLED and MANUAL_REFRESH_ONLY; both touch handlers then ignore all events.
         */
        boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    /**
     * Called with this widget when a refresh starts; the refreshing state lasts until
     * onRefreshComplete is called.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
