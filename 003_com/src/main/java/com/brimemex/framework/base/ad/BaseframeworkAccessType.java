package com.brimemex.framework.base.ad;

/** Where the game is published; decides how the device id is obtained. */
public enum BaseframeworkAccessType {
    MAIN_LAND,
    OVERSEA
}
