/*
 * Carries a user's login record. Gson fills the fields from server JSON using the keys in
 * @SerializedName, and Android moves the object between components as a Parcelable. Getters and
 * setters are plain field reads and assignments with no checks, so null lists and objects pass
 * through untouched. writeToParcel and the protected Parcel constructor form one contract:
 * BaseTO's part comes first, then the fields in a single fixed sequence, and CREATOR rebuilds
 * instances from that stream. JSON keys are bound by annotation and Parcel slots by position, so
 * renaming a field affects neither, while reordering Parcel calls breaks both directions.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Depends on BaseTO for its own Parcel part and for the Parcel constructor chain; whatever BaseTO
 * writes it must also read back in super(in), so that this class's fields start at the right
 * offset.
 */
public class UserTO extends BaseTO {
    /**
     * Rebuilt from the Parcel through DrogueMenuTo.CREATOR, in the slot after netgame_id rather
     * than in declaration order.
     */
    @SerializedName("drogue_menus")
    private List<DrogueMenuTo> drogueMenus;

    /**
     * Neither scanCodeMsg nor scanCodeStatus is written by writeToParcel, so after a Parcel round
     * trip they read as null and 0.
     */
    @SerializedName("scan_code_msg")
    private String scanCodeMsg;
    /**
     * Int fields such as this stay 0 when the JSON has no such key, since Gson only assigns keys
     * that are present.
     */
    @SerializedName("scan_code_status")
    private int scanCodeStatus;


    public List<DrogueMenuTo> getDrogueMenus() {
        return drogueMenus;
    }

    public void setDrogueMenus(List<DrogueMenuTo> drogueMenus) {
        this.drogueMenus = drogueMenus;
    }

    /**
     * Returns 0 both when the key was absent and after a Parcel round trip.
     */
    public int getScanCodeStatus() {
        return scanCodeStatus;
    }

    public void setScanCodeStatus(int scanCodeStatus) {
        this.scanCodeStatus = scanCodeStatus;
    }

    public String getScanCodeMsg() {
        return scanCodeMsg;
    }

    public void setScanCodeMsg(String scanCodeMsg) {
        this.scanCodeMsg = scanCodeMsg;
    }
    /**
     * Gson can build instances through this public no-arg constructor, so field initializers run
     * and lastLoginTime keeps -1 when the JSON lacks it.
     */
    public UserTO() {
    }

    @SerializedName("username")
    private String username;

    @SerializedName("phone")
    private String phone;

    private String ph;

    /**
     * The field name differs from the JSON key "security_num"; only the annotation ties them, so
     * the key string must not change.
     */
    @SerializedName("security_num")
    private String securityPhone;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Parcelled with writeLong and read with readLong; changing its type to int would require
     * changing both calls, or every later slot would shift.
     */
    @SerializedName("mid")
    private long mid;

    @SerializedName("umid")
    private String umid;

    @SerializedName("access_token")
    private String accessToken;

    /**
     * Stored exactly as received under "expires_in"; nothing in this class turns it into an
     * absolute time.
     */
    @SerializedName("expires_in")
    private long expireDuration;

    @SerializedName("vip")
    private int vip;

    @SerializedName("grade")
    private int grade;

    @SerializedName("score_code")
    private int scoreCode;

    /**
     * Kept as text like integral; any arithmetic on these values needs parsing by the caller.
     */
    @SerializedName("integral")
    private String integral;

    @SerializedName("wealth")
    private String wealth;

    /**
     * Rebuilt through FloatMenuItemTO.CREATOR; it is the first typed list in the Parcel, written
     * after wealth.
     */
    @SerializedName("menus")
    private List<FloatMenuItemTO> menus;

    /**
     * drogue and closeTest are parcelled as nested Parcelables one after the other, each preceded
     * by its class name, so a null one still takes a slot.
     */
    @SerializedName("drogue")
    private DrogueTO drogue;

    @SerializedName("close_test")
    private CloseTestTO closeTest;
    /**
     * Mapped from "emi" and, with newEncryptedStr from "emi2", written right after expireDuration;
     * the class only stores and returns these strings.
     */
    @SerializedName("emi")
    private String encryptedStr;
    @SerializedName("emi2")
    private String newEncryptedStr;

    @SerializedName("flow_path")
    private String flowPath;

    @SerializedName("password")
    private String password;

    @SerializedName("gender")
    private String gender;


    @SerializedName("nickname")
    private String nickname;

    @SerializedName("check_token_url")
    private String checkTokenUrl;


