package com.cisco.android.pems;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cisco.android.pems";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 505512;
  public static final String VERSION_NAME = "5.5.1";
  // Fields from build type: release
  public static final boolean DEVELOP_BUILD = false;
  public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.cisco.android.pems";
  public static final String WS_URL = "https://www.partner-portal.example/services3.1";
  public static final String LOG_OUT_URL = "https://cloudsso.cisco.com/autho/logout.html";
  public static final String CISCO_BLOG_URL = "https://blogs.cisco.com";
}
