/*
 * Plain holder of eight text fields, each with a getter and a setter; nothing is checked or
 * converted, so any value set, including null, is read back as it was.
 */
package com.dorrevik.antiaddiction;

/**
 * Real-name data a CP passes to init or cpCommitRealName. Every value is text; ApiHelper sends an
 * absent value as "".
 */
public class RealNameInfo {
    private String realName;
    private String certificateNo;
    /**
     * RealNameFragment sets "0" here for an ID-card number it has checked; it sets only this,
     * realName and certificateNo, and leaves the other five null.
     */
    private String certificateType;
    private String verifyStatus;
    /**
     * Birthday, age and adult flag are kept as strings like the rest, so a caller formats them
     * before setting them and parses them after reading them.
     */
    private String birthday;
    private String age;
    private String isAdult;
    private String govPi;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(String isAdult) {
        this.isAdult = isAdult;
    }

    public String getGovPi() {
        return govPi;
    }

    public void setGovPi(String govPi) {
        this.govPi = govPi;
    }
}
