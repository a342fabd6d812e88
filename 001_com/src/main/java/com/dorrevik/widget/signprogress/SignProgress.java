/*
 * Shows a sign-in progress bar with gift markers at node values and a floating label above the
 * current progress. bindEntity, or setConfig (which copies a ProgressConfig into a
 * SignPointEntity), stores the node values and per-node gift data and sets the bar's max to the
 * last node. drawGift then waits for layout and turns the measured bar width into pixels per
 * progress unit. It adds a circle at each node and positions and binds the matching GiftView.
 * setProgress moves the bar and label, tells the node listener when the value lands on a node, and
 * gift clicks are forwarded with the gift's index. bindEntity must run before drawGift or
 * setProgress.
 */
package com.dorrevik.widget.signprogress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.util.DensityUtils;

/**
 * 签到的进度条，特点是可以增加节点标记，显示不同的值
 * 注意：进度的范围从0开始算
 */
public class SignProgress extends RelativeLayout implements GiftView.OnGiftClickListener {

    private static final String TAG = "PZProgress";

    private View mContentView;
    private ProgressBar mProgressBar;

    /**
     * 悬浮标识符
     */
    private TextView mFlag;
    /**
     * Measured label width, read in drawGift's posted runnable; setFlagLocation subtracts half of
     * it to centre the label over a position.
     */
    private int mFlagW;

    /**
     * The three GiftViews from the layout, keyed 0 to 2; drawGift pairs the i-th node with key i,
     * and onGiftClick turns a view back into its index.
     */
    private SparseArray<GiftView> mGiftViews = new SparseArray<GiftView>();
    /**
     * Per-node display data built by bindEntity, using the same keys as mGiftViews.
     */
    private SparseArray<GiftView.GiftViewEntity> mGiftViewEntity = new SparseArray<GiftView.GiftViewEntity>();
    private int mNodeRadius = 0;

    //每一小份的宽度
    private int mPiece;

    private SignPointEntity mEntity;
    private OnNodeLocationListener mNodeListener;