    private boolean isFast;

    /**
     * Starts at -1 and stays -1 until setLastLoginTime or the Parcel constructor replaces it; the
     * Parcel preserves whatever value was written, -1 included.
     */
    private long lastLoginTime = -1;

    @SerializedName("pwd_remind_limit")
    private int pwdRemindLimit;

    @SerializedName("security_remind_limit")
    private int securityRemindLimit;

    /**
     * Rebuilt through QQGroup.CREATOR, so QQGroup has to stay Parcelable for the Parcel
     * constructor to compile.
     */
    @SerializedName("qq_groups")
    private List<QQGroup> qqGroups;

    @SerializedName("is_channel_user")
    private int isChannelUser;

    @SerializedName("verify_type")
    private int verifyType;

    /**
     * Nested Parcelable written between verifyType and safeCenterUrl; a null value round-trips as
     * null.
     */
    @SerializedName("gt_verify")
    private GtVerifyTO gtVerify;

    /**
     * The field name differs from its JSON key "ac_index".
     */
    @SerializedName("ac_index")
    private String safeCenterUrl;

    @SerializedName("netgame_id")
    private long netgame_id;

    @SerializedName("channel_vip")
    private int channelVip;

    @SerializedName("forbid_type")
    private String forbidType;

    /**
     * 封禁的code
     */
    @SerializedName("forbid_code")
    private long forbidCode;

    /**
     * Filled from the key "allow_date" and kept as a raw long; this class does no date conversion.
     */
    @SerializedName("allow_date")
    private long forbidDeadline;

    /**
     * The two button slots map pairwise: button1_name and button1_url to forbidButtonText and
     * forbidButtonUrl, button2_name and button2_url to the fields ending in 2, and the Parcel
     * keeps that pairing order.
     */
    @SerializedName("button1_name")
    private String forbidButtonText;

    @SerializedName("button1_url")
    private String forbidButtonUrl;

    @SerializedName("button2_name")
    private String forbidButtonText2;

    @SerializedName("button2_url")
    private String forbidButtonUrl2;

    /**
     * Not annotated; it travels in the Parcel between forbidButtonUrl2 and subAccountList.
     */
    private int lastLoginType;

    @SerializedName("sub_account_list")
    private List<SubAccountTO> subAccountList;

    @SerializedName("today_package_count")
    private int todayPackageCount;
    @SerializedName("today_video_count")
    private int todayVideoCount;

    /**
     * Nested Parcelable read with RealInfoTo's class loader; it is the last object before the
     * valid* group in the Parcel.
     */
    @SerializedName("real_info")
    private RealInfoTo realInfo;
    /**
     * validType, validContent, validActionId and validExtend form a group; in the Parcel
     * validActionId is written before validContent, unlike the declaration order, and both Parcel
     * methods follow that same order.
     */
    @SerializedName("valid_type")
    private int validType;

    @SerializedName("content")
    private String validContent;//验证内容

    @SerializedName("action_id")
    private String validActionId;//跳转id
    @SerializedName("extend")
    private String validExtend;//扩展字段
    /**
     * isRegister, allowCreateSubAccount, remainCreateSubAccountNum and showPrivacy are not part of
     * the Parcel layout. After a Parcel round trip they read as 0.
     */
    @SerializedName("is_registe")
    private int isRegister;
    @SerializedName("is_permit_create_subAccount")
    private int allowCreateSubAccount;

    @SerializedName("permit_create_subAccount_num")
    private int remainCreateSubAccountNum;
    /** 1 when this login is the account's first login to this game (counted as a register). */
    @SerializedName("first_login_game")
    private int firstLoginGame;
    /** Phone / WeChat / QQ accounts bound to this account; none means a guest account. */
    @SerializedName("third_bind_info")
    private List<ThirdBindInfoTo> thirdBindInfo;
    /** Whether the privacy agreement still has to be shown to this user (1) or not (0). */
    @SerializedName("show_privacy")
    private int showPrivacy;
    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object;
     * it is null when neither JSON nor the Parcel supplied one.
     */
    public List<SubAccountTO> getSubAccountList() {
        return subAccountList;
    }

    public void setSubAccountList(List<SubAccountTO> subAccountList) {
        this.subAccountList = subAccountList;
    }

    public RealInfoTo getRealInfo() {
        return realInfo;
    }

    public void setRealInfo(RealInfoTo realInfo) {
        this.realInfo = realInfo;
    }

    public int getValidType() {
        return validType;
    }

    public void setValidType(int validType) {
        this.validType = validType;
    }

