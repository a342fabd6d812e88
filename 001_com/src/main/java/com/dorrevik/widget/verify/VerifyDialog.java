/*
 * Shows the verification-code panel built by VerifyLayout in a dialog that touches outside cannot
 * cancel but Back can. The constructor keeps the transfer object, onCreate builds the layout from
 * its vcode URL and passes on any stored submit listener, and verifyError reloads the panel from a
 * new transfer object. A listener must be set before the dialog is first created to reach the
 * layout, and verifyError does nothing until then.
 */
package com.dorrevik.widget.verify;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.dorrevik.R;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.dialog.BaseDialog;

public class VerifyDialog extends BaseDialog {

    private VerifyLayout mVerifyLayout;
    private BaseTO mVCodeTO;
    private VerifyLayout.IOnSubmitListener mListener;

    public VerifyDialog(Context context, BaseTO to) {
        this(context, R.style.dcn_dialog_login, to);
    }

    public VerifyDialog(Context context, int theme, BaseTO to) {
        super(context, theme);
        mVCodeTO = to;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVerifyLayout = new VerifyLayout(mContext, mVCodeTO.getVcodeUrl());
        if (mListener != null) {
            mVerifyLayout.setOnSubmitListener(mListener);
        }
        setContentView(mVerifyLayout.getContent());
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // The width is 90% of the shorter screen side, so a 1080x1920 display gives a window 972
        // pixels wide.
        double minLength = Math.min(display.getHeight(), display.getWidth());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (minLength * 0.9);
        getWindow().setAttributes(params);
    }

    public void setOnSubmitListener(VerifyLayout.IOnSubmitListener listener) {
        // A null listener is ignored and any earlier listener stays in place.
        if (listener != null) {
            this.mListener = listener;
        }
    }

    public void verifyError(BaseTO bto) {
        if (mVerifyLayout != null) {
            mVerifyLayout.refreshView(bto);
        }
    }

}
