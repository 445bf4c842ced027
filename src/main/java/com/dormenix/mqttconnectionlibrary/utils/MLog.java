/*
 * Wraps android.util.Log debug and info calls behind the DEBUG switch; while DEBUG is true, every
 * call is forwarded.
 */
package com.dormenix.mqttconnectionlibrary.utils;

import android.util.Log;

public class MLog {
    public static final boolean DEBUG = true;

    public static void d(String tag, String content) {
        if (DEBUG) Log.d(tag, content);
    }

    public static void i(String tag, String content) {
        if (DEBUG) Log.i(tag, content);
    }
}
