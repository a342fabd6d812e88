/*
 * Panel that shows the current QR code. Tapping the explain container switches between two
 * layouts. In one, the code slides 50dp left over one second and the explain image appears when
 * the slide ends. In the other, the container goes back to its wide form and the code slides back.
 * showQRCodeImage sets the bitmap and starts a single 30 second expiry timer. When that timer
 * finishes, the last bitmap goes to the invalid panel, the fragment's login service is stopped and
 * the UI switches to that panel.
 */
package com.dorrevik.fragment.qrcode;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

public class QRCodeNormalHelper extends BaseCodeHelper implements View.OnClickListener{

    private ImageView leftArrow, qrCode,qrCodeExplain;
    private LinearLayout qrcodeExplainContainer;
    private TextView explainText;

    /**
     * Null when no expiry countdown is pending. setInValidTimer only creates a timer while this is
     * null, and onFinish clears it again.
     */
    public CountDownTimer validCodeTimer;

    /**
     * TranslationX of the code read just before each slide left, used as the end point of the
     * slide back.
     */
    private float qrCodeOriginalX;

    /**
     * True while the narrow layout with the explain image is shown, and flipped by each accepted
     * tap.
     */
    private boolean isShowExplainImage = false;

    /**
     * Latest slide animation. Taps that arrive while it is still running are ignored in both
     * branches.
     */
    private ObjectAnimator animator;

    public QRCodeNormalHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        leftArrow = (ImageView) rootView.findViewById(R.id.dcn_left_arrow);
        qrcodeExplainContainer = (LinearLayout) rootView.findViewById(R.id.dcn_qrcode_explain);
        explainText = (TextView) rootView.findViewById(R.id.dcn_explain_text);
        qrCode = (ImageView) rootView.findViewById(R.id.dcn_login_qrcode);
        qrCodeExplain = (ImageView) rootView.findViewById(R.id.dcn_login_qrcode_explain);

        // Only the explain container gets this listener in this class.
        qrcodeExplainContainer.setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == qrcodeExplainContainer.getId()) {
            switchExplainImageShow();
        }
    }

    @SuppressWarnings("deprecation")
    private void switchExplainImageShow() {
        if (!isShowExplainImage) {
            if (animator !=null && animator.isRunning()) {// 二维码正在显示或隐藏动画时点击无效
                return;
            }
            StatUtil.logStatEvent(mContext, "C018");
            isShowExplainImage = true;
            leftArrow.setVisibility(View.GONE);
            explainText.setVisibility(View.GONE);

            // A narrow 21x38dp tab, pinned to the right edge and centred vertically, replaces the
            // wider explain container.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(Util.dip2px(mContext, 21), Util.dip2px(mContext, 38));
            rp.addRule(RelativeLayout.CENTER_VERTICAL); 
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
            qrcodeExplainContainer.setLayoutParams(rp);
            qrcodeExplainContainer.setBackgroundResource(R.drawable.dcn_code_narrow_image);

            // Stored so the hide branch returns to this exact point even if translationX was not
            // zero.
            qrCodeOriginalX = qrCode.getTranslationX();
            animator = ObjectAnimator.ofFloat(qrCode, "translationX", qrCodeOriginalX,
                        qrCodeOriginalX - Util.dip2px(mContext, 50));
            animator.setDuration(1000).start();
            // The listener is attached right after start, but the slide takes one second, so
            // onAnimationEnd still fires and shows the explain image only once the code has moved.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    qrCodeExplain.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
        } else {
            if (animator !=null && animator.isRunning()) {// 二维码正在显示或隐藏动画时点击无效
                return;
            }
            StatUtil.logStatEvent(mContext, "C019");
            isShowExplainImage = false;
            leftArrow.setVisibility(View.VISIBLE);
            explainText.setVisibility(View.VISIBLE);

            // Restores the 60x50dp container with its original background, and the explain image
            // hides at once, before the slide back.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(Util.dip2px(mContext, 60), Util.dip2px(mContext, 50));
            rp.addRule(RelativeLayout.CENTER_VERTICAL); 
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            qrcodeExplainContainer.setLayoutParams(rp);
            qrcodeExplainContainer.setBackgroundResource(R.drawable.dcn_qrcode_explain_bg);
            qrCodeExplain.setVisibility(View.GONE);
            // Slides from the shifted spot back to qrCodeOriginalX. For example, with an original
            // of 0 and dip2px returning 100 for 50dp, it animates from -100 to 0.
            animator = ObjectAnimator.ofFloat(qrCode, "translationX",
                    qrCodeOriginalX - Util.dip2px(mContext, 50), qrCodeOriginalX);
            animator.setDuration(1000).start();
        }

    }

    public void showQRCodeImage(Bitmap bitmap) {
        qrCode.setImageBitmap(bitmap);
        // A second call while a countdown is pending keeps the first timer, so a new bitmap does
        // not extend the 30 seconds.
        setInValidTimer();
    }

    private void setInValidTimer(){
        if (validCodeTimer == null) {
            // 30000 ms in total with 1000 ms ticks. The ticks do nothing, and only onFinish acts.
            validCodeTimer = new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                    return;
                }

                public void onFinish() {
                    Util.showToast(mContext,"二维码图片已失效");
                    // The invalid panel only gets a new image when the UI helper holds a bitmap.
                    // Otherwise it keeps what it showed before.
                    if (fragment.qrCodeLoginUiHelper.qrCodeBitmap != null) {
                        fragment.qrCodeLoginUiHelper.qrCodeInvalidHelper.setImage(fragment.qrCodeLoginUiHelper.qrCodeBitmap);
                    }
                    // Cleared before the panel switch so a later showQRCodeImage can start a fresh
                    // countdown.
                    validCodeTimer = null;
                    fragment.stopLoginService();
                    fragment.qrCodeLoginUiHelper.switchCodeState(fragment.qrCodeLoginUiHelper.qrCodeInvalidHelper);
                }
            };
            validCodeTimer.start();
        }
    }
}
