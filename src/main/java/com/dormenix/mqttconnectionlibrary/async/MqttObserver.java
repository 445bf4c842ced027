/*
 * Observer for MQTT connect and subscribe results, with int error types on failure, and for
 * arriving Paho messages through notifyEvent.
 */
package com.dormenix.mqttconnectionlibrary.async;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttObserver {
    void connectSuccess();

    void connectFail(int errorType);

    void subscribeSuccess(IMqttToken iMqttToken);

    void subscribeFail(int errorType, IMqttToken iMqttToken);

    void notifyEvent(MqttMessage message);
}
