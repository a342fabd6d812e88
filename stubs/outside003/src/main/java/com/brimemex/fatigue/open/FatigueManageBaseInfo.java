// Stand-in for the anti-addiction SDK's (com.brimemex.fatigue) state bean. Written from 003's callers.
package com.brimemex.fatigue.open;

/** The player's anti-addiction state, sent to the game as JSON. */
public class FatigueManageBaseInfo {
    private String userId = "";
    private String roleId = "";
    private int serverId;
    /** Minutes played since the role logged in. */
    private long onlineMinutes;
    /** Whether the player may keep playing. */
    private boolean canPlay = true;
    /** A rest notice for the game to show; empty when there is none. */
    private String breakNotice = "";

    public String getUserId() {
        return userId;
    }

    void setUser(String userId, String roleId, int serverId) {
        this.userId = userId;
        this.roleId = roleId;
        this.serverId = serverId;
    }

    public long getOnlineMinutes() {
        return onlineMinutes;
    }

    void setOnlineMinutes(long onlineMinutes) {
        this.onlineMinutes = onlineMinutes;
    }

    public boolean isCanPlay() {
        return canPlay;
    }

    void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public String getBreakNotice() {
        return breakNotice;
    }

    void setBreakNotice(String breakNotice) {
        this.breakNotice = breakNotice;
    }
}
