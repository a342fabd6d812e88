/*
 * Panel shown while a code is being fetched. It spins an image and runs a 30 second watchdog for
 * the request passed to getCodeTimer, and stopGetCodeTimer cancels the watchdog once the code is
 * shown. If the watchdog runs out while QrCodeLoginUiHelper.isShowCode is still false, a toast
 * reports failure, the UI switches to the network error panel and the request is cancelled.
 */
package com.dorrevik.fragment.qrcode;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.dorrevik.R;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.to.QRCodeID;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.helper.QrCodeLoginUiHelper;
import com.dorrevik.util.Util;

public class QRCodeRequestingHelper extends BaseCodeHelper {

    private ImageView requestingImage;
    /**
     * Holds only the latest countdown, and stopGetCodeTimer can cancel only that one.
     */
    private CountDownTimer requestingCodeTimer;
    private ObjectAnimator animator;

    public QRCodeRequestingHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        requestingImage = (ImageView) rootView.findViewById(R.id.dcn_qrcode_requesting_image);
    }

    public void getCodeTimer(final GsonRequest<QRCodeID> req) {
        requestingCodeTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                return;
            }

            public void onFinish() {
                // The spinner stops on every timeout, even when the code is already showing.
                stopRotateAnimation();
                if (!QrCodeLoginUiHelper.isShowCode) {// 如果在超过设置的最大时间之后UI还未更改，则认为联网失败
                    Util.showToast(mContext, "加载二维码图片失败");
                    fragment.qrCodeLoginUiHelper.switchCodeState(fragment.qrCodeLoginUiHelper.qrCodeNetworkErrorHelper);
                    if (req != null) {// 停止上一次未完成的二维码请求
                        req.cancel();
                    }
                }
                // Cancelling a finished timer changes nothing. The step that matters is clearing
                // the field so stopGetCodeTimer later finds nothing to do.
                if (requestingCodeTimer != null) {// 停止二维码联网计时timer
                    requestingCodeTimer.cancel();
                    requestingCodeTimer = null;
                }
            }
        };
        requestingCodeTimer.start();
    }


    public void stopGetCodeTimer() {
        if (requestingCodeTimer != null) {// 已显示二维码图片，关闭二维码联网计时器
            requestingCodeTimer.cancel();
            requestingCodeTimer = null;
        }
    }

    public void startRotateAnimation() {
        // Reset to 0 because ofFloat, given only an end value, starts from the current rotation.
        // This way each cycle turns 0 to 360 degrees in one second and repeats until
        // stopRotateAnimation.
        requestingImage.setRotation(0f);
        animator = ObjectAnimator.ofFloat(requestingImage, "rotation", 360f);
        animator.setDuration(1000).setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void stopRotateAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field after cancel means repeated stop calls do nothing.
            animator = null;
        }
    }
}
