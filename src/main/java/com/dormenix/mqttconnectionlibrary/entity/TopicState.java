/*
 * Holder for whether a topic subscription succeeded. The flag stays false unless the constructor
 * or setTopic sets it.
 */
package com.dormenix.mqttconnectionlibrary.entity;

/**
 * 订阅是否成功状态
 */
public class TopicState {



    public TopicState() {

    }

    public TopicState(boolean isTopic) {
        this.isTopic = isTopic;
    }

    private boolean isTopic;

    public boolean getTopic() {
        return isTopic;
    }

    public void setTopic(boolean topic) {
        isTopic = topic;
    }
}
