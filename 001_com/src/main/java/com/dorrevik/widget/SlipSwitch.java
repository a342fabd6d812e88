package com.dorrevik.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off slider of the register pages (show password): CustomSlipButton, reporting itself
 * with the new state, and init to go back to off.
 */
public class SlipSwitch extends CustomSlipButton {

    private OnSwitchListener mListener;

    public SlipSwitch(Context context) {
        super(context);
        bridgeListener();
    }

    public SlipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        bridgeListener();
    }

    private void bridgeListener() {
        super.setOnSwitchListener(new CustomSlipButton.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean state) {
                if (mListener != null) {
                    mListener.onSwitched(SlipSwitch.this, state);
                }
            }
        });
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        mListener = listener;
    }

    /**
     * Back to off, as when the page is first shown; the listener hears it.
     */
    public void init() {
        setSwitchState(false);
    }

    public interface OnSwitchListener {
        void onSwitched(SlipSwitch view, boolean status);
    }
}
