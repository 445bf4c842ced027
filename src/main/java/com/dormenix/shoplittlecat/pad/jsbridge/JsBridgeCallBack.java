package com.dormenix.shoplittlecat.pad.jsbridge;

/**
 * The native handlers a page calls by name; InitJsBridge registers them on the BridgeWebView.
 */
public interface JsBridgeCallBack {

    //页面通讯
    void defaultHandler(String data, CallBackFunction function);

    //打开新网页
    void newWindowHandler(String data, CallBackFunction function);

    //关闭网页
    void closeWindowHandler(String data, CallBackFunction function);

    void registerBackHandler(String data, CallBackFunction function);

    void releaseBackHandler(String data, CallBackFunction function);

    void toastHandler(String data, CallBackFunction function);

    void registerPullHandler(String data, CallBackFunction function);

    void releasePullHandler(String data, CallBackFunction function);

    void checkUpdateHandler(String data, CallBackFunction function);
}
