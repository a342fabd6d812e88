/*
 * Base for the dialogs in this package. Each constructor hands Dialog a PluginContextWrapper
 * around the caller's context and keeps Dialog's resulting context in mContext for subclasses. It
 * also holds one extra dismiss listener and one extra cancel listener. dismiss and cancel call
 * these after the platform work, and they are kept apart from Dialog's own listener slots.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

import com.dorrevik.impl.PluginContextWrapper;

/**
 * 所有Dialog的基类
 * 
 */
public abstract class BaseDialog extends Dialog {


    protected Context mContext;
    protected DialogInterface.OnDismissListener extraOnDismissListener;
    protected DialogInterface.OnCancelListener extraOnCancelListener;


    public BaseDialog(@NonNull Context context) {
        super(new PluginContextWrapper(context, false));
        // Read after super, so it is the context Dialog holds. Subclass field initializers run
        // later and can use it.
        mContext = getContext();
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(new PluginContextWrapper(context, false), themeResId);
        mContext = getContext();

    }

    protected BaseDialog(@NonNull Context context, boolean cancelable,
            @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(new PluginContextWrapper(context, false), cancelable, cancelListener);
        mContext = getContext();
    }

    public void setExtraOnDismissListener(
            DialogInterface.OnDismissListener extraOnDismissListener) {
        // Replaces any earlier extra listener; only one is kept.
        this.extraOnDismissListener = extraOnDismissListener;
    }

    public void setExtraOnCancelListener(
            DialogInterface.OnCancelListener extraOnCancelListener) {
        this.extraOnCancelListener = extraOnCancelListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss call, whether or not the dialog was showing.
        if (extraOnDismissListener != null) {
            extraOnDismissListener.onDismiss(BaseDialog.this);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (extraOnCancelListener != null) {
            extraOnCancelListener.onCancel(BaseDialog.this);
        }
    }

}
