package com.welnelio.esearch;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welnelio.esearch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taobao";
  public static final int VERSION_CODE = 2609;
  public static final String VERSION_NAME = "2.6.0.9";
}
