/*
 * Holds user data for callbacks and has no setters. The one-argument constructor carries only a
 * failure message, with every user field null. The seven-argument constructor carries login data
 * and leaves msg null. toString prints every field, including phone and security_num.
 */
package com.dorrevik.impl;

public class InnerUserInfo {

    private String msg;

    private String umid;
    private String userName;
    private String phone;
    private String security_num;


    /**
     * gender and vip are kept as strings. UserInfoResponseListener fills vip with String.valueOf
     * of the reply's value.
     */
    private String gender;
    private String vip;
    /**
     * 用户头像地址
     */
    private String avatarUrl;


    public InnerUserInfo(String msg) {
        this.msg = msg;
    }


    /**
     * 登录成功回调方法构造
     * @param umid  大蚂蚁id
     * @param userName  用户昵称
     * @param phone 手机号
     * @param security_num  身份证
     * @param gender {@link InnerUserInfo#gender}
     * @param vip {@link InnerUserInfo#vip}
     * @param avatarUrl {@link InnerUserInfo#avatarUrl}
     */
    public InnerUserInfo(String umid, String userName, String phone, String security_num, String gender, String vip,String avatarUrl) {
        this.umid = umid;
        this.userName = userName;
        this.phone = phone;
        this.security_num = security_num;
        this.gender = gender;
        this.vip = vip;
        this.avatarUrl = avatarUrl;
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

    public String getSecurity_num() {
        return security_num;
    }


    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getVip() {
        return vip;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String toString() {
        // Fields are printed in a different order from the constructor: security_num comes before
        // phone.
        return "InnerUserInfo{" +
                "msg='" + msg + '\'' +
                ", umid='" + umid + '\'' +
                ", userName='" + userName + '\'' +
                ", security_num='" + security_num + '\'' +
                ", phone='" + phone + '\'' +
                ", gender='" + gender + '\'' +
                ", vip='" + vip + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}
