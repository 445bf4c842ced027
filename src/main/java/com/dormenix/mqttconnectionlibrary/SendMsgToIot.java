/*
 * Wraps a body in a Packet, sets the head type and publishes the packet text through the
 * MqttConnection singleton, whose publish drops it when the client is offline. The three methods
 * differ in which PacketUtils builder makes the head: new notify, notify or request. sendNoBodyMsg
 * sends a head with no body.
 */
package com.dormenix.mqttconnectionlibrary;

import android.util.Log;

import com.dormenix.mqttconnectionlibrary.protocol.Packet;
import com.dormenix.mqttconnectionlibrary.protocol.PacketUtils;

public class SendMsgToIot<T> {
    /**
     * send message to iot
     */
    public  void sendMsg(T body,int code,int codeType){
        Packet<T> tPacket = new Packet<>();
        // A fresh PacketUtils builds the head on each call, and the head's id is passed on to
        // publish.
        Packet.Head head = new PacketUtils().buildNewNotifytHead(code);
        // The type is set after the head is built, so codeType overrides whatever type the builder
        // chose.
        head.setType(codeType);
        tPacket.setHead(head);
        tPacket.setBody(body);
        Log.i(SendMsgToIot.class.getSimpleName(), "sendMsg: " + tPacket.toString());
        MqttConnection.getInstance().publish(tPacket.toString(),tPacket.getHead().getId());
    }

    public  void sendSNMsg(T body,int code,int codeType,String sn){
        Packet<T> tPacket = new Packet<>();
        Packet.Head head = new PacketUtils().buildNotifytHead(code);
        head.setType(codeType);
        tPacket.setHead(head);
        tPacket.setBody(body);
        Log.i(SendMsgToIot.class.getSimpleName(), "sendMsg: " + tPacket.toString());
        MqttConnection.getInstance().publish(tPacket.toString(),tPacket.getHead().getId());
    }

    public  void sendNoBodyMsg(int code,int codeType,String sn){
        Packet<T> tPacket = new Packet<>();
        // Only the head is set, so the published packet text has no body.
        Packet.Head head = new PacketUtils().buildRequestHead(code);
        head.setType(codeType);
        tPacket.setHead(head);
        Log.i(SendMsgToIot.class.getSimpleName(), "sendMsg: " + tPacket.toString());
        MqttConnection.getInstance().publish(tPacket.toString(),tPacket.getHead().getId());
    }
}
