// Stand-in for the activity web SDK's role bean (com.tortatix.activity), written from 003's callers.
package com.tortatix.activity.models;

public final class GameUserInfo {
    public final String appId;
    public final String uid;
    public final String token;
    public final String serviceId;
    public final String roleId;
    public final String roleName;

    private GameUserInfo(Builder b) {
        appId = b.appId;
        uid = b.uid;
        token = b.token;
        serviceId = b.serviceId;
        roleId = b.roleId;
        roleName = b.roleName;
    }

    public static final class Builder {
        private String appId;
        private String uid;
        private String token;
        private String serviceId;
        private String roleId;
        private String roleName;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public GameUserInfo build() {
            return new GameUserInfo(this);
        }
    }
}
