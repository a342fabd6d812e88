/*
 * Plain holder, not Parcelable and with no Gson annotations, that pairs an animation JSON string
 * and an int resFrom with two message lists; it defines three RES_FROM_* constants.
 */
package com.dorrevik.data.to;

import com.dorrevik.data.to.msgv2.MsgContentTO;

import java.util.ArrayList;
import java.util.List;

public class LottieAnimTO {

    public static final int RES_FROM_ASSETS = 0;
    public static final int RES_FROM_JSONOBJECT = 1;
    public static final int RES_FROM_SDCARD = 2;

    public int resFrom;
    public String animJson;
    @Deprecated
    public List<CenterMessageTO> msgList = new ArrayList<CenterMessageTO>();
    /**
     * Starts as an empty list, so it is non-null unless reassigned.
     */
    public List<MsgContentTO> msgContentList = new ArrayList<MsgContentTO>();
}
