/*
 * Carries pushed message data as a JSON string, which IotPush.commonMessage builds from
 * IotMessageEvent.MainBody.Data.
 */
package com.dormenix.shoplittlecat.pad.iotModule;

/**
 * 推送给页面的消息：IotMessageEvent.MainBody.Data 的 JSON
 */
public class PushMessageEvent {
    private String message;

    public PushMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
