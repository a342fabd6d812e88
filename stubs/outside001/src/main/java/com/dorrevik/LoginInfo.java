/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik;

import java.util.List;

/** The signed-in account as the host hands it to the game. */
public class LoginInfo {
    private final String umid, userName, nickName, token, checkTokenUrl;
    private List<BindInfo> bindInfoList;

    public LoginInfo(String umid, String userName, String nickName, String token, String checkTokenUrl) {
        this.umid = umid;
        this.userName = userName;
        this.nickName = nickName;
        this.token = token;
        this.checkTokenUrl = checkTokenUrl;
    }

    public String getUmid() { return umid; }
    public String getUserName() { return userName; }
    public String getNickName() { return nickName; }
    public String getToken() { return token; }
    public String getCheckTokenUrl() { return checkTokenUrl; }
    public List<BindInfo> getBindInfoList() { return bindInfoList; }
    public void setBindInfoList(List<BindInfo> bindInfoList) { this.bindInfoList = bindInfoList; }
}
