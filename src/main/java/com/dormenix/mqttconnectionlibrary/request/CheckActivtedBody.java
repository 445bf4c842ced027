/*
 * Request body holding only a device serial number, copied from Constants.CLIENT_ID when an
 * instance is made; the private constructor leaves create() as the sole way to build one.
 */
package com.dormenix.mqttconnectionlibrary.request;

import com.dormenix.mqttconnectionlibrary.entity.Constants;

public class CheckActivtedBody {
    private String deviceSn = Constants.CLIENT_ID;

    private CheckActivtedBody() {
    }


    public String getDeviceSn() {
        return deviceSn;
    }

    @Override
    public String toString() {
        return "CheckActivtedBody{" +
                "deviceSn='" + deviceSn + '\'' +
                '}';
    }

    public static CheckActivtedBody create() {
        return new CheckActivtedBody();
    }
}
