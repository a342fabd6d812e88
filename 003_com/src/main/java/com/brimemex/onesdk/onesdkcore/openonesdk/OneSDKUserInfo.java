/*
 * A mutable bean describing the game role that the API's four submit calls report. Besides its
 * fixed fields, it holds a two-level map of per-channel extras. The outer key is a channel id, the
 * inner map holds string pairs, and each inner map is created on the first write for its channel.
 * toString covers only the nine fixed fields.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import java.util.HashMap;
import java.util.Map;

/** The game role reported to the OneSDK (create, enter server, level up, exit). */
public class OneSDKUserInfo {
    private String roleId;
    private String roleName;
    private String lv;
    /**
     * A numeric zone id held apart from zoneName; no check links the two.
     */
    private int zoneId;
    private String zoneName;
    private String partyName;
    private String balance;
    private String vip;
    /**
     * Kept as a string; no date format or time unit is enforced.
     */
    private String roleCreateTime;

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

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    /** Channel-specific role fields, keyed by channel id. */
    private final Map<Integer, Map<String, String>> extendedFields = new HashMap<>();

    /**
     * Creates the channel's map on first use, then stores the pair. A repeated key replaces the
     * old value: writing (3, "k", "a") and then (3, "k", "b") leaves "b".
     */
    public void setExtendedField(int channelId, String key, String value) {
        Map<String, String> fields = extendedFields.get(channelId);
        if (fields == null) {
            fields = new HashMap<>();
            extendedFields.put(channelId, fields);
        }
        fields.put(key, value);
    }

    /**
     * Returns null for an unknown channel, for an unknown key in a known channel, and for a stored
     * null value, so the three cases cannot be told apart.
     */
    public String getExtendedField(int channelId, String key) {
        Map<String, String> fields = extendedFields.get(channelId);
        return fields == null ? null : fields.get(key);
    }

    @Override
    public String toString() {
        // extendedFields is left out, so logged output never shows channel extras.
        return "OneSDKUserInfo{" +
                "roleId=" + roleId +
                ", roleName=" + roleName +
                ", lv=" + lv +
                ", zoneId=" + zoneId +
                ", zoneName=" + zoneName +
                ", partyName=" + partyName +
                ", balance=" + balance +
                ", vip=" + vip +
                ", roleCreateTime=" + roleCreateTime +
                "}";
    }
}
