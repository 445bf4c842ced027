/*
 * Native handler that the bridge calls with the page's data and a reply callback.
 */
package com.dormenix.shoplittlecat.pad.jsbridge;

/**
 * 原生处理方法，页面通过名称调用
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