    public String getValidContent() {
        return validContent;
    }

    public void setValidContent(String validContent) {
        this.validContent = validContent;
    }

    public String getValidActionId() {
        return validActionId;
    }

    public void setValidActionId(String validActionId) {
        this.validActionId = validActionId;
    }

    public String getValidExtend() {
        return validExtend;
    }

    public void setValidExtend(String validExtend) {
        this.validExtend = validExtend;
    }

    public int getTodayPackageCount() {
        return todayPackageCount;
    }

    public void setTodayPackageCount(int todayPackageCount) {
        this.todayPackageCount = todayPackageCount;
    }

    public int getTodayVideoCount() {
        return todayVideoCount;
    }

    public void setTodayVideoCount(int todayVideoCount) {
        this.todayVideoCount = todayVideoCount;
    }



    public int getChannelVip() {
        return channelVip;
    }

    public void setChannelVip(int channelVip) {
        this.channelVip = channelVip;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpireDuration() {
        return expireDuration;
    }

    public void setExpireDuration(long expireDuration) {
        this.expireDuration = expireDuration;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getScoreCode() {
        return scoreCode;
    }

    public void setScoreCode(int scoreCode) {
        this.scoreCode = scoreCode;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getWealth() {
        return wealth;
    }

    public void setWealth(String wealth) {
        this.wealth = wealth;
    }

    public List<FloatMenuItemTO> getMenus() {
        return menus;
    }

    public void setMenus(List<FloatMenuItemTO> menus) {
        this.menus = menus;
    }

    public DrogueTO getDrogue() {
        return drogue;
    }

    public void setDrogue(DrogueTO drogue) {
        this.drogue = drogue;
    }

    public CloseTestTO getCloseTest() {
        return closeTest;
    }

    public void setCloseTest(CloseTestTO closeTest) {
        this.closeTest = closeTest;
    }

    public boolean isFast() {
        return isFast;
    }

    public void setIsFast(boolean isFast) {
        this.isFast = isFast;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * Accepts any long, -1 included; no check keeps it positive.
     */
    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEncryptedStr() {
        return encryptedStr;
    }

    public void setEncryptedStr(String encryptedStr) {
        this.encryptedStr = encryptedStr;
    }

    public String getFlowPath() {
        return flowPath;
    }

    public void setFlowPath(String flowPath) {
        this.flowPath = flowPath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCheckTokenUrl() {
        return checkTokenUrl;
    }

    public void setCheckTokenUrl(String checkTokenUrl) {
        this.checkTokenUrl = checkTokenUrl;
    }

    public int getPwdRemindLimit() {
        return pwdRemindLimit;
    }

    public void setPwdRemindLimit(int pwdRemindLimit) {
        this.pwdRemindLimit = pwdRemindLimit;
    }

    public int getSecurityRemindLimit() {
        return securityRemindLimit;
    }

    public void setSecurityRemindLimit(int securityRemindLimit) {
        this.securityRemindLimit = securityRemindLimit;
    }

    public List<QQGroup> getQqGroups() {
        return qqGroups;
    }

    public void setQqGroups(List<QQGroup> qqGroups) {
        this.qqGroups = qqGroups;
    }

    public int getIsChannelUser() {
        return isChannelUser;
    }

    public void setIsChannelUser(int isChannelUser) {
        this.isChannelUser = isChannelUser;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public GtVerifyTO getGtVerify() {
        return gtVerify;
    }

    public void setGtVerify(GtVerifyTO gtVerify) {
        this.gtVerify = gtVerify;
    }

    public String getSafeCenterUrl() {
        return safeCenterUrl;
    }

    public void setSafeCenterUrl(String safeCenterUrl) {
        this.safeCenterUrl = safeCenterUrl;
    }

    public long getNetgame_id() {
        return netgame_id;
    }

    public void setNetgame_id(long netgame_id) {
        this.netgame_id = netgame_id;
    }

    public String getForbidType() {
        return forbidType;
    }

    public void setForbidType(String forbidType) {
        this.forbidType = forbidType;
    }

    public long getForbidCode() {
        return forbidCode;
    }

    public void setForbidCode(long forbidCode) {
        this.forbidCode = forbidCode;
    }

    public long getForbidDeadline() {
        return forbidDeadline;
    }

    public void setForbidDeadline(long forbidDeadline) {
        this.forbidDeadline = forbidDeadline;
    }

    public String getForbidButtonText() {
        return forbidButtonText;
    }

    public void setForbidButtonText(String forbidButtonText) {
        this.forbidButtonText = forbidButtonText;
    }

    public String getForbidButtonUrl() {
        return forbidButtonUrl;
    }

    public void setForbidButtonUrl(String forbidButtonUrl) {
        this.forbidButtonUrl = forbidButtonUrl;
    }

    public String getForbidButtonText2() {
        return forbidButtonText2;
    }

    public void setForbidButtonText2(String forbidButtonText2) {
        this.forbidButtonText2 = forbidButtonText2;
    }

    public String getForbidButtonUrl2() {
        return forbidButtonUrl2;
    }

    public void setForbidButtonUrl2(String forbidButtonUrl2) {
        this.forbidButtonUrl2 = forbidButtonUrl2;
    }


    public String getNewEncryptedStr() {
        return newEncryptedStr;
    }

    public void setNewEncryptedStr(String newEncryptedStr) {
        this.newEncryptedStr = newEncryptedStr;
    }

    public int getLastLoginType() {
        return lastLoginType;
    }

    public void setLastLoginType(int lastLoginType) {
        this.lastLoginType = lastLoginType;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public int getAllowCreateSubAccount() {
        return allowCreateSubAccount;
    }

    public void setAllowCreateSubAccount(int allowCreateSubAccount) {
        this.allowCreateSubAccount = allowCreateSubAccount;
    }

    public int getRemainCreateSubAccountNum() {
        return remainCreateSubAccountNum;
    }

    public void setRemainCreateSubAccountNum(int remainCreateSubAccountNum) {
        this.remainCreateSubAccountNum = remainCreateSubAccountNum;
    }

    public int getFirstLoginGame() {
        return firstLoginGame;
    }

    public void setFirstLoginGame(int firstLoginGame) {
        this.firstLoginGame = firstLoginGame;
    }

    /**
     * May return null: a null list is parcelled as a null marker and createTypedArrayList restores
     * null, and JSON without the key leaves it null.
     */
    public List<ThirdBindInfoTo> getThirdBindInfo() {
        return thirdBindInfo;
    }

    public void setThirdBindInfo(List<ThirdBindInfoTo> thirdBindInfo) {
        this.thirdBindInfo = thirdBindInfo;
    }

    public int getShowPrivacy() {
        return showPrivacy;
    }

    public void setShowPrivacy(int showPrivacy) {
        this.showPrivacy = showPrivacy;
    }

    /**
     * Writes BaseTO's part, then the parcelled fields in a fixed sequence; the Parcel constructor
     * reads the same sequence, so any added, removed or moved write needs the matching read at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must run first because the Parcel constructor calls super(in) before reading anything of
        // its own.
        super.writeToParcel(dest, flags);
        dest.writeString(this.username);
        dest.writeString(this.phone);
        dest.writeString(this.ph);
        dest.writeString(this.securityPhone);
        dest.writeString(this.avatar);
        dest.writeLong(this.mid);
        dest.writeString(this.umid);
        dest.writeString(this.accessToken);
        dest.writeLong(this.expireDuration);
        dest.writeString(this.encryptedStr);
        dest.writeString(this.newEncryptedStr);
        dest.writeInt(this.vip);
        dest.writeInt(this.grade);
        dest.writeInt(this.scoreCode);
        dest.writeString(this.integral);
        dest.writeString(this.wealth);
        // writeTypedList stores a count followed by each element; a null list is stored as a null
        // marker and comes back as null, while an empty list comes back empty.
        dest.writeTypedList(this.menus);
        // writeParcelable records the object's class name before its data, so the reader needs a
        // class loader that can find DrogueTO; a null object is stored as a null marker.
        dest.writeParcelable(this.drogue, flags);
        dest.writeParcelable(this.closeTest, flags);
        dest.writeString(this.flowPath);
        dest.writeString(this.password);
        dest.writeString(this.gender);
        dest.writeString(this.nickname);
        dest.writeString(this.checkTokenUrl);
        dest.writeByte(this.isFast ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastLoginTime);
        dest.writeInt(this.pwdRemindLimit);
        dest.writeInt(this.securityRemindLimit);
        dest.writeTypedList(this.qqGroups);
        dest.writeInt(this.isChannelUser);
        dest.writeInt(this.verifyType);
        dest.writeParcelable(this.gtVerify, flags);
        dest.writeString(this.safeCenterUrl);
        dest.writeLong(this.netgame_id);
        // drogueMenus is written here, after netgame_id, not near its declaration; the constructor
        // reads it at the same point.
        dest.writeTypedList(this.drogueMenus);
        dest.writeInt(this.channelVip);
        dest.writeString(this.forbidType);
        dest.writeLong(this.forbidCode);
        dest.writeLong(this.forbidDeadline);
        dest.writeString(this.forbidButtonText);
        dest.writeString(this.forbidButtonUrl);
        dest.writeString(this.forbidButtonText2);
        dest.writeString(this.forbidButtonUrl2);
        dest.writeInt(this.lastLoginType);
        dest.writeTypedList(this.subAccountList);
        dest.writeInt(this.todayPackageCount);
        dest.writeInt(this.todayVideoCount);
        dest.writeParcelable(this.realInfo, flags);
        dest.writeInt(this.validType);
        dest.writeString(this.validActionId);
        dest.writeString(this.validContent);
        dest.writeString(this.validExtend);
        // firstLoginGame and thirdBindInfo close the sequence; a new field appended after them
        // must also be read after thirdBindInfo in the constructor.
        dest.writeInt(this.firstLoginGame);
        dest.writeTypedList(this.thirdBindInfo);
    }

    /**
     * Protected so subclasses can chain to it; each read must use the same type as the matching
     * write, e.g. readLong for mid, or all later values come out misaligned.
     */
    protected UserTO(Parcel in) {
        // Consumes BaseTO's part of the Parcel before any field of this class is read.
        super(in);
        this.username = in.readString();
        this.phone = in.readString();
        this.ph = in.readString();
        this.securityPhone = in.readString();
        this.avatar = in.readString();
        this.mid = in.readLong();
        this.umid = in.readString();
        this.accessToken = in.readString();
        this.expireDuration = in.readLong();
        this.encryptedStr = in.readString();
        this.newEncryptedStr = in.readString();
        this.vip = in.readInt();
        this.grade = in.readInt();
        this.scoreCode = in.readInt();
        this.integral = in.readString();
        this.wealth = in.readString();
        // createTypedArrayList returns null for a list written as null, and otherwise a new
        // ArrayList filled through FloatMenuItemTO.CREATOR.
        this.menus = in.createTypedArrayList(FloatMenuItemTO.CREATOR);
        // Passes DrogueTO's class loader so readParcelable can resolve the class name stored by
        // writeParcelable.
        this.drogue = in.readParcelable(DrogueTO.class.getClassLoader());
        this.closeTest = in.readParcelable(CloseTestTO.class.getClassLoader());
        this.flowPath = in.readString();
        this.password = in.readString();
        this.gender = in.readString();
        this.nickname = in.readString();
        this.checkTokenUrl = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        this.isFast = in.readByte() != 0;
        this.lastLoginTime = in.readLong();
        this.pwdRemindLimit = in.readInt();
        this.securityRemindLimit = in.readInt();
        this.qqGroups = in.createTypedArrayList(QQGroup.CREATOR);
        this.isChannelUser = in.readInt();
        this.verifyType = in.readInt();
        this.gtVerify = in.readParcelable(GtVerifyTO.class.getClassLoader());
        this.safeCenterUrl = in.readString();
        this.netgame_id = in.readLong();
        this.drogueMenus = in.createTypedArrayList(DrogueMenuTo.CREATOR);
        this.channelVip = in.readInt();
        this.forbidType = in.readString();
        this.forbidCode = in.readLong();
        this.forbidDeadline = in.readLong();
        this.forbidButtonText = in.readString();
        this.forbidButtonUrl = in.readString();
        this.forbidButtonText2 = in.readString();
        this.forbidButtonUrl2 = in.readString();
        this.lastLoginType = in.readInt();
        this.subAccountList = in.createTypedArrayList(SubAccountTO.CREATOR);
        this.todayPackageCount = in.readInt();
        this.todayVideoCount = in.readInt();
        this.realInfo = in.readParcelable(RealInfoTo.class.getClassLoader());
        this.validType = in.readInt();
        this.validActionId = in.readString();
        this.validContent = in.readString();
        this.validExtend = in.readString();
        this.firstLoginGame = in.readInt();
        this.thirdBindInfo = in.createTypedArrayList(ThirdBindInfoTo.CREATOR);
    }

    /**
     * Returns 0, so the object reports no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this field by the exact name CREATOR; createFromParcel delegates to the
     * protected constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<UserTO> CREATOR = new Parcelable.Creator<UserTO>() {

        public UserTO createFromParcel(Parcel source) {
            return new UserTO(source);
        }

        public UserTO[] newArray(int size) {
            return new UserTO[size];
        }
    };

}
