package com.tortatix.vipimsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortatix.vipimsdk";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.0";
}
