package com.veltevio.h5;

import com.dorrevik.DorrevikApplication;

public class MainApplication extends DorrevikApplication {
	
	@Override
	public void onCreate() {
		// Parent setup must still run; this class adds no startup work.
		super.onCreate();
	}
}
