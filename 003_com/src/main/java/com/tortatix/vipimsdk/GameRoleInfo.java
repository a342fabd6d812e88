/*
 * Immutable value holding a player's account and role as the game supplies them: uid, login token
 * and device id, plus role and server ids and names, level, vip and avatar. All fields are set
 * once in the constructor and only read afterwards; level and vip are kept as strings, so no
 * numeric range is checked.
 */
package com.tortatix.vipimsdk;

/** The player's account and role, as the game gives them to the customer service. */
public class GameRoleInfo {
    private final long uid;
    private final String token;
    private final String deviceId;
    private final String roleId;
    private final String serverId;
    private final String roleName;
    private final String serverName;
    private final String level;
    private final String vip;
    private final String avatar;

    /**
     * Arguments are stored as given, with no null or empty checks.
     */
    public GameRoleInfo(long uid, String token, String deviceId, String roleId, String serverId, String roleName,
                        String serverName, String level, String vip, String avatar) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleName = roleName;
        this.serverName = serverName;
        this.level = level;
        this.vip = vip;
        this.avatar = avatar;
    }

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getLevel() {
        return level;
    }

    public String getVip() {
        return vip;
    }

    public String getAvatar() {
        return avatar;
    }
}
