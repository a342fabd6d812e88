/*
 * Holds the fields shared by group records: the group id and the server times of creation and last
 * update, mapped to JSON by Gson under the same names. The fields are public, so subclasses such
 * as MXGroupInfo and MXGroupMember read them directly in their toString methods.
 */
package com.sdk.mxsdk.bean.base;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

public class MXBaseGroup {

    /**
     * 群ID
     */
    @SerializedName(value = "gid")
    @Expose
    public String gid;
    /**
     * 创建服务器时间
     */
    @SerializedName(value = "createTime")
    @Expose
    public long createTime;
    /**
     * 更新服务器时间
     */
    @SerializedName(value = "updateTime")
    @Expose
    public long updateTime;

    public long getCreateTime() {
        return createTime;
    }

    public String getGid() {
        return gid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
