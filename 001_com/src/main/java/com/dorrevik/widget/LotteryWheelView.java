/*
 * Runs a prize wheel on a SurfaceView: a background thread redraws the coloured slices about every
 * 50 ms and advances mStartAngle by mSpeed each frame. luckyStart picks a spin speed, and luckyEnd
 * resets the angle and starts slowing by 1 degree per frame, so the chosen speed decides where the
 * wheel stops. The surface callbacks start and stop the draw thread, which shares the angle, speed
 * and end flag with callers.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：LotteryWheelView
 * 描述：   抽奖转盘
 */
public class LotteryWheelView extends SurfaceView implements SurfaceHolder.Callback,Runnable {

    /**
     * 条目个数
     */
    private int mItemCount = 6;
    private SurfaceHolder mHolder;
    private Canvas mCanvas;

    public LotteryWheelView(Context context) {
        this(context,null);
    }

    public LotteryWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);
        // The transparent format lets views behind show through the parts of the surface left
        // unpainted.
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //转盘的直径，padding
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // mRadius is used as the side of the drawing square: the smaller measured side minus a 45
        // px margin on each side, so a 600 px view gives 510.
        mRadius = size - 45-45;
        mCenter = size / 2;
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initPaint();
        initWheelColor();
        //设置范围
        mRange = new RectF(45, 45, mRadius + 45, mRadius + 45);

        isRunning = true;
        drawThread = new Thread(this);
        drawThread.start();
        if (mWheelCreatedListener != null) mWheelCreatedListener.onWheelCreatedListener();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //子线程标志位
        isRunning = false;
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 子线程
     */
    @Override
    public void run() {
        while (isRunning){
            long start = System.currentTimeMillis();
            draw();
            long end = System.currentTimeMillis();
            // Keeps frames at least 50 ms apart (about 20 per second) by sleeping for the rest of
            // the slot.
            if (end - start < 50) {
                try {
                    Thread.sleep(50 - (end - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 核心方法
     */
    private void draw(){
        try{
            mCanvas = mHolder.lockCanvas();
            if (mCanvas != null){
                float tempAngle = mStartAngle;
                // Integer division: 7 items give 51 degrees, leaving part of the circle unpainted.
                float sweepAngle = 360/mItemCount;

                for (int i = 0; i < mItemCount; i++) {
                    mPaintAntiAlias.setColor(mColors.get(i));
                    mCanvas.drawArc(mRange, tempAngle, sweepAngle, true, mPaintAntiAlias);
                    tempAngle += sweepAngle;
                }
                // luckyEnd also locks this object, so its angle reset and end flag never
                // interleave with this update. While the end flag is set, the speed falls by 1 per
                // frame; reaching 0 clears the flag and holds the wheel still.
                synchronized (this) {
                    mStartAngle += mSpeed;
                    if (isShouldEnd){
                        mSpeed -= 1;
                    }
                    if (mSpeed <=0 ){
                        mSpeed = 0;
                        isShouldEnd = false;
                    }
                }
                calInExactArea(mStartAngle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (mCanvas != null){mHolder.unlockCanvasAndPost(mCanvas);}
        }
    }

    public void calInExactArea(float startAngle){

        //将当前的角度使用% 360计算出来
        float rotate = (float) ((startAngle + 90) % 360.0);

        for (int i = 0; i < mItemCount; i++){
            float from = 360 - (360/mItemCount * (i+1));
            float to = 360 + from - 360/mItemCount * i;

            if (rotate > from && rotate < to){
                Log.d("TAG","" + i);
                return;
            }
        }
    }
    /**
     * 绘制奖品的图片
     */
    private void drawIcon(float startFrom, float cuerrentAngle, int i){
        // The image side is mRadius/6, centred 0.75 * mRadius/2 from mCenter along the slice's
        // middle angle.
        int imgWidth = mRadius/6;   //图片的宽度
        float angle = (float) ((360/mItemCount/2 + startFrom) * (Math.PI/180));
        int x = (int) (mCenter + mRadius/2 * 0.75 * Math.cos(angle));
        int y = (int) (mCenter + mRadius/2 * 0.75 * Math.sin(angle));

        Rect rect = new Rect(x - imgWidth/2, y - imgWidth/2, x + imgWidth/2, y + imgWidth/2);
        mCanvas.drawBitmap(mFinalBitmaps.get(i),null,rect,mPaintAntiAlias);
    }
    /**
     * 开始抽奖
     * @param lotteryResult 抽奖结果
     */
    public void luckyStart(int lotteryResult){
        float perAngle = 360/mItemCount;
        // A speed v reduced by 1 each frame travels about v(v+1)/2 degrees, so solving v(v+1)/2 =
        // A gives v = (sqrt(1+8A)-1)/2. A spans the target slice, which ends at 270 (straight up),
        // plus four turns. Example with 6 items and result 0: the slice spans 210 to 270, A runs
        // from 1650 to 1710, and v falls between about 56.9 and 58.0.
        float startAngle = 270 - (lotteryResult + 1) * perAngle;
        float endAngle = startAngle + perAngle;
        float minLuckTimes = (float) (Math.sqrt(1 + 8 * (startAngle + 360 * 4)) - 1)/2;
        float maxLuckTimes = (float) (Math.sqrt(1 + 8 * (endAngle + 360 * 4)) - 1)/2;
        double speed = minLuckTimes + Math.random() * (maxLuckTimes - minLuckTimes);
        mSpeed = (float) speed;
        isShouldEnd = false;
    }

    /**
     * Must follow luckyStart: the travel used to pick the speed is measured from angle 0, so the
     * angle is reset here as deceleration begins.
     */
    public synchronized void luckyEnd(){
        mStartAngle = 0;
        isShouldEnd = true;
    }

    /**
     * 转盘是否处于开始状态
     */
    public boolean isStart(){
        // True while the wheel moves; luckyStart sets a non-zero speed, and the draw loop sets it
        // to 0 when the wheel stops.
        return mSpeed != 0;
    }

    /**
     * 转盘是否是正处于结束状态
     */
    public boolean isShouldEnd(){
        return isShouldEnd;
    }
    /**
     * 用于和外界的通信，外界传进来的bitmap放在这个集合中，便于更新展示
     */
    public void setBitmaps(List<Bitmap> bitmaps){
        this.mImgsBitmap = bitmaps;
    }

    /**
     * 转盘是否在工作
     */
    private volatile boolean isRunning;

    private int mRadius;

    private RectF mRange = new RectF();

    private volatile float mStartAngle = 0;

    private int mCenter;

    private Paint mPaintAntiAlias;

    private int wheelColor1 = 0xff87cc8e;
    private int wheelColor2 = 0xfffcefb1;

    /**
     * 外界传入进来的productInfo_img集合
     */
    private List<Bitmap> mImgsBitmap;
    /**
     * 真正需要绘制的图像
     */
    private List<Bitmap> mFinalBitmaps = new ArrayList<>();

    /**
     * 控制转盘旋转速度
     */
    private double mSpeed;
    /**
     * 控制抽奖是否要结束
     */
    private boolean isShouldEnd;

    /**
     * 初始化颜色集合
     */
    private List<Integer> mColors;
    /**
     * 开启的子线程
     */
    private Thread drawThread;

    WheelCreatedListener mWheelCreatedListener;

    public interface WheelCreatedListener{
        void onWheelCreatedListener();
    }

    /**
     * 初始化抽奖颜色集合
     */
    private void initWheelColor(){
        mColors = new ArrayList<>();
        // Adds mItemCount/2 pairs of the two colours, giving one entry per slot when the count is
        // even.
        for (int i = 0; i < mItemCount / 2; i++) {
            mColors.add(wheelColor1);
            mColors.add(wheelColor2);
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaint(){
        mPaintAntiAlias = new Paint();
        mPaintAntiAlias.setAntiAlias(true);
        mPaintAntiAlias.setDither(true);
    }

    /**
     * 设置转盘创建完成的监听
     * @param listener 创建完成时回调
     */
    public void setWheelCreatedListener(WheelCreatedListener listener){
        mWheelCreatedListener = listener;
    }
}
