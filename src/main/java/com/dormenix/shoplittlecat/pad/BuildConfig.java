package com.dormenix.shoplittlecat.pad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dormenix.shoplittlecat.pad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "released";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.5.0";
  public static final String MI_APP_ID = "YOUR_MI_APP_ID";
  public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
}
