package com.dorrevik.util;

import android.text.TextUtils;

import com.dorrevik.data.to.UserTO;

/**
 * The account id handed to the game: the user's umid, or its mid when the server sent no umid.
 */
public class AccountUmid {

    public static String getUmid(UserTO user) {
        if (user == null) {
            return "";
        }
        return !TextUtils.isEmpty(user.getUmid()) ? user.getUmid() : String.valueOf(user.getMid());
    }
}
