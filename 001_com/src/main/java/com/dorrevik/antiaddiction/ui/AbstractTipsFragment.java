package com.dorrevik.antiaddiction.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorrevik.antiaddiction.AntiAddictionSdk;

/**
 * Base of the SDK's dialogs: inflates its layout through the plug-in inflater when the host set one,
 * and reports how it ended through OnCompleteListener exactly once.
 */
public abstract class AbstractTipsFragment extends DialogFragment {
    /** The negative button, or the dialog cancelled. */
    public static final int RESULT_CANCEL = -1;
    /** The positive button. */
    public static final int RESULT_CONFIRM = 1;

    private OnCompleteListener onCompleteListener;
    private boolean completed;

    public interface OnCompleteListener {
        void onComplete(int resultCode);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View root);

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Kept over a configuration change: the texts and callbacks set by show() are not saved.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater sdkInflater = AntiAddictionSdk.getLayoutInflater();
        if (sdkInflater == null && AntiAddictionSdk.getPluginContext() != null) {
            sdkInflater = LayoutInflater.from(AntiAddictionSdk.getPluginContext());
        }
        View root = (sdkInflater != null ? sdkInflater : inflater).inflate(getLayoutId(), container, false);
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        // On a configuration change the old dialog's dismissal would reach onDismiss after the
        // retained fragment shows again, and remove it.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    protected Context getSdkContext() {
        return AntiAddictionSdk.getPluginContext() != null ? AntiAddictionSdk.getPluginContext() : getActivity();
    }

    /** Closes the dialog and reports resultCode, once. */
    protected void complete(int resultCode) {
        if (completed) {
            return;
        }
        completed = true;
        dismissAllowingStateLoss();
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(resultCode);
        }
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        complete(RESULT_CANCEL);
    }

    protected static void showIn(Activity activity, DialogFragment fragment, String tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.getFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }
}
