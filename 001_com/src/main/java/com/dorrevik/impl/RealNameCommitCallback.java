/*
 * After a real-name submission, any code other than 200 fails the listener. On 200, a nonzero
 * adult value runs the payment directly, while zero sends the task through
 * RealNamePayTask.checkPayAgain first.
 */
package com.dorrevik.impl;

import com.dorrevik.antiaddiction.CommitCallback;
import com.dorrevik.data.to.RealInfoTo;

class RealNameCommitCallback implements CommitCallback {
    final RealNamePayTask outer;
    final RealInfoTo realInfo;

    RealNameCommitCallback(RealNamePayTask outer, RealInfoTo realInfo) {
        this.outer = outer;
        this.realInfo = realInfo;
    }

    @Override
    public void callback(int code, String msg) {
        if (code != 200) {
            outer.listener.callback(CallbackStatus.FAIL, "实名认证提交失败");
        } else {
            if (realInfo.getAdult() != 0) {
                outer.payRunnable.run();
            } else {
                RealNamePayTask.checkPayAgain(outer);
            }
        }
    }
}
