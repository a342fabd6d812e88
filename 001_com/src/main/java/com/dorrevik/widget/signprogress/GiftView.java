/*
 * Renders one gift box as a RelativeLayout: an image, a label, and a horizontal line tied by a
 * stroked path to a node x position. bindEntity fills the image and label from a GiftViewEntity. A
 * closed box gets the default box drawable and a Timer that shakes the image every 2 seconds while
 * the entity stays clickable. startFlipAnim plays a Lottie animation read from an asset JSON, then
 * shows the opened image with a scale-up. After setNodeLocation and measuring, initParams places
 * the connector line and builds the path that onDraw strokes.
 */
package com.dorrevik.widget.signprogress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.DensityUtils;
import com.dorrevik.widget.lottie.LottieAnimationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

/** 单个礼盒UI */
public final class GiftView extends RelativeLayout{

	private final String TAG = "GiftView";

	private NetworkImageView mImg;

	private TextView mText;

	/**
	 * Node x in window coordinates, compared against getLocationInWindow; stays 0 until
	 * setNodeLocation is called.
	 */
	private int mNodeLocation = 0;

	private OnGiftClickListener mListener;

	private View mHLine;

	private Paint mPaint;

	/**
	 * X of the path apex in this view's coordinates; the 8dp start value is replaced by
	 * initParams.
	 */
	private int mPointX;

	private int mBgColor;

	private int mLineStart;

	private int mHLineW;

	/**
	 * Measured width saved by onMeasure; initParams reads it, so it is 0 until the first measure
	 * pass.
	 */
	private int mW;

	private RelativeLayout mRootContainer;

	private LottieAnimationView mGiftAnim;

	/**
	 * Null until bindEntity runs, yet the shake timer task and startFlipAnim read it, so an entity
	 * must be bound before either is used.
	 */
	private GiftViewEntity mEntity;

