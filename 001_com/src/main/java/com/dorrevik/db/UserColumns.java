/*
 * Column names for the user table, with getAll returning a subset of them as one array.
 */
package com.dorrevik.db;

/**
 * 用户表字段
 */
class UserColumns {

	public static final String MID = "MID";
	
	public static final String TOKEN = "TOKEN";
	
	public static final String USERNAME = "USERNAME";

	public static final String NICKNAME = "NICKNAME";

	public static final String PASSWORD = "PASSWORD";

	public static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";

	public static final String IS_FAST = "IS_FAST";

	public static final String LOGIN_STR = "LOGIN_STR";

	/**
	 * The constant name and the stored name differ here. ENCRYPTED_STR_V3 holds "ENCRYPTED_STR",
	 * while ENCRYPTED_STR holds "ENCRYPTED_STR_V4".
	 */
	public static final String ENCRYPTED_STR_V3 = "ENCRYPTED_STR";

	public static final String ENCRYPTED_STR = "ENCRYPTED_STR_V4";

    public static final String ENCRYPTED_STR_V45 = "ENCRYPTED_STR_V4_5";

    public static final String LAST_LOGIN_TYPE = "LAST_LOGIN_TYPE";

	public static final String AVATAR = "AVATAR";

	public static final String PH = "PH";

	public static final String BUY_CHANNEL = "BUY_CHANNEL";

	public static final String SHOW_PRIVACY = "SHOW_PRIVACY";

	/**
	 * Returns fourteen of the sixteen names. It leaves out ENCRYPTED_STR_V3 and SHOW_PRIVACY, so
	 * any result built from this array has no values for those two columns.
	 */
	public static String[] getAll() {
		String[] all = {
				MID, TOKEN, USERNAME, NICKNAME, PASSWORD, LAST_LOGIN_TIME, IS_FAST, LOGIN_STR, ENCRYPTED_STR, AVATAR, PH
                ,ENCRYPTED_STR_V45,LAST_LOGIN_TYPE, BUY_CHANNEL
		};
		return all;
	}
}
