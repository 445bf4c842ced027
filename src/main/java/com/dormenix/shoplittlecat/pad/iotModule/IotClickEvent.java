/*
 * Signals that messages should be shown. IotPush's notification receiver posts it with true; the
 * no-argument constructor leaves it false.
 */
package com.dormenix.shoplittlecat.pad.iotModule;

/**
 * 消息点击：notification 为 true 时来自推送通知，否则来自打开消息中心
 */
public class IotClickEvent {
    private boolean notification;

    public IotClickEvent() {
    }

    public IotClickEvent(boolean notification) {
        this.notification = notification;
    }

    public boolean isNotification() {
        return notification;
    }
}
