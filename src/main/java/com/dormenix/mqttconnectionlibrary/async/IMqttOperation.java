package com.dormenix.mqttconnectionlibrary.async;

import android.content.Context;

/**
 * 该类的功能
 * 1. mqtt处理逻辑中的的回调 ；
 * 2. 对外提供方法
 * 3. 代理封装方法
 */
public interface IMqttOperation {

    /**
     * Connection settings are supplied here. connect() acts separately, and reConnect takes its
     * own host and port.
     */
    void init(Context context, String brokerUrl,
              String userName, String password,
              String sendTopic, String arrivedTopic);

    void disConnect();

    boolean isConnected();

    void setIMqttCallback(IMqttState imqtt);

    void connect();

    <T> void setIMqttMessageCallback(IMqttMessageArrive<T> imqttArrive);

    void reConnect(final Context context, final String host, final String port);

    void sendMessage(String content);

    void transmissionMessageToIot(String type,Object data);

    void sendAsyncMessage(Object body, int code, int codeType);
}
