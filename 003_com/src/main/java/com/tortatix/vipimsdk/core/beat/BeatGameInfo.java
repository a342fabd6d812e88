/*
 * A mutable bean of eleven strings with one getter and setter per field, and no validation or
 * defaults, so any field not set stays null. It repeats gid, os and type from BeatCommonInfo and
 * adds the role and the server it plays on. Values that look numeric, such as vip and level, are
 * kept as strings, so callers format them before setting.
 */
package com.tortatix.vipimsdk.core.beat;

/** The player's role as the agent sees it. */
public class BeatGameInfo {
    private String gid;
    private String os;
    private String roleId;
    private String roleName;
    /**
     * Role and server are each kept as a pair of id and display name: roleId with roleName,
     * serverId with serverName.
     */
    private String serverId;
    private String serverName;
    private String avatar;
    /**
     * The VIP and level values are stored as given, with no parsing or range check.
     */
    private String vip;
    private String level;
    private String type;
    private String markName;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }
}
