/*
 * Plugin contract for logging one named event with optional string parameters.
 */
package com.dorrevik.plugin;

import android.app.Activity;

import java.util.Map;

public interface IEventLogger extends ISdkPlugin {

    void logEvent(Activity activity, String event, Map<String, String> param);
}
