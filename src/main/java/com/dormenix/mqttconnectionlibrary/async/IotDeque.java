/*
 * Tracks request ids that are waiting for a cloud reply and times each one out. addQueue stores a
 * new id and posts a delayed message to a main-thread Handler, and removeQueue drops the id when
 * its reply arrives. When the delay ends, the handler checks whether the id is still queued; if it
 * is, the handler removes it and reports a timeout to MqttConnection.
 */
package com.dormenix.mqttconnectionlibrary.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dormenix.mqttconnectionlibrary.MqttConnection;

import java.util.ArrayDeque;
import java.util.Deque;

public class IotDeque {

    private static final String TAG = IotDeque.class.getSimpleName();

    private final Deque<String> deque = new ArrayDeque<>();

    public static IotDeque iotDeque;

    /**
     * Default wait in milliseconds: 30 * 1000 = 30000, so an unanswered request times out after 30
     * seconds.
     */
    public static final int COUNT_TIME = 30 * 1000;

    private static final int STOP_COUNT_TIME = 1;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STOP_COUNT_TIME) {
                if (msg.obj == null) {
                    return;
                }
                // removeQueue does not cancel the posted message, so this check is what turns the
                // timer of an answered request into a no-op.
                if (deque.contains(msg.obj)) {
                    Log.d(TAG, "handleMessage:超时 " + msg.obj);
                    removeQueue((String) msg.obj);
                    MqttConnection.getInstance().messageTimeout(new RuntimeException("Time out"), (String) msg.obj);
                }
            }
        }
    };

    public static IotDeque getInstance() {
        if (iotDeque == null) {
            synchronized (IotDeque.class) {
                if (iotDeque == null) {
                    iotDeque = new IotDeque();
                }
            }
        }
        return iotDeque;
    }

    public synchronized void addQueue(String requestId) {
        // A duplicate id is ignored and gets no second timer.
        if (!deque.contains(requestId)) {
            deque.add(requestId);
            Message msg = Message.obtain();
            msg.what = STOP_COUNT_TIME;
            msg.obj = requestId;
            mHandler.sendMessageDelayed(msg, COUNT_TIME);
            Log.d(TAG, "addQueue: " + requestId);
        }
    }

    /**
     * Works like addQueue(String), but the caller chooses the delay in milliseconds, which goes
     * straight to sendMessageDelayed.
     */
    public synchronized void addQueue(String requestId, int time) {
        if (!deque.contains(requestId)) {
            deque.add(requestId);
            Message msg = Message.obtain();
            msg.what = STOP_COUNT_TIME;
            msg.obj = requestId;
            mHandler.sendMessageDelayed(msg, time);
            Log.d(TAG, "addQueue: " + requestId);
        }
    }

    public synchronized void removeQueue(String requestId) {
        if (deque.contains(requestId)) {
            deque.remove(requestId);
            Log.d(TAG, "removeQueue: " + requestId);
        }
    }

    /*
       判断是否在队列中
   */
    public synchronized boolean containRequstId(String requestId) {
        // Null or empty ids are never reported as queued.
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        return deque.contains(requestId);
    }
}
