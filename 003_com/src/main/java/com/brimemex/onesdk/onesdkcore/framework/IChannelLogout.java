package com.brimemex.onesdk.onesdkcore.framework;

/** A channel's logout failure; success goes through OneSDKChannelBase.onesdkChannelLogoutSuccess. */
public interface IChannelLogout {
    void onChannelLogoutFail(String msg);
}
