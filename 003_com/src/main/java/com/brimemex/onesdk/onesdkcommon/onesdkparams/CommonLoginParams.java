/*
 * Request body for the OneSDK server login after a channel login, adding the channel's user id,
 * token and login scheme version to the common request fields.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;

/** The OneSDK server login after a channel login: the channel's user id and token. */
public class CommonLoginParams extends NewApiRequestCommon {
    private String channelUid;
    private String channelToken;
    private String loginSchemeVersion;

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    /**
     * Write-only here: no getter is declared for this field.
     */
    public void setLoginSchemeVersion(String loginSchemeVersion) {
        this.loginSchemeVersion = loginSchemeVersion;
    }
}
