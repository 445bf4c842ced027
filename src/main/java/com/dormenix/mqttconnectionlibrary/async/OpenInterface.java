/*
 * Single-method callback that takes a message as a string.
 */
package com.dormenix.mqttconnectionlibrary.async;

public interface OpenInterface {
    void getMessageToDevice(String message);
}
