package com.dormenix.mqttconnectionlibrary.utils;

import android.util.Base64;

/**
 * 连接密码编码: the password handed to the broker is the Base64 text of its UTF-8 bytes.
 */
public class SecurityUtil {

    public String encode(String content) {
        // A null password is sent as an empty one.
        if (content == null) {
            return "";
        }
        return Base64.encodeToString(Utf8.encode(content), Base64.NO_WRAP);
    }
}
