/*
 * Draws a prize wheel of mItemCount alternating green and cream slices with one bitmap per slice,
 * spins it to a requested slot and reports where it stopped. startRotate builds a ValueAnimator
 * whose updates write the shared init_angle field, and onDraw reads that field to place slices and
 * icons. When the animation ends, a background thread flashes a highlight over the top slice. The
 * listener is then posted to the UI thread with the index from queryPosition. setItemCount must
 * receive a positive count before the first draw or spin, since onDraw and startRotate divide 360
 * by it.
 */
package com.dorrevik.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dorrevik.R;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能：抽奖转盘
 * </p>
 */
public class LotteryWheelLeaf extends View {

    /**
     * Duration of one full turn in ms; startRotate multiplies it by the number of whole turns.
     */
    private static final long ONE_WHEEL_TIME = 600;// 转动一圈的时间
    private int radius = 0;// 半径
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();// 装载的图片
    /**
     * Rotation in degrees shared by the animator, setRotate, onDraw and queryPosition; onDraw
     * advances it by one slice per icon, so readers reduce it modulo 360.
     */
    private int init_angle = 0;// 初始角度
    /**
     * Fallback diameter in dp, converted to px by Util.dip2px and used by onMeasure for any side
     * whose spec mode is AT_MOST.
     */
    private final int WHEEL_WIDTH = 300;// dp
    private int mItemCount;// 条目个数
    private Context context;
    private Paint dPaint, sPaint,selectPaint1,selectPaint2;
    private boolean isLotteryRunning = false;//判断是否在转动
    /**
     * Toggled by the end-of-spin flashing thread; when true, onDraw paints the top slice in the
     * highlight colours.
     */
    private boolean isShowSelectEffect = false;  //是否显示选中效果

    public LotteryWheelLeaf(Context context) {
        this(context, null);
    }

    public LotteryWheelLeaf(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryWheelLeaf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
        setClickable(true);
    }

