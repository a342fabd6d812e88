/*
 * Application class whose only startup work is the plugin base class's own onCreate.
 */
package com.veltevio.h5;

import com.dorrevik.impl.PluginApplication;

public class MainApplication extends PluginApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
