package com.brimemex.wlwz;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brimemex.wlwz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ZS_Release";
  public static final int VERSION_CODE = 2360;
  public static final String VERSION_NAME = "1.33.360";
}
