/*
 * Holds the pre-payment check for a minor's order. It adds the user id, token, the app's order
 * number, amount, server id and product id and name to the app id, channel id and time that every
 * request carries. The fields are only set here, never read back.
 */
package com.brimemex.onesdk.onesdkcore.bean;

/** The pre-payment check for minors: who pays what. */
public class NewApiRequestMinorOrderTips extends NewApiRequestCommon {
    private String userId;
    private String token;
    private String appOrder;
    private int amount;
    private int serverId;
    private String productId;
    private String productName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppOrder(String appOrder) {
        this.appOrder = appOrder;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
