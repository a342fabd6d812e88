/* Stand-in for the QuickSDK host (the aggregation SDK that loads a channel adapter; not served anywhere). */
package com.quicksdk.entity;

/** A signed-in user; realName "1" means verified, age "1" means the extra field holds the age. */
public class UserInfo {
    private String uid, userName, token, realName, age, extra;

    public String getUID() { return uid; }
    public void setUID(String uid) { this.uid = uid; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
