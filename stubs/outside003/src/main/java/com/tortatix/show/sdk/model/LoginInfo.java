// Stand-in for the LiveShow SDK's login answer (com.tortatix.show.sdk.model).
package com.tortatix.show.sdk.model;

public class LoginInfo {
    public String gameId;
    public String account;
    public String nick;
    public String token;

    public LoginInfo(String gameId, String account, String nick, String token) {
        this.gameId = gameId;
        this.account = account;
        this.nick = nick;
        this.token = token;
    }
}
