package com.tortatix.vipimsdk.core.bean;

/** A message's ext: the game's own ext (external) and the role info for the agent (internal, Base64 JSON). */
public class ExtBean {
    private String external;
    private String internal;

    public String getExternal() {
        return external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public String getInternal() {
        return internal;
    }

    public void setInternal(String internal) {
        this.internal = internal;
    }
}
