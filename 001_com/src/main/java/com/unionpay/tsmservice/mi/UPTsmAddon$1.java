/*
 * Handler callback that turns message codes 0 and 1 into two static UPTsmAddon calls and reports
 * them handled; any other code returns false, so the Handler's own handleMessage runs.
 */
package com.unionpay.tsmservice.mi;

import android.os.Handler;
import android.os.Message;

final class UPTsmAddon$1
        implements Handler.Callback {
    final UPTsmAddon addon;

    UPTsmAddon$1(UPTsmAddon addon) {
        this.addon = addon;
    }

    @Override
    public final synchronized boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                UPTsmAddon.access$6300();
                return true;
            case 1:
                UPTsmAddon.access$6800();
                return true;
            default:
        }
        return false;
    }
}
