package com.brimemex.onesdk.onesdkcore.openonesdk;

import java.util.HashMap;
import java.util.Map;

/** Named arguments (and optional positional objects) for a channel function called by name. */
public class OneSDKParam extends HashMap<String, Object> {
    private Object[] mObjects;

    public OneSDKParam() {
    }

    public OneSDKParam(Map<String, Object> map) {
        super(map);
    }

    public Object[] getmObjects() {
        return mObjects;
    }

    public void setmObjects(Object[] objects) {
        this.mObjects = objects;
    }
}
