/*
 * Application hooks named after attachBaseContext and onCreate, which Android calls in that order.
 */
package com.dorrevik.plugin;

import android.app.Application;
import android.content.Context;

public interface IApplicationListener {
    void onAppAttachBaseContext(Application application, Context base);

    void onAppCreate(Application application);

}
