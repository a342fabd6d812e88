/*
 * Builds an InnerUserInfo from a UserTO reply whose msgCode is 2000 and reports SUCCESS. A null
 * reply or any other code reports FAIL, with the reply's description, or "" when the reply is
 * null.
 */
package com.dorrevik.impl;

import com.dorrevik.android.volley.Response;
import com.dorrevik.data.to.UserTO;

class UserInfoResponseListener implements Response.Listener<UserTO> {
    final Dorrevik dorrevik;
    final CallbackListener listener;

    UserInfoResponseListener(Dorrevik dorrevik, CallbackListener listener) {
        this.dorrevik = dorrevik;
        this.listener = listener;
    }

    @Override
    public void onResponse(UserTO response) {
        InnerUserInfo innerUserInfo = null;
        if(response!=null && response.getMsgCode() == 2000L){
            // When umid is null, the id falls back to the numeric mid as a string. The
            // security_num slot receives getSecurityPhone.
            innerUserInfo = new InnerUserInfo(response.getUmid()!=null?response.getUmid():String.valueOf(response.getMid()),
                    response.getUsername(),
                    response.getPhone(),
                    response.getSecurityPhone(),
                    response.getGender(),
                    String.valueOf(response.getVip()),
                    response.getAvatar());
            listener.callback(CallbackStatus.SUCCESS, innerUserInfo);
        }else{
            listener.callback(CallbackStatus.FAIL, new InnerUserInfo(response == null ? "" : response.getMsgDesc()));
        }
    }
}
