package com.dorrevik.widget.gt;

import android.app.Activity;
import android.content.Intent;

import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.GtFragment;

/**
 * Starts the slider captcha a server answer asked for (gt id and challenge): the SDK's own page
 * (InnerSdkActivity, PAGE_GT_DIALOG, which shows GtFragment) runs it and reports to the listener
 * given here, kept in sGtListener while the page is up.
 */
public class GtUtil {

    /** The listener of the captcha shown now; GtFragment reports to it. */
    public static GtListener sGtListener;

    private final BaseFragment fragment;

    public GtUtil(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @param gt        the captcha id
     * @param challenge the challenge of this attempt
     * @param success   whether the captcha server was reachable for the issuer (1 in the answer)
     */
    public void showGtDialog(Activity activity, String gt, String challenge, boolean success, GtListener listener) {
        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onFailed("no activity");
            }
            return;
        }
        sGtListener = listener;
        Intent intent = new Intent(activity, InnerSdkActivity.class);
        intent.putExtra(InnerSdkActivity.KEY_POSITION, InnerSdkActivity.PAGE_GT_DIALOG);
        intent.putExtra(GtFragment.KEY_ID, gt);
        intent.putExtra(GtFragment.KEY_CHALLENGE, challenge);
        intent.putExtra(GtFragment.KEY_SUCCESS, success);
        activity.startActivity(intent);
    }

    public interface GtListener {
        void onSuccess(String challenge, String validate, String seccode);

        void onFailed(String message);

        void onCancel(int code);
    }
}
