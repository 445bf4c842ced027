/*
 * Keeps the device's MQTT link to the broker at Constants.IOT_URL through ConnectDeviceAndIot. It
 * passes the GeneralUtils device id to initImqtt and also builds it into per-device up and down
 * topic names. Incoming cloud messages reach commonMessage. That method parses each message,
 * forwards its data to pages as a PushMessageEvent and, except for kickout, shows a notification.
 * Tapping the notification reaches NotificationClickReceiver, which either tells the running
 * MainActivity or starts it.
 */
package com.dormenix.shoplittlecat.pad.iotModule;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.dormenix.mqttconnectionlibrary.ConnectDeviceAndIot;
import com.dormenix.mqttconnectionlibrary.async.IMqttMessageArrive;
import com.dormenix.mqttconnectionlibrary.async.IMqttState;
import com.dormenix.mqttconnectionlibrary.entity.ResMsg;
import com.dormenix.shoplittlecat.pad.R;
import com.dormenix.shoplittlecat.pad.activity.MainActivity;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.utils.GeneralUtils;
import com.dormenix.shoplittlecat.pad.utils.NotificationUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;

/**
 * IOT推送：连接 Constants.IOT_URL，云端消息转给页面并发通知
 */
public class IotPush {
    private static final String TAG = "IotPush";

    /**
     * The device's own topics: it publishes on .../up and the cloud pushes on .../down.
     */
    public static String sendTopic() {
        // The id is recomputed from Build fields on every call but comes out the same on one
        // device, so both topics stay stable, e.g. "shoplittlecat/pad/<id>/up".
        return "shoplittlecat/pad/" + GeneralUtils.getUniquePsuedoID() + "/up";
    }

    public static String arrivedTopic() {
        return "shoplittlecat/pad/" + GeneralUtils.getUniquePsuedoID() + "/down";
    }

    public static void iotConnect() {
        // The callbacks are registered before initImqtt and connect, so they are in place when
        // connection events begin. The "mtk" preference read next is the token that the
        // loginSuccess bridge handler saves just before it calls this method.
        ConnectDeviceAndIot.setCallBack(iMqttState, iMqttMessageArrive);
        ConnectDeviceAndIot.initImqtt(Utils.getApp(), Constants.IOT_URL, GeneralUtils.getUniquePsuedoID(),
                SPStaticUtils.getString("mtk"), sendTopic(), arrivedTopic());
        ConnectDeviceAndIot.connect();
    }

    public static void disConnect() {
        ConnectDeviceAndIot.disconnect();
    }

    /**
     * Apart from commonMessage, every callback here only logs.
     */
    private static IMqttState iMqttState = new IMqttState() {
        @Override
        public void connectComplete(boolean reconect, String serverURI) {
            Log.d(TAG, "connectComplete: " + serverURI);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public void connectionLost(Throwable cause) {
            Log.d(TAG, "connectionLost");
        }

        @Override
        public void connectFail(IMqttToken asyncActionToken, Throwable exception) {
            Log.d(TAG, "connectFail: " + exception);
        }

        @Override
        public void connectSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG, "connectSuccess");
        }

        @Override
        public void subscribeSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG, "subscribeSuccess");
        }

        @Override
        public void subscribeFail(IMqttToken asyncActionToken, Throwable exception) {
            Log.d(TAG, "subscribeFail: " + exception);
        }

        @Override
        public void commonMessage(int operation, String response) {
            Log.d(TAG, "commonMessage: " + operation + " " + response);
            IotMessageEvent iotMessageEvent = GsonUtils.fromJson(response, IotMessageEvent.class);
            // A payload that yields no body or no data is dropped silently: nothing is posted and
            // no notification is shown.
            if (iotMessageEvent == null || iotMessageEvent.getBody() == null || iotMessageEvent.getBody().getData() == null) {
                return;
            }
            IotMessageEvent.MainBody.Data data = iotMessageEvent.getBody().getData();
            // Posted for every message that has data, kickout included, so pages receive the
            // kickout and handle it themselves.
            EventBus.getDefault().post(new PushMessageEvent(GsonUtils.toJson(data)));
            // 强制下线由页面弹窗处理，其余消息发通知
            if (data.getHeaders() != null && !StringUtils.equals("kickout", data.getHeaders().getBusCode())) {
                // Reached only when headers are present and busCode is not "kickout". For example,
                // "guestArriveNotice" notifies, while "kickout" or a message without headers does
                // not.
                Context context = Utils.getApp();
                Intent intent = new Intent(context, NotificationClickReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one
                // PendingIntent, and its intent has no extras, so every tap behaves alike.
                // FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The title is the app name and the text is the message content, or empty when
                // there is no body.
                new NotificationUtils(context, false).sendNotification(context.getString(R.string.app_name),
                        data.getBody() == null ? "" : data.getBody().getContent(), pendingIntent);
            }
        }
    };

    /**
     * onResponse and onFailure only log; nothing is forwarded to pages.
     */
    private static IMqttMessageArrive<Object> iMqttMessageArrive = new IMqttMessageArrive<Object>() {
        @Override
        public void onResponse(ResMsg resMsg, Object response) {
            Log.d(TAG, "onResponse: " + resMsg);
        }

        @Override
        public void onFailure(Exception e) {
            Log.d(TAG, "onFailure: " + e.getMessage());
        }
    };

    /**
     * 点击推送通知：应用已打开时通知页面，否则打开首页
     */
    public static class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If MainActivity is already in the back stack, pages get an IotClickEvent(true).
            // Otherwise MainActivity is started with the isNotificationTurn extra set to true.
            if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
                EventBus.getDefault().post(new IotClickEvent(true));
            } else {
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra("isNotificationTurn", true);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        }
    }
}
