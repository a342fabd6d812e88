// Stand-in for the OPPO game centre SDK's user-info request (com.nearme.game.sdk.common.model.biz).
package com.nearme.game.sdk.common.model.biz;

public class ReqUserInfoParam {
    private final String ssoid;
    private final String token;

    public ReqUserInfoParam(String ssoid, String token) {
        this.ssoid = ssoid;
        this.token = token;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getToken() {
        return token;
    }
}
