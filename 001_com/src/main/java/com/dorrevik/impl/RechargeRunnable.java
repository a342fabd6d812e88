package com.dorrevik.impl;

import android.os.Bundle;

import com.dorrevik.R;
import com.dorrevik.fragment.UCenterRechargeFragment;

class RechargeRunnable implements Runnable {
    final RechargeTask outer;

    RechargeRunnable(RechargeTask outer) {
        this.outer = outer;
    }

    /**
     * Does nothing unless checkDorrevik passes. Otherwise it opens the full-screen recharge page at
     * position 111 with the task's order number.
     */
    @Override
    public void run() {
        if (!outer.dorrevik.checkDorrevik()) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("KEY_POSITION", 111);
        bundle.putString("KEY_ORDER_NO", outer.orderNo);
        bundle.putInt("KEY_THEME", R.style.dcn_full_screen_activity);
        UCenterRechargeFragment.open(outer.activity, bundle);
    }
}
