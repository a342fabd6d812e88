/*
 * Group queries: fetch group info by a list of ids or joined groups by role and sort type, and
 * page through members or online members with a nextSeq cursor and count. It also sets the group
 * event listener. Results come back only through callbacks.
 */
package com.sdk.mxsdk;

import com.sdk.mxsdk.bean.MXGroupInfo;
import com.sdk.mxsdk.bean.MXGroupMemberResult;

import java.util.List;

public interface MXGroupAPI extends IProguard{
    void getGroupList(List<String> groupIds, MXValueCallBack<List<MXGroupInfo>> valueCallBack);

    void getJoinedGroupList(int role , int sortType, MXValueCallBack<List<MXGroupInfo>> valueCallBack);

    void getGroupMemberList(String groupId, int sortType, long nextSeq, int count, MXValueCallBack<MXGroupMemberResult> valueCallBack);

    void getGroupMemberOnlineList(String groupId, long nextSeq, int count, MXValueCallBack<MXGroupMemberResult> valueCallBack);

    void setGroupEventListener(MXListener.MXGroupEventListener eventListener);
}
