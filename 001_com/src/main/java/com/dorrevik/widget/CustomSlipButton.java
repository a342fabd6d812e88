/*
 * Draws an on/off switch from a background bitmap and a wider thumb bitmap and lets the user drag
 * it. loadImages works out two offsets into the thumb bitmap. updateThumbPosition slides a window
 * as wide as the background over the thumb bitmap, following the finger or the current state, and
 * onDraw paints that window with the background on top. onTouch turns touch events into a state
 * through setStateByX and notifies the listener when the state changes, while setSwitchState
 * notifies on every call.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.dorrevik.R;

/**
 * 开关按钮
 */
public class CustomSlipButton extends View implements View.OnTouchListener {

    private Bitmap backgroundBitmap;
    private Bitmap thumbBitmap;
    private Bitmap bubbleBitmap;
    /**
     * The matrix is never changed, so the background is drawn at the view's origin.
     */
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private Rect onRect;
    private Rect offRect;
    private int onBoundary = 0;
    private int offBoundary = 0;

    /**
     * Left edge of the thumb window in thumb-bitmap pixels, where 0 shows the on part.
     */
    private float thumbX;

    private Rect thumbSrcRect;

    private Rect backgroundRect;

    /** 滑块滑动探测 */
    private VelocityTracker velocityTracker;

    /** 开关背景宽度 */
    private int sliderWidth = 0;

    /** 触摸状态 */
    private boolean touching = false;

    /** 开关状态 */
    private boolean switchState = false;

    private float downX, moveX;

    /** 开关状态回调 */
    private OnSwitchListener switchListener;

    /** 是否有回调 */
    private boolean hasListener = false;

    /**
     * This constructor loads no images, so loadImages must run before the view is measured or
     * drawn or its state is set, because those steps read the bitmaps and rects.
     */
    public CustomSlipButton(Context context) {
        super(context);
        setupTouch();
    }

    public CustomSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadImages(R.drawable.dcn_slip_button_bg, R.drawable.dcn_slip_button_png);
        setSwitchState(false);
        setupTouch();
    }

    /**
     * 将自身设为触摸监听
     */
    private void setupTouch() {
        setOnTouchListener(this);
    }

    /**
     * 加载用于滑块和背景的图片资源
     * 
     * @param backgroundResourceId 背景图片资源
     * @param thumbResourceId 滑块图片资源
     */
    public void loadImages(int backgroundResourceId, int thumbResourceId) {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResourceId);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResourceId);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dcn_slip_button_bubble);

        sliderWidth = backgroundBitmap.getWidth();

        // With a thumb 100 wide and a bubble 40 wide, onBoundary is 70 and offBoundary is 30, so
        // onRect starts at 0 and offRect at 30, the window offsets for on and off.
        onBoundary = (thumbBitmap.getWidth() / 2) + (bubbleBitmap.getWidth() / 2);
        offBoundary = (thumbBitmap.getWidth() / 2) - (bubbleBitmap.getWidth() / 2);

        onRect = new Rect(0, 0, onBoundary, thumbBitmap.getHeight());
        offRect = new Rect(offBoundary, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());

        // The source window is as wide as the background, so it maps one to one onto
        // backgroundRect and only its horizontal position changes.
        thumbSrcRect = new Rect(0, 0, backgroundBitmap.getWidth(), thumbBitmap.getHeight());
        backgroundRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

        updateThumbPosition();
    }

    /**
     * Sets the visual state of the slip button to on or off
     * 
     * @param isChecked True for on, False for off
     */
    public void setSwitchState(boolean isChecked) {
        this.switchState = isChecked;

        // The listener hears every call even when the state is unchanged, and the constructor's
        // call comes before any listener is set.
        if (hasListener) {
            switchListener.onSwitchChanged(switchState);
        }

        updateThumbPosition();
        invalidate();
    }

    /**
     * 获取当前开关状态
     */
    public boolean getSwitchState() {
        return switchState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb window is drawn first and the background is drawn on top of it.
        canvas.drawBitmap(thumbBitmap, thumbSrcRect, backgroundRect, paint);
        canvas.drawBitmap(backgroundBitmap, matrix, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the background bitmap's size and ignores the parent's measure specs.
        setMeasuredDimension(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean switched = false;
        boolean oldState = false;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A down outside the background bitmap is declined by returning false, and
                // touching stays unset.
                if ((event.getX() > backgroundBitmap.getWidth()) || (event.getY() > backgroundBitmap.getHeight())) {
                    return false;
                }

                touching = true;
                downX = event.getX();
                moveX = downX;
                updateThumbPosition();
                invalidate();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                moveX = event.getX();

                // While dragging, the state follows the half of the view under the finger, and the
                // listener hears each crossing of the midpoint.
                boolean previousState = switchState;
                setStateByX(event.getX());
                if (hasListener && (previousState != switchState)) {
                    switchListener.onSwitchChanged(switchState);
                }

                updateThumbPosition();
                invalidate();
                return true;
            }

            // Up sets the final state from the lift position and skips the velocity check below.
            case MotionEvent.ACTION_UP:
                switched = true;
                oldState = switchState;

                setStateByX(event.getX());
                break;
        }

        // Reached for actions other than down, move and up, such as a cancel. A fling faster than
        // 100 pixels per 100 ms sets the state by its direction, and anything slower keeps the
        // state.
        if (!switched) {
            velocityTracker.computeCurrentVelocity(100);
            int velocity = (int) velocityTracker.getXVelocity();
            oldState = switchState;
            if (velocity > 100) {
                switchState = true;
            } else if (velocity < -100) {
                switchState = false;
            }
        }

        touching = false;

        if (hasListener && (oldState != switchState)) {
            switchListener.onSwitchChanged(switchState);
        }

        // The tracker is released at the end of each gesture so the next down gets a new one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        updateThumbPosition();
        invalidate();

        return true;
    }

    private void setStateByX(float x) {
        // The midpoint uses integer division, so with a width of 101 it is 50 and x = 50 already
        // turns the switch on.
        if (x >= (sliderWidth / 2)) {
            switchState = true;
        } else {
            switchState = false;
        }
    }

    /**
     * 根据触摸位置或开关状态计算滑块的绘制位置
     */
    private void updateThumbPosition() {
        // While touching, the window moves against the finger, so with offBoundary 30 and moveX 10
        // its left edge is 20.
        if (touching) {
            if (moveX > sliderWidth) {
                thumbX = onRect.left;
            } else {
                thumbX = offBoundary - moveX;
            }
        }

        // Without a touch, or when the position falls outside 0 to sliderWidth, the window snaps
        // to the current state's offset. With offBoundary 30 a finger at 40 gives -10, so it
        // snaps.
        if (!touching || (thumbX < 0) || (thumbX > sliderWidth)) {
            if (switchState) {
                thumbX = onRect.left;
            } else {
                thumbX = offRect.left;
            }
        }

        thumbSrcRect.left = (int) thumbX;
        thumbSrcRect.right = thumbSrcRect.left + sliderWidth;
    }

    /**
     * Registers a callback to be invoked when the on/off state changes
     * 
     * @param listener A callback to notify when toggle state changes
     */
    public void setOnSwitchListener(OnSwitchListener listener) {
        switchListener = listener;
        // hasListener stores the null check used before each callback.
        hasListener = (listener != null);
    }

    /**
     * Interface definition for a callback to be invoked when a Switch is toggled
     */
    public interface OnSwitchListener {

        /**
         * Notifies the listener when the on/off state has changed<br>
         * true is on<br>
         * false is off
         * 
         * @param state is in on state
         */
        void onSwitchChanged(boolean state);
    }
}
