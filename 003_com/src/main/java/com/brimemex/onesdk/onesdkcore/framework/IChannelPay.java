/*
 * Reports a channel payment's outcome. createOrder maps each of the three to the game's pay
 * callback.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/** A channel's payment result. */
public interface IChannelPay {
    void onCommonChannelPaySucceed();

    void onCommonChannelPayFail(int code, String msg);

    void onCommonChannelPayCancelled();
}
