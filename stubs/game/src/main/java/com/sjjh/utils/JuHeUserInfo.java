/* Stand-in for the JuHe SDK's signed-in user. */
package com.sjjh.utils;

public class JuHeUserInfo {
    private final String juheUserId, juheUserName, juheToken, channelUserId;

    public JuHeUserInfo(String juheUserId, String juheUserName, String juheToken, String channelUserId) {
        this.juheUserId = juheUserId;
        this.juheUserName = juheUserName;
        this.juheToken = juheToken;
        this.channelUserId = channelUserId;
    }

    public String getChannel_id() { return "0"; }
    public String getChannel_name() { return "juhe"; }
    public String getChannel_userid() { return channelUserId; }
    public String getCode() { return "0"; }
    public String getMsg() { return "login success"; }
    public String getJuhe_nickname() { return juheUserName; }
    public String getJuhe_token() { return juheToken; }
    public String getJuhe_userid() { return juheUserId; }
    public String getJuhe_username() { return juheUserName; }
}
