/*
 * Typed result callback: onResponse gets the ResMsg and a typed response, and onFailure gets an
 * exception.
 */
package com.dormenix.mqttconnectionlibrary.async;

import com.dormenix.mqttconnectionlibrary.entity.ResMsg;

/**
 * 根据需求设置数据回调代理方法
 * 设置T类泛型，根据发送消息响应类型
 * */
public interface IMqttMessageArrive<T> {

    void onResponse(ResMsg resMsg, T response);
    void onFailure(Exception e);

}