    private void initPaint() {
        dPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dPaint.setColor(Color.rgb(0x87, 0xcc, 0x8e));
        sPaint.setColor(Color.rgb(0xfd, 0xf0, 0xb2));
        selectPaint1=new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint1.setColor(Color.rgb(0xff,0xc7,0x1c));
        selectPaint2=new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint2.setColor(Color.rgb(0xff,0xe7,0x3c));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With AT_MOST the 300 dp default replaces the spec size for that side; when neither side
        // is AT_MOST, the size set by super.onMeasure stands.
        int defaultSize = Util.dip2px(this.context, WHEEL_WIDTH);
        int defaultWidth = Util.dip2px(this.context, WHEEL_WIDTH);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultSize);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, defaultSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        // Radius of the largest circle inside the padded area; drawArc still uses the full padded
        // rect, so a non-square view draws an oval.
        radius = Math.min(width, height) / 2;
        // Integer slice width: 6 items give 60 degrees and 8 give 45; a count that does not divide
        // 360 leaves a gap, e.g. 7 gives 51 and covers 357 degrees.
        int itemAngle = 360 / mItemCount;
        RectF rect = new RectF(paddingLeft, paddingTop, paddingLeft + width, paddingTop + height);
        // Slices start one slice before init_angle, so slice k spans init_angle+(k-1)*itemAngle to
        // init_angle+k*itemAngle. Icon i, centred half a slice past init_angle+i*itemAngle,
        // therefore falls in slice i+1 modulo the count.
        int initAngle1 = init_angle - itemAngle;
        for (int i = 0; i < mItemCount; i++) {
            // Even indexes use the green paint and odd ones the cream paint, giving alternating
            // colours.
            if (i % 2 == 0) {
                canvas.drawArc(rect, initAngle1, itemAngle, true, dPaint);
            } else {
                canvas.drawArc(rect, initAngle1, itemAngle, true, sPaint);
            }
            initAngle1 += 360 / mItemCount;
        }
        if (isShowSelectEffect){
            // Canvas angles grow clockwise from 3 o'clock, so 270 is straight up. The highlight is
            // one slice centred on the top (6 items give 240 to 300), with thin 0.5 degree lines
            // of the second colour at both edges.
            float startAngle=270-itemAngle/2;
            canvas.drawArc(rect,startAngle,itemAngle,true,selectPaint1);
            canvas.drawArc(rect,startAngle,0.5f,true,selectPaint2);
            canvas.drawArc(rect,startAngle+itemAngle-0.5f,0.5f,true,selectPaint2);
        }
        for (int i = 0; i < mItemCount; i++) {
            // Each call gets the current init_angle, then the field moves on one slice, so icon i
            // sits i slices past the start angle; after the loop init_angle has grown by
            // mItemCount*itemAngle (360 for 6 items).
            drawIcon(paddingLeft + width / 2, paddingTop + height / 2, radius, init_angle, i, canvas);
            init_angle += 360 / mItemCount;
        }
        canvas.save();
    }

    // 画风火轮中产品的图片
    private void drawIcon(int width, int height, int innerMaxLimitDistance, float startAngle, int i, Canvas canvas) {
        // The icon square is 1.5 * radius/4 wide and its centre sits 0.7 * radius out along the
        // slice's middle angle; with radius 400 that is a 150 px square centred 280 px from the
        // centre.
        int iconWidth = innerMaxLimitDistance / 4; // 图标宽度
        // Middle of the slice: half the integer slice width added to startAngle, converted to
        // radians for cos and sin.
        float centerAngle = (float) Math.toRadians(360 / mItemCount / 2 + startAngle);
        float x = (float) (width + (innerMaxLimitDistance / 2 * 1.4) * Math.cos(centerAngle));
        float y = (float) (height + (innerMaxLimitDistance / 2 * 1.4) * Math.sin(centerAngle));
        RectF rectF = new RectF(x - iconWidth * 3 / 4, y - iconWidth * 3 / 4, x + iconWidth * 3 / 4, y + iconWidth * 3 / 4);
        // Icons are drawn only when exactly one bitmap per item was supplied; a null or recycled
        // entry falls back to the bundled default image, decoded again on each draw.
        if (bitmaps != null && bitmaps.size() == mItemCount) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, rectF, null);
            } else {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.dcn_lottery_product_default);
                canvas.drawBitmap(defaultBitmap, null, rectF, null);
            }
        }
    }

    public interface AnimationEndListener {
        void endAnimation(int index);
    }

    /**
     * Replaces the list reference and redraws; the list size must equal the item count for any
     * icon to appear.
     */
    public void setImages(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        invalidate();
    }

    // 随机旋转圈，然后转到结果
    public void startRotate(final int startPosition) {
        // startRotate sets the running flag, but nothing in this class clears it; callers reset it
        // through setLotteryRunning.
        isLotteryRunning = true;
        init_angle = 0;
        // Random number of extra full turns, from 4 to 15.
        int forCount = (int)(Math.random()*12)+4;
        final int endAngle; // 旋转结束的位置
        int angle = 0;
        // A negative position means no target, so the wheel stops at a random angle.
        if (startPosition < 0) {
            angle = (int) (Math.random() * 360);
        } else {
            // The offset is measured from the slot getInitPosition treats as the rest position.
            // Later slots turn 360 minus the distance and give up one turn, while earlier slots
            // turn forward by the distance. Example with 6 items (rest slot 3) and target 5: angle
            // = 360 - 2*60 = 240, and one turn is dropped.
            int initPosition = getInitPosition();
            if (startPosition > initPosition) {
                angle = (startPosition - initPosition) * (360 / mItemCount);
                angle = 360 - angle;
                forCount--;
            } else if (startPosition == initPosition) {
                angle = 0;
            } else {
                angle = (360 / mItemCount) * (initPosition - startPosition);
            }
        }
        int animationRunAngle = forCount * 360 + angle;
        // Duration counts whole turns only: angle/360 is integer division and is 0 for any angle
        // below 360. With 3 turns this gives 1800 ms.
        int endTime = (int) (ONE_WHEEL_TIME * (forCount + angle / 360));
        int newAngle = init_angle + animationRunAngle;
        // Snaps down to a slice boundary and adds one slice. Example with 6 items, 3 turns and
        // angle 240: 1320 % 360 = 240, 240 % 60 = 0, so newAngle = 1320 + 60 = 1380.
        newAngle = newAngle - newAngle % 360 % (360 / mItemCount) + 360 / mItemCount;
        // When the count is divisible by 4, the end moves back half a slice (22 degrees for 8
        // items), so the stop falls inside a slice rather than on a boundary.
        if (mItemCount % 4 == 0) {
            endAngle = newAngle - 360 / mItemCount / 2;
        } else {
            endAngle = newAngle;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(init_angle, endAngle);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(endTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Animated values exceed 360 over several turns and are folded into 0..359 before
                // being stored, so 1380 becomes 300.
                int rotate = (Integer) valueAnimator.getAnimatedValue();
                rotate = rotate % 360;
                if (rotate < 0) {
                    rotate = 360 + rotate;
                }
                init_angle = rotate;
                ViewCompat.postInvalidateOnAnimation(LotteryWheelLeaf.this);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The flashing runs off the UI thread so its sleeps do not block it;
                // postInvalidate is the redraw request callable from a background thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Five 200 ms steps turn the highlight on at steps 0, 2 and 4 and off at 1
                        // and 3, so the last state drawn is highlighted.
                        for (int i=0;i<5;i++){
                            isShowSelectEffect=i%2==0;
                            postInvalidate();
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Clears the highlight flag after one more second; it requests no redraw,
                        // so the highlight stays on screen until the next draw.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                isShowSelectEffect=false;
                            }
                        }).start();
                        // post runs the callback on the UI thread right after the flashing,
                        // without waiting for the flag-clearing thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (animationEndListener!=null){
                                    animationEndListener.endAnimation(queryPosition());
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        valueAnimator.start();
    }

    //获取角度的位置信息
    private int queryPosition() {
        // The angle is reduced to 0..359 because onDraw keeps adding slice widths to init_angle.
        // Example with 6 items and angle 300: slice index 300/60 = 5, which calcumAngle maps to 4.
        init_angle = init_angle % 360;
        if (init_angle < 0) {
            init_angle = 360 + init_angle;
        }
        return calcumAngle(init_angle / (360 / mItemCount));
    }

    //计算角度信息
    private int calcumAngle(int i) {
        // Turns a slice index into an item index counting the other way from mItemCount/2. For 6
        // items, indexes 0..3 give 3, 2, 1, 0, index 4 gives 3 + 2 = 5, and index 5 gives 4.
        if (i < 0 || i > mItemCount / 2) {
            return mItemCount / 2 + (mItemCount - i);
        } else {
            return mItemCount / 2 - i;
        }
    }

    private AnimationEndListener animationEndListener;

    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    /**
     * Sets the angle directly, folded into 0..359 (-90 becomes 270), and schedules a redraw on the
     * next animation frame.
     */
    public void setRotate(int rotate) {
        rotate %= 360;
        if (rotate < 0) {
            rotate = 360 + rotate;
        }
        init_angle = rotate;
        ViewCompat.postInvalidateOnAnimation(LotteryWheelLeaf.this);
    }

    public void setItemCount(int count) {
        this.mItemCount = count;
    }

    /**
     * Resets the angle without redrawing; the change shows on the next draw.
     */
    public void clearAngle() {
        init_angle = 0;
    }

    //获取是否在转动的标志
    public boolean getLotteryRunning() {
        return isLotteryRunning;
    }

    //改变是否在转动的标志
    public void setLotteryRunning(boolean mLotteryRunning) {
        isLotteryRunning = mLotteryRunning;
    }

    /**
     * Rest slot assumed by startRotate for the counts 4, 6, 8 and 10; any other count gives 0.
     */
    private int getInitPosition() {
        int itempostion = 0;
        if (mItemCount == 4) {
            itempostion = 2;
        } else if (mItemCount == 6) {
            itempostion = 3;
        } else if (mItemCount == 8) {
            itempostion = 5;
        } else if (mItemCount == 10) {
            itempostion = 6;
        }
        return itempostion;
    }
}
