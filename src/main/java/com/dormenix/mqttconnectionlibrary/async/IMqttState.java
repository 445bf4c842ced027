/*
 * Listener for MQTT client lifecycle events built on Paho tokens: connect success, failure and
 * completion, lost connection, delivery, subscribe outcome, and generic messages passed as an int
 * operation with raw text.
 */
package com.dormenix.mqttconnectionlibrary.async;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface IMqttState {

    void connectComplete(boolean reconect, String serverURI);

    void deliveryComplete(IMqttDeliveryToken token);

    void connectionLost(Throwable cause);

    void connectFail(IMqttToken asyncActionToken, Throwable exception);

    void connectSuccess(IMqttToken asyncActionToken);

    void subscribeSuccess(IMqttToken asyncActionToken);

    void subscribeFail(IMqttToken asyncActionToken, Throwable exception);

    void commonMessage(int operation, String response);

}
