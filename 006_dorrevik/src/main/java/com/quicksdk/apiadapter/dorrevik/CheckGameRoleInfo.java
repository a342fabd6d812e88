/*
 * Keeps one role in a static field that setGameRoleInfo replaces and the five getters read, so
 * each report overwrites the previous one and every getter gives "" until the first report
 * arrives.
 */
package com.quicksdk.apiadapter.dorrevik;

import com.quicksdk.entity.GameRoleInfo;

/** The last role the game reported; each getter gives "" for a missing value. */
public class CheckGameRoleInfo {
    private static GameRoleInfo sRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo roleInfo) {
        sRoleInfo = roleInfo;
    }

    /**
     * Shared by the getters, so a null field inside a stored role reads the same as having no role
     * at all.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    public static String getServerID() {
        return sRoleInfo == null ? "" : safe(sRoleInfo.getServerID());
    }

    public static String getServerName() {
        return sRoleInfo == null ? "" : safe(sRoleInfo.getServerName());
    }

    public static String getGameRoleID() {
        return sRoleInfo == null ? "" : safe(sRoleInfo.getGameRoleID());
    }

    public static String getGameRoleName() {
        return sRoleInfo == null ? "" : safe(sRoleInfo.getGameRoleName());
    }

    public static String getGameRoleLevel() {
        return sRoleInfo == null ? "" : safe(sRoleInfo.getGameRoleLevel());
    }
}
