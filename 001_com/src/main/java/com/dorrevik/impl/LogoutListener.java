/*
 * Callback contract reporting a successful logout or a failure message.
 */
package com.dorrevik.impl;

public interface LogoutListener {
	void onLogoutSuccess();
    @Deprecated
	void onLogoutError(String errortMsg);
}
