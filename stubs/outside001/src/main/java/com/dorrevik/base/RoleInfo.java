/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik.base;

import java.util.Map;

/** A game role as the game hands it to the host. */
public class RoleInfo {
    private String serverID, serverName, roleID, roleName, roleLevel, vip, power;
    private long roleCreateTime, roleLevelUpTime;
    private Map<String, Object> extraInfo;

    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public long getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public long getRoleLevelUpTime() { return roleLevelUpTime; }
    public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getVip() { return vip; }
    public void setVip(String vip) { this.vip = vip; }
    public String getPower() { return power; }
    public void setPower(String power) { this.power = power; }
    public Map<String, Object> getExtraInfo() { return extraInfo; }
    public void setExtraInfo(Map<String, Object> extraInfo) { this.extraInfo = extraInfo; }
}
