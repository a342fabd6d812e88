/*
 * Stand-in for Baidu's conversion-reporting SDK (com.baidu.mobads.action, an outside reporting service the
 * host app may bundle; not served by a registry): only what promotion.BaiduEventLogger calls. It keeps the
 * actions it is given, in order, as "name {json}" in `actions`; nothing is sent anywhere.
 */
package com.baidu.mobads.action;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduAction {
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

    public static void logAction(String action, JSONObject params) {
        actions.add(action + " " + (params == null ? "{}" : params.toString()));
    }
}
