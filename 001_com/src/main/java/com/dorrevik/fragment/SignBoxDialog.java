/*
 * Shows a full-screen dialog with a transparent background after sign-in, plays a box-opening
 * animation, and then reveals the gift's name and picture. The user and sign result come through
 * the constructor rather than through fragment arguments. init starts the picture download and a
 * four-frame opening animation together. After one second a posted task swaps the box for the gift
 * layout and starts a one-second timer that checks every 100 ms whether the picture has arrived.
 * If it has, showGift stops the timer and bounces the picture in; otherwise a looping wait
 * animation plays. onDestroy removes the pending task, stops the rotation and cancels the timer.
 */
package com.dorrevik.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.SignResult;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.widget.RotateImageView;
import com.dorrevik.widget.lottie.LottieAnimationView;

/**
 * 签到之后展示的对话框
 */
@SuppressLint("ValidFragment")
public class SignBoxDialog extends BaseFragment{
	private static final String TAG = "SignBoxDialog";
	private TextView mGiftName;
	private LottieAnimationView mGiftImg;
	private RotateImageView mAnimImg;
	private ImageView mOpenImg;
	private TextView mBt;
	private UserTO mUser;
	private SignResult mResult;
	private RelativeLayout mRl;
	private FloatFragment mFloatFragment;
	private CountDownTimer mBitmapCheckTimer;
	private Handler mHandler;
    /**
     * Set by the download callback once a non-null bitmap arrives and polled by the timer; it only
     * ever changes from false to true.
     */
    private boolean bitmapIsDownloaded = false;
	/**
	 * The user and result are held only in fields, not in the fragment arguments.
	 */
	public SignBoxDialog(IDialogFragmentContainer container,UserTO user,SignResult result) {
		super(container);
		this.mUser = user;
		this.mResult = result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A transparent window background means only the layout's own drawing shows over the
		// fullscreen theme chosen in onCreate.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = LayoutInflater.from(mContext).inflate(R.layout.dcn_dialog_sign_box, container);
		// Views are looked up by tag rather than by id.
		mOpenImg = (ImageView) view.findViewWithTag("open_img");
		mRl = (RelativeLayout) view.findViewWithTag("gift_rl");
		mGiftImg = (LottieAnimationView) view.findViewWithTag("gift_img");
		mAnimImg = (RotateImageView) view.findViewWithTag("gift_anim");
		mGiftName = (TextView) view.findViewWithTag("gift_name");
		mBt = (TextView) view.findViewWithTag("bt");
		init();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run in onCreate, before the dialog is created, for the fullscreen theme
		// to apply.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	private void init() {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is consumed so it cannot cancel the dialog; every other key passes
				// through.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		mBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mall page opens only when the result has a non-empty URL and a float
				// fragment was set; otherwise the button just dismisses.
				if(!TextUtils.isEmpty(mResult.getGoldMallUrl()) && mFloatFragment != null){
					mFloatFragment.openWebView("",mResult.getGoldMallUrl(), "");
				} else {
					dismiss();
				}
			}
		});
		mGiftName.setText(mResult.getThingName());
            // The picture view starts at scale 0, hidden until showGift animates it or the timeout
            // fallback sets scale 1.
            mGiftImg.setScaleX(0);
            mGiftImg.setScaleY(0);


            AsyncImageLoader result = new AsyncImageLoader(mContext);
            result.downloadImage(mResult.getPicUrl(), false, new AsyncImageLoader.ImageCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap, String url) {
                    // A null bitmap is ignored and the flag stays false, so the timer falls back
                    // to the wait animation.
                    if (bitmap == null) {
                        return;
                    }
                    bitmapIsDownloaded = true;
                    // Cancelling any running wait animation lets a picture that arrives after the
                    // timeout replace the fallback, shown at the scale of 1 the fallback set.
                    mGiftImg.cancelAnimation();
                    mGiftImg.setImageBitmap(bitmap);
                }
            });



		// Four frames at 250 ms each, played once, make the opening last 1000 ms, which matches
		// the delay before the posted task switches to the gift layout.
		AnimationDrawable aniDrawable = new AnimationDrawable();
		Drawable drawables[]={getResources().getDrawable(R.drawable.dcn_single_box_open_1),
								getResources().getDrawable(R.drawable.dcn_single_box_open_2),
								getResources().getDrawable(R.drawable.dcn_single_box_open_3),
								getResources().getDrawable(R.drawable.dcn_single_box_open_4)};
		for (Drawable drawable2 : drawables) {
			aniDrawable.addFrame(drawable2, 250);
		}
		aniDrawable.setOneShot(true);
		mOpenImg.setVisibility(View.VISIBLE);
		mOpenImg.setBackgroundDrawable(aniDrawable);
		aniDrawable.start();
			
		// Kept in a field so onDestroy can remove the delayed task.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mOpenImg.setVisibility(View.GONE);
				mRl.setVisibility(View.VISIBLE);
				if(!mAnimImg.isRunning()) {
					mAnimImg.startAnim();
				}

                // Poll for the downloaded bitmap; fall back to a waiting animation when it does not arrive in time
                mBitmapCheckTimer = new CountDownTimer(1000, 100) {
                    // A tick that sees the picture calls showGift, which cancels this timer.
                    public void onTick(long millisUntilFinished) {
                        if (bitmapIsDownloaded) {
                            showGift();
                        }
                    }

                    // Runs after 1000 ms; when no picture has come, the view is scaled to 1 and
                    // the wait animation loops until a picture replaces it.
                    public void onFinish() {
                        if (!bitmapIsDownloaded) {
                            mGiftImg.setScaleX(1);
                            mGiftImg.setScaleY(1);
                            mGiftImg.setAnimation("dcn_anim_gift_wait.json");
                            mGiftImg.setRepeatCount(ValueAnimator.INFINITE);
                            mGiftImg.playAnimation();
                        }
                    }
                };
                mBitmapCheckTimer.start();
			}
		}, 1000);
	}
	@Override
	public void setFloatFragment(FloatFragment fragment) {
		this.mFloatFragment = fragment;
	}

/**
 * Repeats the visibility switch, so the method works even if it runs before the posted task. Both
 * axes then scale from 0 up to 1.5 and settle at 1 together over 2000 ms with a bounce.
 */
private void showGift() {
    mOpenImg.setVisibility(View.GONE);
    mRl.setVisibility(View.VISIBLE);

    if(mBitmapCheckTimer != null){
        mBitmapCheckTimer.cancel();
    }

    ObjectAnimator animatorX = ObjectAnimator.ofFloat(mGiftImg, "scaleX", new float[]{0f, 1.5f, 1f});
    ObjectAnimator animatorY = ObjectAnimator.ofFloat(mGiftImg, "scaleY", new float[]{0f, 1.5f, 1f});
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(animatorX).with(animatorY);//play() --- with()  两者一起执行
    animatorSet.setDuration(2000);
    animatorSet.setInterpolator(new BounceInterpolator());
    animatorSet.start();
}

	@Override
	public void onDestroy() {
		// Removing the pending task keeps the reveal from touching views after destruction; the
		// rotation and the timer are stopped before super.onDestroy.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mAnimImg.stopAnim();
        if (mBitmapCheckTimer != null) {
            mBitmapCheckTimer.cancel();
        }
		super.onDestroy();
	}

}