	public GiftView(Context context,AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public GiftView(Context context) {
		this(context,null);
	}

	public GiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.dcn_sign_layout_gift,this, true);
		mImg = (NetworkImageView)findViewWithTag("img");
		mText = (TextView)findViewWithTag("text");
		mHLine = findViewWithTag("h_line");
		mRootContainer = (RelativeLayout) findViewWithTag("rl");
		mGiftAnim = (LottieAnimationView) findViewWithTag("gift_anim");
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#F4D5A2"));
		mPaint.setStrokeWidth(DensityUtils.dp2px(1));
		mPaint.setStyle(Paint.Style.STROKE);
		mPointX = DensityUtils.dp2px(8);
		// A ViewGroup skips onDraw by default; without this line the connector path would never be
		// drawn.
		setWillNotDraw(false);
		mImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null) {
					mListener.onGiftClick(GiftView.this);
				}
			}
		});
		requestFocus();
		// Kept so startShakeAnim can post to the UI thread from the Timer's background thread.
		mLooper = Looper.getMainLooper();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mW = getMeasuredWidth();
	}

	/**
	 * 绑定实体到View
	 * @param entity
	 */
	void bindEntity(GiftViewEntity entity) {
		// Clickability follows the entity. An open box loads its network image and gift name; a
		// closed one shows the box drawable, starts shaking and shows the hint text.
		mEntity = entity;
		mImg.setClickable(entity.clickEnable);
		if(entity.isOpen) {
			BitmapBinder.bindNetImage(getContext(), mImg, entity.giftImgUrl, R.drawable.dcn_image_default_1, false);
			mText.setText(entity.giftName);
		}else {
			setDefImg(getContext().getResources().getDrawable(R.drawable.dcn_single_gift_box),true);
			mText.setText(entity.hintName);
		}
	}

	/**
	 * 初始化绘制链接线所需的参数.
	 */
	void initParams(){
		// Only a view whose window x is above 0 shows the line and builds the path; otherwise
		// nothing changes.
		this.getLocationInWindow(this.xy);
		if(this.xy[0]>0){
			mHLine.setVisibility(View.VISIBLE);
			// Posted so mHLine has a measured width before it is used.
			mHLine.post(new Runnable() {
				public void run() {
					mHLineW = mHLine.getMeasuredWidth();
					int deviation = DensityUtils.dp2px(4);
					int drawMode = 0;
					// Three cases: node left of this view (line near the left edge), node right of
					// it (line near the right edge, mode 2), or node inside it. For example, a
					// view at x 100 with width 300 and a node at 150 gives mPointX 50 and third
					// 100; 150 < 200, so the apex shifts 4dp right and the line starts 6dp past
					// it.
					if(mNodeLocation<xy[0]){
						mLineStart = DensityUtils.dp2px(10);
						mPointX = mLineStart - deviation;
					}else if(mNodeLocation>xy[0]+mW){
						mLineStart = mW - DensityUtils.dp2px(10)-mHLineW;
						mPointX = mLineStart + mHLineW +deviation;
						drawMode = 2;
					}else{
						mPointX = mNodeLocation - xy[0];
						int third = mW/3;
						if(mNodeLocation < xy[0]+third){
							mPointX = mPointX +deviation;
							mLineStart = mPointX+DensityUtils.dp2px(6);
						}else if(mNodeLocation+DensityUtils.dp2px(10) > xy[0]+third*2){
							mPointX = mPointX -deviation;
							mLineStart = mPointX-DensityUtils.dp2px(6) - mHLineW;
							// Pulls the apex back to the node if the 4dp shift pushed it past the
							// node.
							if(xy[0] + mPointX > mNodeLocation){
								mPointX = mNodeLocation - xy[0];
							}
							drawMode = 2;
						}else{
							// Middle third: the line is centered, and the apex stays directly at
							// the node.
							mLineStart = (mW - mHLineW)/2;
							drawMode = 1;
						}
					}
					int offset = DensityUtils.dp2px(1);
					// Builds a wedge from 1dp left of the line's start at the container's top, up
					// to the apex at y 0, and down to 1dp past the line's end.
					mPath.moveTo(mLineStart - offset, mRootContainer.getY() +offset);
					mPath.lineTo(mPointX, 0);
					mPath.lineTo(mLineStart + mHLineW + offset, mRootContainer.getY() +offset);
					// Shifts the line by the same 1dp offset toward the wedge: left in mode 0,
					// right in mode 2, unchanged when centered.
					switch (drawMode) {
					case 0:
						mLineStart = mLineStart - offset;
						break;
					case 2:
						mLineStart = mLineStart + offset;
						break;
					default:
						break;
					}
					mHLine.setTranslationX(mLineStart);
					invalidate();
				}
			});
		}
	}
	
	/**
	 * Reused output buffer for getLocationInWindow.
	 */
	private int[] xy = new int[2];

	/**
	 * 设置实体点击事件监听器
	 * @param listener
	 */
	public void setOnGiftClickListener(OnGiftClickListener listener){
		mListener = listener;
	}

	/**
	 * 设置图片.
	 * @param drawable
	 * @param clickable 是否开启礼盒抖动
	 */
	public void setDefImg(Drawable drawable,boolean clickable){
		// When clickable is true, any earlier timer is cancelled first so only one shake loop
		// runs. The task fires immediately, then every 2000 ms, and checks clickEnable on each
		// tick.
		mImg.setImageDrawable(drawable);
		if(clickable){
			if(mAnimTimer!=null){
				mAnimTimer.purge();
				mAnimTimer.cancel();
			}
			mAnimTimer = new Timer();
			mAnimTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(mEntity.clickEnable) {
						startShakeAnim();
					}
				}
			}, 0,2000);
		}
	}

	private Looper mLooper;

	private void startShakeAnim() {
		// Animators and view properties must be touched on the main thread, not the Timer thread.
		new Handler(mLooper).post(new Runnable() {
			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
				// Both shakes run together on the image; setDuration(800) on the set overrides the
				// 1000 and 500 ms the helpers set.
				set.play(shakeLeftRight(mImg)).with(shakeUpDown(mImg));
				set.setDuration(800).start();
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the shake timer so it posts no more animations once the view leaves the window.
		if(mAnimTimer!=null){
			mAnimTimer.purge();
			mAnimTimer.cancel();
		}
	}

	/** 启动翻牌的动画 */
	public void startFlipAnim() {
		// The flip clears clickEnable below, so the flip happens only once; later calls return
		// here.
		if(!mEntity.clickEnable) { // 不可翻牌则立即返回
			return;
		}
		if(mAnimTimer!=null){
			mAnimTimer.purge();
			mAnimTimer.cancel();
		}
		// State is marked open before the animation so timer ticks and clicks see it at once.
		mImg.setClickable(false);
		mEntity.clickEnable = false;
		mEntity.isOpen = true;
		mImg.setVisibility(View.GONE);
		// Starting from scale 0 lets the end listener grow the opened image from nothing to full
		// size.
		mImg.setScaleX(0);
		mImg.setScaleY(0);
		mGiftAnim.setVisibility(View.VISIBLE);
		mGiftAnim.setAnimationFromJson(loadAnimFromRaw());
		mGiftAnim.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				mGiftAnim.setVisibility(View.GONE);
				mImg.setVisibility(View.VISIBLE);
				BitmapBinder.bindNetImage(getContext(), mImg, mEntity.giftImgUrl, R.drawable.dcn_image_default_1, false);
				ObjectAnimator black = ObjectAnimator.ofFloat(mImg, "scaleX", 0,1);
				ObjectAnimator green = ObjectAnimator.ofFloat(mImg, "scaleY", 0,1);
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.play(black).with(green);
				animatorSet.setDuration(500);
				animatorSet.start();
				mText.setText(mEntity.giftName);
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		mGiftAnim.playAnimation();
	}
	

	/** 读取礼盒的动画 */
	private String loadAnimFromRaw() {
		// Joins the asset's lines without newlines. It returns null if the asset can't be opened;
		// a read error returns whatever was read so far.
		StringBuffer buf = new StringBuffer();
		InputStream inputStream;
		try {
			inputStream = getContext().getResources().getAssets().open("dcn_anim_gift_open.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					buf.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return buf.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private Timer mAnimTimer;

	private Path mPath = new Path();

	/**
	 * 设置Node点的触点
	 * @param location
	 */
	public void setNodeLocation(int location){
		mNodeLocation = location;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}

	interface OnGiftClickListener {
		void onGiftClick(GiftView view);
	}

	/** 左右摇晃 */
	private ObjectAnimator shakeLeftRight(View view) {
		// A degree of 1 gives a rotation swing of ±3 degrees.
		return shakeLeftRight(view, 1f);
	}

	/** 角度 */
	private ObjectAnimator shakeLeftRight(View view, float degree) {
		// The box squeezes to 0.9 over the first 20%, swells to 1.1 until 90%, then returns to 1.
		PropertyValuesHolder keys1 = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
				Keyframe.ofFloat(0f, 1.0f),
				Keyframe.ofFloat(0.1f, 0.9f),
				Keyframe.ofFloat(0.2f, 0.9f),
				Keyframe.ofFloat(0.3f, 1.1f),
				Keyframe.ofFloat(0.4f, 1.1f),
				Keyframe.ofFloat(0.5f, 1.1f),
				Keyframe.ofFloat(0.6f, 1.1f),
				Keyframe.ofFloat(0.7f, 1.1f),
				Keyframe.ofFloat(0.8f, 1.1f),
				Keyframe.ofFloat(0.9f, 1.1f),
				Keyframe.ofFloat(1.0f, 1.0f)
				);

		PropertyValuesHolder keys2 = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
				Keyframe.ofFloat(0f, 1.0f),
				Keyframe.ofFloat(0.1f, 0.9f),
				Keyframe.ofFloat(0.2f, 0.9f),
				Keyframe.ofFloat(0.3f, 1.1f),
				Keyframe.ofFloat(0.4f, 1.1f),
				Keyframe.ofFloat(0.5f, 1.1f),
				Keyframe.ofFloat(0.6f, 1.1f),
				Keyframe.ofFloat(0.7f, 1.1f),
				Keyframe.ofFloat(0.8f, 1.1f),
				Keyframe.ofFloat(0.9f, 1.1f),
				Keyframe.ofFloat(1.0f, 1.0f)
				);

		// Tilts left, then alternates left and right from 30% on, and ends upright.
		PropertyValuesHolder keys3 = PropertyValuesHolder.ofKeyframe(View.ROTATION,
				Keyframe.ofFloat(0, 0),
				Keyframe.ofFloat(.1f, -3 * degree),
				Keyframe.ofFloat(.2f, -3 * degree),
				Keyframe.ofFloat(.3f, 3 * degree),
				Keyframe.ofFloat(.4f, -3 * degree),
				Keyframe.ofFloat(.5f, 3 * degree),
				Keyframe.ofFloat(.6f, -3 * degree),
				Keyframe.ofFloat(.7f, 3 * degree),
				Keyframe.ofFloat(.8f, -3 * degree),
				Keyframe.ofFloat(.9f, 3 * degree),
				Keyframe.ofFloat(1, 0)
				);

		return ObjectAnimator.ofPropertyValuesHolder(view, keys1, keys2, keys3)
				.setDuration(1000);
	}

	private ObjectAnimator shakeUpDown(View view) {
		// Sways ±2dp sideways in six steps before settling at 0.
		int width = DensityUtils.dp2px(2);
		PropertyValuesHolder keys3 = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
				Keyframe.ofFloat(0, 0),
				Keyframe.ofFloat(.1f, -width),
				Keyframe.ofFloat(.26f, width),
				Keyframe.ofFloat(.42f, -width),
				Keyframe.ofFloat(.58f, width),
				Keyframe.ofFloat(.74f, -width),
				Keyframe.ofFloat(.90f, width),
				Keyframe.ofFloat(1, 0)
				);
		return ObjectAnimator.ofPropertyValuesHolder(view, keys3).setDuration(500);
	}

	/**
	 * A new entity starts clickable and closed; startFlipAnim flips both flags.
	 */
	static class GiftViewEntity{
		/** 是否可点击,默认可点击 */
		boolean clickEnable = true;
		/** 是否被打开,默认未打开 */
		boolean isOpen = false;
		/** 已开启图片 */
		String giftImgUrl;
		/** 已开启文字 */
		String giftName;
		/** 未开启文字 */
		String hintName;
	}
}
