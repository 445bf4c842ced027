package com.dormenix.shoplittlecat.pad.constant;

/**
 * Addresses of the web pages, the backend and the IoT broker. Here they point at this machine:
 * the backend stand-in (stubs/, port 8090) and mosquitto (port 1883).
 */
public class Constants {

    //网页地址
    public static final String HOST_URL = "http://127.0.0.1:8090/pad";
    //接口地址
    public static final String HTTP_URL = "http://127.0.0.1:8090/api";
    //在线更新地址
    public static final String VCP_UPDATE_URL = "http://127.0.0.1:8090/vcp";
    public static final String VCP_PROJECT_ID = "shoplittlecat-pad";

    //是否需要IOT推送
    public static final boolean NEED_IOT_PUSH = true;
    public static final String IOT_URL = "tcp://127.0.0.1:1883";

    //加载失败页面
    public static final String errorUrl = "file:///android_asset/error.html";
    //无网络页面
    public static final String noNetworkUrl = "file:///android_asset/no_network.html";
}
