/*
 * A plain three-string bean with a getter and setter per field and no checks or defaults; every
 * field stays null until it is set.
 */
package com.tortatix.vipimsdk.core.beat;

/** What a heartbeat tells the agent: game, OS and type. */
public class BeatCommonInfo {
    private String gid;
    private String os;
    private String type;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