    public SignProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SignProgress(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SignProgress(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attached to this layout, so the tagged child views below can be found from this view.
        mContentView = LayoutInflater.from(context).inflate(R.layout.dcn_sign_layout_prizeprogress, this, true);
        mProgressBar = (ProgressBar) findViewWithTag("pz_pb");

        //注意这里：如果不加parent，inflate出的view无法使用layout_width="wrap_content"的属性
        mFlag = (TextView) LayoutInflater.from(context).inflate(R.layout.dcn_sign_layout_float_flag, new FrameLayout(getContext()), false);

        mGiftViews.put(0, (GiftView) findViewWithTag("gift_1"));
        mGiftViews.put(1, (GiftView) findViewWithTag("gift_2"));
        mGiftViews.put(2, (GiftView) findViewWithTag("gift_3"));

        mNodeRadius = DensityUtils.dp2px(8);

        addView(mFlag);
    }

    public void setOnNodeLocationListener(OnNodeLocationListener listener) {
        this.mNodeListener = listener;
    }

    //由外部传进来进度条的属性
    public void bindEntity(SignPointEntity entity) {
        this.mEntity = entity;
        // The last node counts as the full bar, e.g. nodes {7, 15, 30} give max 30.
        mProgressBar.setMax(mEntity.nodes[mEntity.nodes.length - 1]);

        // Index i is read from every parallel array, so isOpen, isClicked, imgs, hintNames and
        // giftNames need at least as many entries as nodes.
        for (int i = 0, j = entity.nodes.length; i < j; i++) {
            GiftView.GiftViewEntity giftViewEntity = new GiftView.GiftViewEntity();
            giftViewEntity.isOpen = mEntity.isOpen[i];
            giftViewEntity.clickEnable = mEntity.isClicked[i];
            giftViewEntity.giftImgUrl = mEntity.imgs[i];
            giftViewEntity.hintName = mEntity.hintNames[i];
            giftViewEntity.giftName = mEntity.giftNames[i];
            mGiftViewEntity.put(i, giftViewEntity);
        }
    }

    /**
     * The same settings in ProgressConfig's names (SignPrizeDialog builds one): they are taken
     * over as the SignPointEntity that bindEntity reads.
     */
    public void setConfig(ProgressConfig config) {
        SignPointEntity entity = new SignPointEntity();
        entity.nodes = config.thresholds;
        entity.isOpen = config.opened;
        entity.isClicked = config.clickable;
        entity.imgs = config.imageUrls;
        entity.giftNames = config.openedTexts;
        entity.hintNames = config.closedTexts;
        entity.progress = config.progress;
        entity.max = config.nodeCount;
        bindEntity(entity);
    }

    //在整个页面加载完毕后，再重新绘制一些东西
    public void drawGift() {
        // A zero last node would make the per-unit width below a division by zero, so drawing is
        // skipped.
        if (null == mEntity || mEntity.nodes[mEntity.nodes.length - 1] == 0) {
            Log.e(TAG, "实体为null，或第三个节点为0");
            return;
        }

        //1、准备绘制三个图片
        //这样写的好处是可以拿到准确的宽度
        mProgressBar.post(new Runnable() {
            @Override
            public void run() {
                int w = mProgressBar.getMeasuredWidth();
                //计算一小份的宽度
                mPiece = w / (mEntity.nodes[mEntity.nodes.length - 1]);

                int i = 0;
                for(int node : mEntity.nodes) {
                    RoundView circle = createCircle(node);
                    int[] array = new int[2];
                    circle.getLocationInWindow(array);
                    GiftView giftView = mGiftViews.get(i);
                    // Adding the radius passes the circle's centre x, in window coordinates, to
                    // the gift view.
                    giftView.setNodeLocation(array[0] + mNodeRadius);
                    giftView.bindEntity(mGiftViewEntity.get(i));
                    // Only clickable nodes take focus and report their clicks back to this view.
                    if (mEntity.isClicked[i]) {
                        giftView.requestFocus();
                        giftView.setOnGiftClickListener(SignProgress.this);
                    }
                    i++;
                }
            }
        });
        mFlag.post(new Runnable() {
            @Override
            public void run() {
                mFlagW = mFlag.getMeasuredWidth();
                setFlagLocation(mEntity.progress);
            }
        });

        // These run right away, before either posted runnable.
        mGiftViews.get(0).initParams();
        mGiftViews.get(1).initParams();
        mGiftViews.get(2).initParams();
    }

    @Override
    public void onGiftClick(GiftView view) {
        //判断点击是哪一个
        int location = mGiftViews.indexOfValue(view);
        if (mGiftListener != null) {
            mGiftListener.onGiftClick(view, location);
        }
    }

    public int getProgress() {
        return mProgressBar.getProgress();
    }

    public int getMax() {
        return mProgressBar.getMax();
    }

    //定义悬浮标识的位置变化
    private void setFlagLocation(final int progress) {
        //悬浮标识动画的起点和终点
        int targetX = mPiece * (progress - 1) - mFlagW / 2 + DensityUtils.dp2px(5);
        // Both positions centre the label over a unit; with mPiece 10, mFlagW 40 and progress 3,
        // targetX is 0 plus 5dp and endX is 10 plus 5dp.
        int endX = progress * mPiece - mFlagW / 2 + DensityUtils.dp2px(5);
        // For a positive value the label shows the previous value while sliding one unit to endX,
        // and switches to the new value when the animation ends.
        if (progress > 0) {
            mFlag.setText(String.valueOf(progress - 1));
            //动画结束后再显示当前进度
            final ObjectAnimator animator = ObjectAnimator.ofFloat(mFlag, "translationX", targetX, endX);
            animator.setDuration(600);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFlag.setText(String.valueOf(progress));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        mProgressBar.setProgress(progress);
        mFlag.setTranslationX(endX);

        // At zero there is no animation, so the label shows 0 at once.
        if (progress <= 0) {
            mFlag.setText(String.valueOf(progress));
        }
    }

    public void setProgress(int progress) {
        // Accepted values run from 0 to the bar's max inclusive; anything outside is logged and
        // ignored.
        if (progress > mProgressBar.getMax()) {
            Log.e(TAG, "进度不能超过最大进度");
            return;
        }
        if (progress < 0) {
            Log.e(TAG, "进度不能小于0");
            return;
        }

        // Dereferences mEntity, so bindEntity must have been called.
        mEntity.progress = progress;

        setFlagLocation(progress);

        if (mNodeListener != null) {
            // Only the first node equal to progress is reported, and nothing is reported when no
            // node matches.
            for (int node : mEntity.nodes) {
                if (progress == node) {
                    mNodeListener.onNodeLocation(node);
                    return;
                }
            }
        }
    }

    /**
     * 在进度条的节点位置创建近似圆
     */
    private RoundView createCircle(int position) {
        RoundView circle = new RoundView(getContext(), mNodeRadius);
        // Diameter plus 2dp, so with the 8dp radius the view is 18dp square.
        int r = mNodeRadius * 2 + DensityUtils.dp2px(2);
        int offset = DensityUtils.dp2px(1);
        circle.setLayoutParams(new LayoutParams(r, r));

        int pWidth = mProgressBar.getMeasuredHeight();
        // Centres the circle vertically on the bar: the bar's top plus half its height, minus the
        // radius and the 1dp offset.
        int circleTopMargin = (int) (mProgressBar.getY() + pWidth / 2 - mNodeRadius - offset);
        //这里的+5是因为进度条两边的内边距
        circle.setTranslationX(position * mPiece + offset + DensityUtils.dp2px(4));
        circle.setTranslationY(circleTopMargin);

        // Each drawGift call adds a new set of circles to this layout.
        addView(circle);
        return circle;
    }

    /**
     * Receives the node value when setProgress lands exactly on a node.
     */
    public interface OnNodeLocationListener {
        void onNodeLocation(int current);
    }

    private OnGiftClickListener mGiftListener;

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.mGiftListener = listener;
    }

    /**
     * giftLocation is the gift's index in mGiftViews, 0 to 2.
     */
    public interface OnGiftClickListener {
        void onGiftClick(GiftView giftView, int giftLocation);
    }

}
