/*
 * Receives an online-time value and a long countdown through two separate callbacks.
 */
package com.dorrevik.antiaddiction;

public interface OnTickListener {
    void onTickOnline(int onlineTime);

    void onTickRestrictOnlineCountdown(long countdown);
}
