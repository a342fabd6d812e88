/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik;

/** The account's profile as the host hands it to the game. */
public class UserInfo {
    private final String umid, userName, phone, securityNum, gender, vip, avatarUrl;

    public UserInfo(String umid, String userName, String phone, String securityNum, String gender, String vip, String avatarUrl) {
        this.umid = umid;
        this.userName = userName;
        this.phone = phone;
        this.securityNum = securityNum;
        this.gender = gender;
        this.vip = vip;
        this.avatarUrl = avatarUrl;
    }

    public String getUmid() { return umid; }
    public String getUserName() { return userName; }
    public String getPhone() { return phone; }
    public String getSecurityNum() { return securityNum; }
    public String getGender() { return gender; }
    public String getVip() { return vip; }
    public String getAvatarUrl() { return avatarUrl; }
}
