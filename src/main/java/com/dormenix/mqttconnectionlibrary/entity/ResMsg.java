/*
 * Holds the code and text of one cloud response message. toString prints both values in quotes,
 * and IotPush's onResponse log line shows that text.
 */
package com.dormenix.mqttconnectionlibrary.entity;

/**
 * 云平台响应消息，取自 body.data.resMsg 的第一项
 */
public class ResMsg {
    private String msgCode;
    private String msgText;

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    @Override
    public String toString() {
        return "ResMsg{" +
                "msgCode='" + msgCode + '\'' +
                ", msgText='" + msgText + '\'' +
                '}';
    }
}
