package com.bravitor.account.listener;

import org.json.JSONObject;

/** A signed-in YD account, as the YD login server answers it. */
public class YDAccountModel {
    public String uid;
    public String accountName;
    public String birthday;
    public String authState;
    private String token;

    public String getToken() {
        return token;
    }

    /** From the login reply {"uid", "userName", "token", "birthday", "authState"}. */
    public static YDAccountModel fromJson(JSONObject obj) {
        YDAccountModel model = new YDAccountModel();
        model.uid = obj.optString("uid");
        model.accountName = obj.optString("userName");
        model.birthday = obj.optString("birthday");
        model.authState = obj.optString("authState");
        model.token = obj.optString("token");
        return model;
    }
}
