package com.dormenix.mqttconnectionlibrary;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.dormenix.mqttconnectionlibrary";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "alpha";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean LOG_DEBUG = true;
    public static final String COMPANY = "CMCC";
}
