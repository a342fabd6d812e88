/*
 * Holds a login result for the game. The one-argument constructor builds the failure form, which
 * carries only a message. The five- and six-argument constructors build the success form with
 * account id, names, token and the token-check URL, and the six-argument one also keeps the bound
 * third-party accounts. Every field is private and set only in a constructor, and there are no
 * setters.
 */
package com.dorrevik.impl;

import com.dorrevik.data.to.ThirdBindInfoTo;

import java.util.List;

public class InnerLoginInfo {
    private String msg;
    private String umid;
    private String userName;
    private String nickName;
    private String token;
    private String checkTokenUrl;
    private List<ThirdBindInfoTo> thirdBindInfo;

    /**
     * Failure form: every other field stays null.
     */
    public InnerLoginInfo(String msg) {
        this.msg = msg;
    }

    public InnerLoginInfo(String umid,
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

    /**
     * Success form with the third-party accounts bound to this one.
     */
    public InnerLoginInfo(String umid, String userName, String nickName, String token, String checkTokenUrl,
                          List<ThirdBindInfoTo> thirdBindInfo) {
        // Delegates to the five-argument form, so msg stays null here as well.
        this(umid, userName, nickName, token, checkTokenUrl);
        this.thirdBindInfo = thirdBindInfo;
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

    /**
     * Null for the failure form and for the five-argument success form; the list passed in is
     * stored as given.
     */
    public List<ThirdBindInfoTo> getThirdBindInfo() {
        return thirdBindInfo;
    }

    /**
     * The bound third-party list is not part of this text.
     */
    @Override
    public String toString() {
        // Prints every field including nulls.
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
