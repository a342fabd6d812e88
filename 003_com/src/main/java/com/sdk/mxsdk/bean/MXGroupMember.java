/*
 * Models one member of a group for JSON mapping: a numeric id, the member's uid and an int role.
 * The inherited gid and timestamps tie the record to its group. Role is a bare int, and this class
 * does not define its values.
 */
package com.sdk.mxsdk.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;
import com.sdk.mxsdk.bean.base.MXBaseGroup;

public class MXGroupMember extends MXBaseGroup {

    @SerializedName(value = "id")
    @Expose
    private long  id;
    @SerializedName(value = "uid")
    @Expose
    private String uid;
    /**
     * No range check; whatever int the JSON or the caller supplies is kept.
     */
    @SerializedName(value = "role")
    @Expose
    private int role;

    public long getId() {
        return id;
    }

    public int getRole() {
        return role;
    }

    public String getUid() {
        return uid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "MXGroupMember{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", role=" + role +
                ", gid='" + gid + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
