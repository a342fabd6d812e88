/* Stand-in for the slider-captcha SDK's listener. */
package com.geetest.sdk;

/**
 * Captcha callbacks; the stub never fires onStatistics.
 */
public abstract class GT3Listener {
    public abstract void onDialogReady(String result);

    public abstract void onDialogResult(String result);

    public abstract void onStatistics(String result);

    public abstract void onClosed(int reason);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean error);

    public void onButtonClick() {
    }
}
