/*
 * Static entry point that forwards connection, callback and send calls to the MqttConnection
 * singleton through the IMqttOperation interface. initImqtt or setCallBack creates that reference
 * on first use. Until then every other method logs a hint and does nothing, and isConnected
 * returns false. The expected order is initImqtt, then an optional setCallBack, then connect, then
 * sends and disconnect.
 */
package com.dormenix.mqttconnectionlibrary;

import android.content.Context;
import android.util.Log;

import com.dormenix.mqttconnectionlibrary.async.IMqttMessageArrive;
import com.dormenix.mqttconnectionlibrary.async.IMqttOperation;
import com.dormenix.mqttconnectionlibrary.async.IMqttState;

public class ConnectDeviceAndIot {

    private static final String TAG = "ConnectDeviceAndIot";
    /**
     * Shared by all static methods and null until initImqtt or setCallBack runs.
     */
    private static IMqttOperation iMqttOperation;
    /**
     * Latest callbacks given to setCallBack, kept here and also handed to the operation object.
     */
    private static IMqttState iMqttState;
    private static IMqttMessageArrive iMqttMessageArrive;

    /**
     * init Mqtt
     */
    public static void initImqtt(Context context, String brokerUrl, String userName, String password, String SEND_TOPIC, String ARRIVED_TOPIC) {
        if (iMqttOperation == null) {
            iMqttOperation = MqttConnection.getInstance();
        }
        // Calling this again rebuilds the options and the client from the new arguments.
        iMqttOperation.init(context, brokerUrl, userName, password, SEND_TOPIC, ARRIVED_TOPIC);
        Log.d(TAG, "init Mqtt");
    }

    /**
     * to connect IOT
     */
    public static void connect() {
        if (iMqttOperation != null) {
            iMqttOperation.connect();
        } else {
            Log.i(TAG, "Please init first");
        }
    }

    /**
     * reconnect mqtt
     */
    public static void reConnect(Context context , String host , String port) {
        if (iMqttOperation != null) {
            iMqttOperation.reConnect(context,host,port);
        } else {
            Log.i(TAG, "Please init first");
        }
    }


    /**
     * set Abnormal callback
     *
     * @param iMqttState          Abnormal callback
     * @param iMqttMessageArrive  received message callback
     */
    public static void setCallBack(IMqttState iMqttState, IMqttMessageArrive iMqttMessageArrive) {
        ConnectDeviceAndIot.iMqttState = iMqttState;
        ConnectDeviceAndIot.iMqttMessageArrive = iMqttMessageArrive;
        // setCallBack may run before init and creates the singleton so the callbacks are in place.
        // A connect made before initImqtt still finds no client and does nothing.
        if (iMqttOperation == null)
            iMqttOperation = MqttConnection.getInstance();
        iMqttOperation.setIMqttCallback(ConnectDeviceAndIot.iMqttState);
        iMqttOperation.setIMqttMessageCallback(ConnectDeviceAndIot.iMqttMessageArrive);
    }

    /**
     * transmission Message To Iot
     * @param type Message Type
     * @param data Message Body
     */
    public static void transmissionMessageToIot(String type, Object data) {
        if (iMqttOperation != null) {
            // MqttConnection drops the message when offline, but the log below still runs.
            iMqttOperation.transmissionMessageToIot(type,data);
            Log.d(TAG, "type : " + type +"data :"+data);
        } else {
            Log.i(TAG, "Please init first");
        }
    }

    /**
     * disconnect IOT
     */
    public static void disconnect(){
        if (iMqttOperation != null) {
            iMqttOperation.disConnect();
            Log.d(TAG, "device disconnect");
        } else {
            Log.i(TAG, "Please init first");
        }
    }

    /**
     * the state of mqtt connection
     */
    public static boolean isConnected() {
        if (iMqttOperation != null) {
            return iMqttOperation.isConnected();
        } else {
            return false;
        }
    }

}
