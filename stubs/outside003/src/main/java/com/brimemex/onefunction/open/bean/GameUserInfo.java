// Stand-in for the OneFunction SDK's role bean (com.brimemex.onefunction), written from 003's callers.
package com.brimemex.onefunction.open.bean;

public final class GameUserInfo {
    private final String uid;
    private final String token;
    private final int serverId;
    private final String roleId;
    private final String lv;
    private final String vip;

    private GameUserInfo(Builder b) {
        uid = b.uid;
        token = b.token;
        serverId = b.serverId;
        roleId = b.roleId;
        lv = b.lv;
        vip = b.vip;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        return "GameUserInfo{uid=" + uid + ", serverId=" + serverId + ", roleId=" + roleId + ", lv=" + lv + ", vip=" + vip + "}";
    }

    public static final class Builder {
        private String uid;
        private String token;
        private int serverId;
        private String roleId;
        private String lv;
        private String vip;

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setServerId(int serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder setLv(String lv) {
            this.lv = lv;
            return this;
        }

        public Builder setVip(String vip) {
            this.vip = vip;
            return this;
        }

        public GameUserInfo build() {
            return new GameUserInfo(this);
        }
    }
}
