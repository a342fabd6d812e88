/* Stand-in for the JuHe SDK's role data. */
package com.sjjh.utils;

public class JuHeGameData {
    private String roleCreateTime, roleId, roleLevel, roleName, serverId, serverName;

    public void setRoleCreateTime(String v) { roleCreateTime = v; }
    public void setRoleId(String v) { roleId = v; }
    public void setRoleLevel(String v) { roleLevel = v; }
    public void setRoleName(String v) { roleName = v; }
    public void setServerId(String v) { serverId = v; }
    public void setServerName(String v) { serverName = v; }

    @Override
    public String toString() {
        return roleCreateTime + "," + roleId + "," + roleLevel + "," + roleName + "," + serverId + "," + serverName;
    }
}
