package com.dorrevik.data.to;

/**
 * One row of the member centre grid: its kind (bind phone, WeChat, QQ, real name), the text and
 * icon shown, and whether that step is already done.
 */
public class MemberCenterItemTO {

    private int type;
    private String desc;
    private int drawableRes;
    private boolean complete;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
