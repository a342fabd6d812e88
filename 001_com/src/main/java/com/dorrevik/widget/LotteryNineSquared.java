/*
 * Runs a lottery wheel over eight cells held in a ring array, plus a border that switches between
 * two images. A background thread sleeps for a delay from getInterruptTime, then posts a step to
 * the UI thread that moves focus to the next ring index. The delay first shrinks to speed the
 * wheel up. After tryToStop names a target index, the delay grows again until the wheel halts on
 * that index. The halted cell then flashes and LotteryEndListener receives the target index, while
 * a second thread, started on window attach and ended on detach, drives the border toggle.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrevik.R;

import java.util.ArrayList;
import java.util.List;

public class LotteryNineSquared extends FrameLayout {

    private ImageView borderBg1;
    private ImageView borderBg2;
    private LotteryNineItemView itemView1;
    private LotteryNineItemView itemView2;
    private LotteryNineItemView itemView3;
    private LotteryNineItemView itemView4;
    private LotteryNineItemView itemView6;
    private LotteryNineItemView itemView7;
    private LotteryNineItemView itemView8;
    private LotteryNineItemView itemView9;

    private boolean isBorderBlink = false;
    /**
     * Each start of the blink thread takes a new number, and a thread whose number no longer
     * matches exits, so a quick detach and reattach leaves only the newest thread toggling.
     */
    private volatile int borderBlinkGeneration = 0;
    private boolean isGameRunning = false;

    private final long BORDER_BLINK_TIME = 500; // 闪烁间隔

    /**
     * An index into itemViewLottery, not a cell number: index 0 is itemView4 and index 7 is
     * itemView7.
     */
    private int stayIndex = 0; // 最终停留的位置
    private int currentIndex = 1; // 当前的位置
    private int currentTotal = 0; // 记录补间的次数
    private boolean isTryToStop = false; // 是否尝试去停止
    private static final int DEFAULT_SPEED = 150;
    private static final int MIN_SPEED = 30;
    private int currentSpeed = DEFAULT_SPEED; // 当前中断时间的长度，包括停顿和加快，减慢过程

    /**
     * The ring order the wheel walks: indices 0 to 7 hold items 4, 1, 2, 3, 6, 9, 8, 7, and
     * stepping past 7 wraps to 0.
     */
    private LotteryNineItemListener[] itemViewLottery = new LotteryNineItemListener[8];
    private List<LotteryNineItemView> items = new ArrayList<LotteryNineItemView>();

    private LotteryEndListener mLotteryEndListener;

    public LotteryNineSquared(Context context) {
        this(context, null);
    }

    public LotteryNineSquared(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryNineSquared(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation has to come first, because setupViews looks the children up by id inside the
        // inflated layout.
        inflate(context, R.layout.dcn_lottery_nine_squared_widget, this);
        setupViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        borderStartBlink(); // 开启闪烁
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        borderStopBlink(); // 停止闪烁
    }

    private void setupViews() {
        borderBg1 = (ImageView) findViewById(R.id.dcn_lottery_9_bg_0);
        borderBg2 = (ImageView) findViewById(R.id.dcn_lottery_9_bg_1);
        itemView1 = (LotteryNineItemView) findViewById(R.id.dcn_lottery_9_item_1);
        itemView2 = (LotteryNineItemView) findViewById(R.id.dcn_lottery_9_item_2);
        itemView3 = (LotteryNineItemView) findViewById(R.id.dcn_lottery_9_item_3);
        itemView4 = (LotteryNineItemView) findViewById(R.id.dcn_lottery_9_item_4);
        itemView6 = (LotteryNineItemView) findViewById(R.id.dcn_lottery_9_item_6);
        itemView7 = (LotteryNineItemView) findViewById(R.id.dcn_lottery_9_item_7);
        itemView8 = (LotteryNineItemView) findViewById(R.id.dcn_lottery_9_item_8);
        itemView9 = (LotteryNineItemView) findViewById(R.id.dcn_lottery_9_item_9);

        items.add(itemView4);
        items.add(itemView1);
        items.add(itemView2);
        items.add(itemView3);
        items.add(itemView6);
        items.add(itemView9);
        items.add(itemView8);
        items.add(itemView7);

        itemViewLottery[0] = itemView4;
        itemViewLottery[1] = itemView1;
        itemViewLottery[2] = itemView2;
        itemViewLottery[3] = itemView3;
        itemViewLottery[4] = itemView6;
        itemViewLottery[5] = itemView9;
        itemViewLottery[6] = itemView8;
        itemViewLottery[7] = itemView7;
        // Matches the starting currentIndex of 1, so itemView1 is lit before any game runs.
        itemViewLottery[currentIndex].setFocus(true);

    }

    private void borderStartBlink() {
        isBorderBlink = true;
        final int generation = ++borderBlinkGeneration;
        new Thread() {
            public void run() {
                // isBorderBlink is checked only once per 500 ms sleep, so after borderStopBlink
                // one more toggle may still be posted before the thread ends.
                while (isBorderBlink && generation == borderBlinkGeneration) {
                    setBorderBlinkTime();
                    // The toggle goes through post because view visibility is changed on the UI
                    // thread; the worker thread only keeps time.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (borderBg1 != null && borderBg2 != null) {
                                if (borderBg1.getVisibility() == View.VISIBLE) {
                                    borderBg1.setVisibility(View.GONE);
                                    borderBg2.setVisibility(View.VISIBLE);
                                } else {
                                    borderBg1.setVisibility(View.VISIBLE);
                                    borderBg2.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            };
        }.start();
    }

    private void borderStopBlink() {
        isBorderBlink = false;
    }

    public void setBorderBlinkTime() {
        try {
            Thread.sleep(BORDER_BLINK_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean isGameRunning() {
        return isGameRunning;
    }

    public void setGameRunning(boolean isGameRunning) {
        this.isGameRunning = isGameRunning;
    }

    /**
     * Must be called before tryToStop: clearViewState here resets stayIndex to 0, which would drop
     * a target set earlier.
     */
    public void startGame() {
        isGameRunning = true;
        isTryToStop = false;
        currentSpeed = DEFAULT_SPEED;
        currentTotal = 0;
        clearViewState();
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isGameRunning) {
                    try {
                        Thread.sleep(getInterruptTime());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A step posted just before the stop condition cleared the flag is
                            // dropped here, so the wheel never moves past the target cell.
                            if (!isGameRunning) {
                                return;
                            }
                            int previousIndex = currentIndex;
                            currentIndex++;
                            if (currentIndex >= itemViewLottery.length) {
                                currentIndex = 0;
                            }
                            itemViewLottery[previousIndex].setFocus(false);
                            itemViewLottery[currentIndex].setFocus(true);

                            // The wheel halts only once the delay is back at DEFAULT_SPEED and
                            // focus sits on the target, so after slowing down it may walk up to
                            // one more lap at 150 ms per step. The flag is cleared only when a
                            // listener is registered, and the worker loop ends on its next check.
                            if (isTryToStop && (currentSpeed == DEFAULT_SPEED) && stayIndex == currentIndex) {
                                if (mLotteryEndListener != null) {
                                    isGameRunning = false;
                                }
                            }
                        }
                    });
                }

                // Five passes with index 0 to 4 set focus true, false, true, false, true, 200 ms
                // apart, so the halted cell flashes for about a second and ends lit.
                for (int index = 0; index < 5; index++) {
                    final boolean isFocused = (index % 2 == 0);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            itemViewLottery[currentIndex].setFocus(isFocused);
                        }
                    });

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Posted after the flashes so the listener runs on the UI thread with the ring
                // index the wheel halted on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mLotteryEndListener.OnLotteryEndListener(stayIndex);
                    }
                });
            }
        }).start();
    }

    /**
     * stayIndex is a ring index from 0 to 7; the slow-down begins with the worker's next delay
     * calculation.
     */
    public void tryToStop(int stayIndex) {
        this.stayIndex = stayIndex;
        this.isTryToStop = true; // 尝试停止
    }

    /**
     * Called once per step from the worker thread. startGame resets currentTotal, so every round
     * starts its speed-up after the first lap. The delay drops 2 ms per step
     * once eight steps have passed, and 150 to 30 takes 60 steps. After tryToStop it climbs 2 ms
     * per step, 60 steps back from 30. Because 120 is even, the value lands exactly on
     * DEFAULT_SPEED.
     */
    private long getInterruptTime() {
        currentTotal++;
        // 处理速度
        if (isTryToStop) {
            currentSpeed += 2;
            if (currentSpeed > DEFAULT_SPEED) {
                currentSpeed = DEFAULT_SPEED;
            }
        } else {
            // Integer division: calls 1 to 7 give 0, and the eighth call is the first where
            // currentTotal / 8 is 1 and the delay drops.
            if (currentTotal / itemViewLottery.length > 0) {
                currentSpeed -= 2;
            }
            if (currentSpeed < MIN_SPEED) {
                currentSpeed = MIN_SPEED;
            }
        }
        return currentSpeed;
    }

    /**
     * Needs at least eight bitmaps. List positions map to cells out of ring order: position 3 goes
     * to itemView4 at ring index 0, and positions 5 and 7 go to itemView7 and itemView9, so ring
     * index 5 shows bitmaps.get(7).
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        itemView4.bindNetImage(bitmaps.get(3));
        itemView1.bindNetImage(bitmaps.get(0));
        itemView2.bindNetImage(bitmaps.get(1));
        itemView3.bindNetImage(bitmaps.get(2));
        itemView6.bindNetImage(bitmaps.get(4));
        itemView9.bindNetImage(bitmaps.get(7));
        itemView8.bindNetImage(bitmaps.get(6));
        itemView7.bindNetImage(bitmaps.get(5));
    }

    /**
     * 清空View的状态
     */
    public void clearViewState() {
        // Clears every ring cell before relighting index 1, so a cell left lit or mid-flash from
        // the last round does not stay on.
        for (int i = 0; i < itemViewLottery.length; i++) {
            itemViewLottery[i].setFocus(false);
        }
        this.stayIndex = 0;
        this.currentIndex = 1;
        this.itemViewLottery[currentIndex].setFocus(true);
    }

    public void setLotteryEndListener(LotteryEndListener mLotteryEndListener) {
        this.mLotteryEndListener = mLotteryEndListener;
    }

    public interface LotteryEndListener {

        public void OnLotteryEndListener(int stayIndex);
    }

}
