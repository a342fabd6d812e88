/*
 * Payment-exit confirmation dialog: the cancel-payment button is handed to the caller's listener,
 * and the continue button only closes the dialog.
 */
package com.dorrevik.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorrevik.R;

/**
 * 充值退出的对话框，带两个按钮。
 */
public class UCenterPaymentExitDialog extends BaseDialog implements View.OnClickListener {

    private DialogInterface.OnClickListener listener;
    private Button cancelButton;
    private Button continueButton;
    /**
     * Field initializers run after super(context, theme) returns, so this inflater uses the
     * mContext that BaseDialog's constructor set.
     */
    private LayoutInflater inflater = LayoutInflater.from(mContext);
    private View contentView = inflater.inflate(R.layout.dcn_payment_exit_dialog, null);

    public UCenterPaymentExitDialog(Context context, int theme) {
        super(context, theme);
        setContentView(contentView);
        cancelButton = (Button) contentView.findViewById(R.id.dcn_payment_cancel_button);
        cancelButton.setOnClickListener(this);

        continueButton = (Button) contentView.findViewById(R.id.dcn_payment_continue_button);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.dcn_payment_cancel_button){ // 退出充值
            if(listener != null){
                // Passes -1 (DialogInterface.BUTTON_POSITIVE) and does not dismiss, so the
                // listener decides whether the dialog closes; with no listener set, this button
                // does nothing.
                listener.onClick(this, -1);
            }

        }else if(id == R.id.dcn_payment_continue_button){ // 放弃退出
            dismiss();
        }
    }

    public void setOnCancelPayListener(DialogInterface.OnClickListener listener){
        this.listener = listener;
    }

}
