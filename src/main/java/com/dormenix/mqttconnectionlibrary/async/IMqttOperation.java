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
     * own user and password.
     */
    void init(Context context, String serverUri,
              String clientId, String username,
              String password, String myTopic);

    void disConnect();

    boolean isConnected();

    void setIMqttCallback(IMqttState imqtt);

    void connect();

    <T> void setIMqttMessageCallback(IMqttMessageArrive<T> imqttArrive);

    void reConnect(final Context context, final String user, final String password);

    void sendMessage(String content);

    void transmissionMessageToIot(String clientId,Object data);

    void sendAsyncMessage(Object data, int operation, int sourceOperate);
}
