package com.dorrevik.sdk;

/**
 * Login result. A failure carries only msg. A success carries the account fields and leaves msg
 * null.
 */
public class LoginInfo2 {
    private String msg;
    private String umid;
    private String userName;
    private String nickName;
    private String token;
    private String checkTokenUrl;

    /**
     * Failure form: every field except msg stays null.
     */
    public LoginInfo2(String msg) {
        this.msg = msg;
    }

    /**
     * Success form: msg stays null, and checkTokenUrl is the address used to verify the token.
     */
    public LoginInfo2(String umid,
                      String userName,
                      String nickName,
                      String token,
                      String checkTokenUrl) {
        this.umid = umid;
        this.userName = userName;
        this.nickName = nickName;
        this.token = token;
        this.checkTokenUrl = checkTokenUrl;
    }

    public String getMsg() {
        return msg;
    }

    public String getUmid() {
        return umid;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    /**
     * 返回校验Token是否合法的Url
     */
    public String getCheckTokenUrl() {
        return checkTokenUrl;
    }

    @Override
    public String toString() {
        // The text is labelled InnerLoginInfo, not the class name, and prints every field
        // including nulls.
        return "InnerLoginInfo{" +
                ""
                + "msg='"
                + msg
                + '\''
                + ", umid='"
                + umid
                + '\''
                + ", userName='"
                + userName
                + '\''
                + ", nickName='"
                + nickName
                + '\''
                + ", token='"
                + token
                + '\''
                + ", checkTokenUrl='"
                + checkTokenUrl
                + '\''
                + '}';
    }
}
