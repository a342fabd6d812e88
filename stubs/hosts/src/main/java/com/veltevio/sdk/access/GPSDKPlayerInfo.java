/* Stand-in for the veltevio host SDK that calls the DangLe channel bridge (the host is not part of this program). */
package com.veltevio.sdk.access;

/** The player the game reports. */
public class GPSDKPlayerInfo {
    public String mServerId;
    public String mServerName;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mGameLevel;
}
