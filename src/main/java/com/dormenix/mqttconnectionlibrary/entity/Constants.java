/*
 * Shared static settings: a mutable network-enabled flag that defaults to true, head type codes,
 * two string tags, and the client id.
 */
package com.dormenix.mqttconnectionlibrary.entity;

import android.os.Build;

public class Constants {

    public static  boolean isNetWorkEnable = true;

    public static final int TRANSMISSION_HEADTYPE = 0; //透传类型
    public static final int NOTIFY_OFFLIN_HEADTYPE = 1;
    public static final String MINI = "MINI";
    public static final String CMCC = "CMCC";
    public static final String CLIENT_ID = Build.SERIAL;

}
