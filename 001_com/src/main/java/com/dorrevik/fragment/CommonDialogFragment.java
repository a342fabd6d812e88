package com.dorrevik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorrevik.fragment.base.IDialogFragmentContainer;

/**
 * Shows a ready-made Dialog (progress, tips) through a dialog fragment container, so it follows
 * the host's fragment lifecycle. BaseFragment uses it for its progress and child dialogs.
 */
public class CommonDialogFragment extends BaseFragment {

    private Dialog mDialog;
    private DialogInterface.OnCancelListener mOnCancelListener;

    public CommonDialogFragment(IDialogFragmentContainer container) {
        super(container);
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A container rebuilt by the framework has no dialog to show.
        if (mDialog == null) {
            dismissAllowingStateLoss();
        } else {
            // The dialog is ready-made and may already have its content: STYLE_NORMAL keeps
            // setupDialog from requesting window features on it again.
            setStyle(STYLE_NORMAL, getTheme());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialog != null) {
            return mDialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * The page under this dialog decides about the float view.
     */
    @Override
    protected boolean showFloatViewOnDismiss() {
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }
}
