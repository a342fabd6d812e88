/*
 * A Gson-mapped page of a group's members, together with the cursor and end flag that drive the
 * next request.
 */
package com.sdk.mxsdk.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;


/** One page of a group's members and the cursor of the next page. */
public class MXGroupMemberResult {
    @SerializedName("nextSeq")
    @Expose
    private long nextSeq;
    @SerializedName("finished")
    @Expose
    private boolean finished;
    /**
     * Gson leaves fields absent from the JSON at their defaults, so members can be null, nextSeq 0
     * and finished false.
     */
    @SerializedName("members")
    @Expose
    private java.util.List<MXGroupMember> members;

    public long getNextSeq() {
        return nextSeq;
    }

    public void setNextSeq(long nextSeq) {
        this.nextSeq = nextSeq;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public java.util.List<MXGroupMember> getMembers() {
        return members;
    }

    public void setMembers(java.util.List<MXGroupMember> members) {
        this.members = members;
    }
}
