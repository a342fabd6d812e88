/*
 * Gives the nickname, or the mid as decimal text when the nickname is null.
 */
package com.dorrevik.util;

import com.dorrevik.data.to.UserTO;

public class UserDisplay {
	public static String getDisplayName(UserTO user) {
		if (user.getNickname() != null) {
			return user.getNickname();
		}
		return Long.toString(user.getMid());
	}
}
