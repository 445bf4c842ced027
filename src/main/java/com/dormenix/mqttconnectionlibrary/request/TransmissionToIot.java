package com.dormenix.mqttconnectionlibrary.request;

/**
 * 透传消息体: the message type and its data, published as the body of a code 2 packet.
 * create() is the only way to get one.
 */
public class TransmissionToIot {
    private String type;
    private Object data;

    private TransmissionToIot(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TransmissionToIot{" +
                "type='" + type + '\'' +
                ", data=" + data +
                '}';
    }

    public static TransmissionToIot create(String type, Object data) {
        return new TransmissionToIot(type, data);
    }
}
