/*
 * Plays a treasure-box reveal for a sign-in reward. A four-frame opening animation runs for one
 * second, then the gift area appears and a one-second timer waits for the prize image, which
 * downloads in parallel. If the image arrives in time it pops in with a bouncing scale; otherwise
 * a looping wait animation plays until the image replaces it. The action button hands the gift
 * mall URL to a callback, opens it in the float fragment, or dismisses the dialog. The handler,
 * the rotating image and the timer started here are all stopped in onDestroy.
 */
package com.dorrevik.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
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
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.DialogCallback;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.widget.RotateImageView;
import com.dorrevik.widget.lottie.LottieAnimationView;

@SuppressLint("ValidFragment")
public class SignBoxDialog extends BaseFragment {

    private static final String TAG = SignBoxDialog.class.getSimpleName();

    private TextView mBt;
    private TextView mGiftName;
    private LottieAnimationView mGiftImg;
    private RotateImageView mAnimImg;
    private RelativeLayout mRl;
    private ImageView mOpenImg;
    private UserTO mUser;
    private SignResult mResult;
    private FloatFragment mFloatFragment;
    private DialogCallback mCallback;

    private CountDownTimer mBitmapCheckTimer;
    private Handler mHandler;
    /**
     * Set by the image loader callback and polled by the countdown timer to choose between showing
     * the gift and playing the wait animation.
     */
    private boolean bitmapIsDownloaded = false;


    public SignBoxDialog(IDialogFragmentContainer container, UserTO user, SignResult result) {
        super(container);
        mUser = user;
        mResult = result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window background is made transparent, so only the inflated layout shows over the
        // full-screen theme set in onCreate.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(mContext).inflate(R.layout.dcn_dialog_sign_box, container);
        // Views are found by tag rather than id, so the layout must carry these exact tag strings.
        mOpenImg = (ImageView) view.findViewWithTag("open_img");
        mRl = (RelativeLayout) view.findViewWithTag("gift_rl");
        mGiftImg = (LottieAnimationView) view.findViewWithTag("gift_img");
        mAnimImg = (RotateImageView) view.findViewWithTag("gift_anim");
        mGiftName = (TextView) view.findViewWithTag("gift_name");
        mBt = (TextView) view.findViewWithTag("bt");

        init();
        return view;
    }

    public void setCallback(DialogCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }


    private void init() {
        // Back is consumed on both down and up events, so the reveal cannot be closed with that
        // key.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return  true;
                }
                return  false;
            }
        });
        mBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a mall URL or a float fragment, the button just dismisses. Otherwise it
                // opens the web view and leaves the dialog up.
                // Hosted by SignPrizeDialog, the mall page is opened through its callback.
                if (null == mFloatFragment && mCallback != null && !TextUtils.isEmpty(mResult.getGoldMallUrl())) {
                    mCallback.onResult("", mResult.getGoldMallUrl(), "");
                    return;
                }
                // This branch is also reached when a URL exists but neither a float fragment nor a
                // callback is set, and in that case the dialog is dismissed.
                if(TextUtils.isEmpty(mResult.getGoldMallUrl()) || null == mFloatFragment ){
                    dismiss();
                }else{
                    mFloatFragment.openWebView("",mResult.getGoldMallUrl(),"");
                }
            }
        });
        mGiftName.setText(mResult.getThingName());
        // The gift starts at zero scale so that showGift can grow it from nothing; it stays
        // invisible unless one of the later paths sets its scale.
        mGiftImg.setScaleX(0.0f);
        mGiftImg.setScaleY(0.0f);
        AsyncImageLoader imageLoader = new AsyncImageLoader(mContext);
        imageLoader.downloadImage(mResult.getPicUrl(), false,new AsyncImageLoader.ImageCallback() {

            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                // A null bitmap leaves the flag false, so the timer falls back to the wait
                // animation.
                if (bitmap == null) {
                    return;
                }
                bitmapIsDownloaded = true;
                // If the looping wait animation has already started, it is stopped and the
                // downloaded picture replaces it at whatever scale the view already has.
                mGiftImg.cancelAnimation();
                mGiftImg.setImageBitmap(bitmap);
            }

        });

        // Four frames of 250 ms make a 1000 ms one-shot opening, matching the delay of the
        // runnable below.
        AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(getResources().getDrawable(R.drawable.dcn_single_box_open_1),250);
        anim.addFrame(getResources().getDrawable(R.drawable.dcn_single_box_open_2),250);
        anim.addFrame(getResources().getDrawable(R.drawable.dcn_single_box_open_3),250);
        anim.addFrame(getResources().getDrawable(R.drawable.dcn_single_box_open_4),250);
        anim.setOneShot(true);
        mOpenImg.setVisibility(View.VISIBLE);
        mOpenImg.setBackgroundDrawable(anim);
        anim.start();

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpenImg.setVisibility(View.GONE);
                mRl.setVisibility(View.VISIBLE);
                if(!mAnimImg.isRunning()){
                    mAnimImg.startAnim();
                }
                // The timer runs 1000 ms with 100 ms ticks. A download that finishes within that
                // window is shown on the next tick, and showGift cancels the timer so onFinish
                // does not show the gift a second time.
                mBitmapCheckTimer = new CountDownTimer(1000,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (bitmapIsDownloaded) {
                            showGift();
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (!bitmapIsDownloaded) {
                            mGiftImg.setScaleX(1.0f);
                            mGiftImg.setScaleY(1.0f);
                            //网络慢 动画等待图片下载
                            mGiftImg.setAnimation("dcn_anim_gift_wait.json");
                            // A repeat count of -1 loops the wait animation until onImageLoaded
                            // cancels it.
                            mGiftImg.setRepeatCount(-1);
                            mGiftImg.playAnimation();
                        } else {
                            showGift();
                        }

                    }
                };
                mBitmapCheckTimer.start();

            }
        }, 1000);

    }

    @Override
    public void setFloatFragment (FloatFragment fragment) {
        mFloatFragment = fragment;
    }

    private void showGift() {
        // Repeats the visibility switch from the runnable, so the gift area is shown whichever
        // path calls this method.
        mOpenImg.setVisibility(View.GONE);
        mRl.setVisibility(View.VISIBLE);
        if (mBitmapCheckTimer != null) {
            mBitmapCheckTimer.cancel();
        }

        // Both axes scale together from 0 to 1.5 and back to 1 over 2000 ms, and the bounce
        // interpolator makes the final settle wobble.
        ObjectAnimator animX = ObjectAnimator.ofFloat(mGiftImg, "scaleX",0.0f,1.5f,1.0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(mGiftImg, "scaleY",0.0f,1.5f,1.0f);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(animX).with(animY);
        animSetXY.setDuration(2000);
        animSetXY.setInterpolator(new BounceInterpolator());
        animSetXY.start();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // A null token removes every pending callback, including the delayed reveal if the
            // dialog is closed within the first second.
            mHandler.removeCallbacksAndMessages(null);
        }
        mAnimImg.stopAnim();
        if(mBitmapCheckTimer != null) {
            mBitmapCheckTimer.cancel();
        }
        super.onDestroy();
    }
}
