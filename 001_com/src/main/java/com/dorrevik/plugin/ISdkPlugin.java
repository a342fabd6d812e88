/*
 * Root plugin contract: a single init call that receives a Context for setup.
 */
package com.dorrevik.plugin;

import android.content.Context;

public interface ISdkPlugin {
    void init(Context context);
}
