/*
 * Stand-in for Tencent's GDT action-reporting SDK (an outside reporting service, not rebuilt): it keeps
 * the actions it is given, in order, as "name {json}" in `actions`; nothing is sent anywhere.
 */
package com.qq.gdt.action;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    public static final List<String> actions = new ArrayList<>();
    static String userUniqueId;

    public static void setUserUniqueId(String id) {
        userUniqueId = id;
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        actions.add(action + " " + (params == null ? "{}" : params.toString()));
    }
}
