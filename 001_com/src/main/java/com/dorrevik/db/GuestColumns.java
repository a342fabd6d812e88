/*
 * Column names for a guest table.
 */
package com.dorrevik.db;

class GuestColumns {

    public static final String MID = "memberId";

    public static final String USERNAME = "userName";

    public static final String LOGINTIMES = "loginTimes";

    /**
     * Each call builds a fresh array of the three names, so a caller can change it without
     * affecting other callers.
     */
    public static String[] getAll() {
        String[] all = {
                MID, USERNAME, LOGINTIMES
        };
        return all;
    }
}
