package com.obdaren.piggytravel.android.vietnam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obdaren.piggytravel.android.vietnam";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.23.1";
  public static final int VERSION_CODE = 8469;
}
