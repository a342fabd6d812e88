package com.brimemex.onesdk.onesdkcore.param;

import java.util.HashMap;

/**
 * A channel's view of an order: the common fields and the channel's extra parameters, each taken
 * from the init* methods a channel implements.
 */
public abstract class BaseOrderParams {

    public abstract String initOrderNum();

    public abstract int initPrice();

    public abstract int initServerId();

    public abstract String initProductId();

    public abstract String initProductName();

    public abstract String initExtraGame();

    protected abstract HashMap<String, String> initExtraParams(HashMap<String, String> params);

    public String getOrderNum() {
        return initOrderNum();
    }

    public int getPrice() {
        return initPrice();
    }

    public int getServerId() {
        return initServerId();
    }

    public String getProductId() {
        return initProductId();
    }

    public String getProductName() {
        return initProductName();
    }

    public String getExtraGame() {
        return initExtraGame();
    }

    public HashMap<String, String> getExtraParams() {
        return initExtraParams(new HashMap<String, String>());
    }
}
