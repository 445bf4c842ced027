/*
 * Builds Packet heads for notify, request and response messages, drawing ids from one shared
 * counter that starts at a random point. The "New" variants also stamp version 1.
 */
package com.dormenix.mqttconnectionlibrary.protocol;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 消息包工具类
 */
public class PacketUtils {

    private SecureRandom secureRandom = new SecureRandom();
    /** 基于原子变量的请求序号,递增机制 ,用以生成消息ID，范围为 0~9223372036854775807 */
    private AtomicLong atomicLong = new AtomicLong(Math.abs(secureRandom.nextLong() / 10)); // secureRandom.nextLong() 有可能是负数


    /**
     * 通知，注册
     * @param code
     * @return
     */
    public Packet.Head buildNotifytHead(int code){
        return new Packet.Head(getNextId(), code, Packet.Head.Type.NOTIFY);
    }

    public Packet.Head buildNewNotifytHead(int code){
        return new Packet.Head(getNextId(), code, Packet.Head.Type.NOTIFY, Packet.Head.VERSION);
    }
    /**
     * 请求
     * @param code
     * @return
     */
    public Packet.Head buildRequestHead(int code) {
        return new Packet.Head(getNextId(), code, Packet.Head.Type.REQUEST);
    }

    public Packet.Head buildNewRequestHead(int code) {
        return new Packet.Head(getNextId(), code, Packet.Head.Type.REQUEST, Packet.Head.VERSION);
    }

    /**
     * 响应
     * @param code
     * @return
     */
    public Packet.Head buildResponseHead(int code) {
        return new Packet.Head(code, Packet.Head.Type.RESPONSE_OK);
    }


    private long getNextId() {
        long requestId = atomicLong.incrementAndGet();
        // When the counter reaches Long.MAX_VALUE or wraps negative, it is reseeded at a fresh
        // random start; compareAndSet does this only if no other thread has moved the counter
        // meanwhile. The seed is divided by 10 before Math.abs, so it lies between 0 and about
        // 922337203685477580, and Math.abs never sees Long.MIN_VALUE.
        if (requestId < 0 || requestId == Long.MAX_VALUE) {
            atomicLong.compareAndSet(requestId, Math.abs(secureRandom.nextLong() / 10));
        }

        return requestId;
    }

}
