/*
 * Describes one group for JSON mapping: name, owner uid, two extension strings, member count and
 * the time members were last updated. These sit on top of the gid and create/update times
 * inherited from MXBaseGroup. Each field has a SerializedName equal to its Java name and an Expose
 * mark, so Gson maps it both ways even when set to use only exposed fields. Setters store values
 * as given, with no checks.
 */
package com.sdk.mxsdk.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;
import com.sdk.mxsdk.bean.base.MXBaseGroup;

public class MXGroupInfo extends MXBaseGroup{

    /**
     * 群名
     */
    @SerializedName(value = "name")
    @Expose
    private String name;

    /**
     * 创建者
     */
    @SerializedName(value = "ownerUid")
    @Expose
    private String ownerUid;

    /**
     * Both ext and appExt are opaque strings here; this class neither parses nor validates them.
     */
    @SerializedName(value = "ext")
    @Expose
    private String ext;

    @SerializedName(value = "appExt")
    @Expose
    private String appExt;
    /**
     * 当前成员个数
     */
    @SerializedName(value = "memberCount")
    @Expose
    private int memberCount;
    /**
     * 成员更新服务器时间
     */
    @SerializedName(value = "memberUpdateTime")
    @Expose
    private long memberUpdateTime;

    public String getAppExt() {
        return appExt;
    }

    public String getExt() {
        return ext;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public long getMemberUpdateTime() {
        return memberUpdateTime;
    }

    public String getName() {
        return name;
    }

    public String getOwnerUid() {
        return ownerUid;
    }

    public void setAppExt(String appExt) {
        this.appExt = appExt;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberUpdateTime(long memberUpdateTime) {
        this.memberUpdateTime = memberUpdateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    /**
     * Also prints the inherited gid, createTime and updateTime, which are public fields of
     * MXBaseGroup read directly.
     */
    @Override
    public String toString() {
        return "MXGroupInfo{" +
                "name='" + name + '\'' +
                ", ownerUid='" + ownerUid + '\'' +
                ", ext='" + ext + '\'' +
                ", appExt='" + appExt + '\'' +
                ", memberCount=" + memberCount +
                ", memberUpdateTime=" + memberUpdateTime +
                ", gid='" + gid + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
