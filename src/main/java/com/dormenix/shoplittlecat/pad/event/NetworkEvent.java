/*
 * Carries network state: whether a connection is up and whether Wi-Fi is connected, each set
 * through its own setter.
 */
package com.dormenix.shoplittlecat.pad.event;

/**
 * 网络状态变化
 */
public class NetworkEvent {
    private boolean connect;
    private boolean wifiConnect;

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public void setWifiConnect(boolean wifiConnect) {
        this.wifiConnect = wifiConnect;
    }
}
