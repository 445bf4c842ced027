/*
 * Keeps one process-wide MQTT client that connects to a broker, subscribes to one topic, publishes
 * JSON packets to another and passes incoming packets to the registered state and message
 * callbacks. Callers run init first to build the options and client, then connect. A successful
 * connect triggers subscribeTopic, and a successful subscribe publishes the ONLINE request.
 * Automatic reconnect is off, so a lost connection or failed connect posts a delayed retry to the
 * handler, which reconnects while the network flag is set and disConnect has not set isDisconnect.
 * BACK_GROUND packets are parsed on an AsyncTask worker and reported on the main thread, while
 * other codes go straight to IMqttState.commonMessage.
 */
package com.dormenix.mqttconnectionlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.mqttconnectionlibrary.analysis.JsonAnalysis;
import com.dormenix.mqttconnectionlibrary.async.IMqttMessageArrive;
import com.dormenix.mqttconnectionlibrary.async.IMqttOperation;
import com.dormenix.mqttconnectionlibrary.async.IMqttState;
import com.dormenix.mqttconnectionlibrary.entity.Constants;
import com.dormenix.mqttconnectionlibrary.entity.ResMsg;
import com.dormenix.mqttconnectionlibrary.protocol.Packet;
import com.dormenix.mqttconnectionlibrary.protocol.PacketUtils;
import com.dormenix.mqttconnectionlibrary.request.TransmissionToIot;
import com.dormenix.mqttconnectionlibrary.utils.SecurityUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 与IOT连接，发送消息，获取消息
 */
public class MqttConnection implements IMqttOperation {
    /**
     * Message codes for the retry handler. handleMessage treats FAIL, LOST and CHANGE alike and
     * does not act on MQTT_SUBSCRIBE_FAIL.
     */
    public final static int MQTT_CONNECT_FAIL = 0x001;
    public final static int MQTT_CONNECT_LOST = 0x002;
    public final static int MQTT_SUBSCRIBE_FAIL = 0x00b;
    public final static int MQTT_CONNECT_CHANGE = 0x003;
    /*** 连接超时时间 **/
    private static final int CONNECT_TIMEOUT = 10;
    /*** 心跳间隔时间 **/
    private static final int KEEP_ALIVE_INTERVAL = 30;

    private static final String CLIENT_ID = Build.SERIAL ;

    /**
     * Retry delay in milliseconds for sendEmptyMessageDelayed, so a lost or failed connection is
     * retried after 10 seconds.
     */
    private static final int MESSAGE_DELAY_TIME = 10 * 1000;
    /**
     * Single instance returned by getInstance and shared with ConnectDeviceAndIot and
     * SendMsgToIot.
     */
    private static MqttConnection mqttConnection;
    private IMqttMessageArrive mqttMessageArrive;
    private String USERNAME;
    private String PASSWORD;
    private String SEND_TOPIC;
    private String ARRIVED_TOPIC;
    private String TAG = "MqttConnection";
    private MqttAndroidClient mqttAndroidClient;
    private MqttConnectOptions mqttConnectOptions;
    private IMqttState iMqttState;
    /**
     * Set by disConnect so that connectionLost and connect failures schedule no retries. connect()
     * and a successful subscribe set it back to false.
     */
    private boolean isDisconnect = false;
    private PacketUtils packetUtils;

    /**
     * Creates the instance lazily and checks again inside the class lock, so two threads racing
     * here do not both construct one.
     */
    public static MqttConnection getInstance() {
        if (mqttConnection == null) {
            synchronized (MqttConnection.class) {
                if (mqttConnection == null) {
                    mqttConnection = new MqttConnection();
                }
            }
        }

        return mqttConnection;
    }

    /**
     * Stores the credentials and topics and builds fresh options and a new client. It neither
     * connects nor registers the MqttCallback, since mqttConnect does both. The username is also
     * the client id passed to MqttAndroidClient.
     */
    public void initMqtt(Context context, String brokerUrl, String userName, String password, String SEND_TOPIC, String ARRIVED_TOPIC) {
        this.USERNAME = userName;
        mqttConnectOptions = new MqttConnectOptions();
        /*** 设置超时时间，单位：秒 ***/
        mqttConnectOptions.setConnectionTimeout(CONNECT_TIMEOUT);
        // Paho's own reconnect is off, so recovery goes through the handler retry. With a clean
        // session the subscription has to be made again, which subscribeTopic does after every
        // successful connect.
        mqttConnectOptions.setAutomaticReconnect(false);
        mqttConnectOptions.setCleanSession(true);
        /*** 心跳包发送间隔，单位：秒 **/
        mqttConnectOptions.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
        /*** 用户名 **/
        mqttConnectOptions.setUserName(USERNAME);
        //连接密码编码
        SecurityUtil securityUtil = new SecurityUtil();
        this.PASSWORD = password;
        this.SEND_TOPIC = SEND_TOPIC;
        this.ARRIVED_TOPIC = ARRIVED_TOPIC;
        Log.d(TAG, "SEND_TOPIC : " + this.SEND_TOPIC + "ARRIVED_TOPIC : " + this.ARRIVED_TOPIC);
        // The broker receives the SecurityUtil encoding of the password, not the raw value passed
        // in.
        mqttConnectOptions.setPassword(securityUtil.encode(PASSWORD).toCharArray());
        /*** mqtt通信框架服务地址 **/
        mqttAndroidClient = new MqttAndroidClient(context, brokerUrl, USERNAME);

    }

    /**
     * 回调
     */
    private void mqttStateCallback() {
        if (mqttAndroidClient == null) {
            try {
                throw new Exception("MqttAndroidClient is null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Replaces any earlier callback on the current client. mqttConnect calls this on every
        // attempt, so a client rebuilt by reConnectMqtt gets it too.
        mqttAndroidClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                //连接中断
                if (iMqttState != null) {
                    iMqttState.connectionLost(cause);
                }
                // Unless the user disconnected, any pending LOST retry is removed before a new one
                // is posted, so repeated losses keep at most one queued.
                if (!isDisconnect) {
                    handler.removeMessages(MQTT_CONNECT_LOST);
                    handler.sendEmptyMessageDelayed(MQTT_CONNECT_LOST, MESSAGE_DELAY_TIME);
                }
                Log.d(TAG, "connectionLost");
            }

            @Override
            public void messageArrived(String topic, final MqttMessage message) throws Exception {
                //成功接收到消息
                final String msg = message.toString();
                Log.d(TAG, "messageArrived: " + msg);
                // Payloads are expected to be JSON objects whose head holds an integer code. The
                // body is read here but used only by the ONLINE branch.
                JSONObject jsonObject = JSONObject.parseObject(msg);
                JSONObject headJsonObject = jsonObject.getJSONObject("head");
                JSONObject json_res = jsonObject.getJSONObject("body");
                final Integer code = headJsonObject.getInteger("code");
                Log.d(TAG, "code: " + code);
                // ONLINE replies, which answer the request sent after subscribing, are only
                // logged. BACK_GROUND goes to an AsyncTask, and every other code is passed raw to
                // commonMessage.
                switch (code) {
                    case Packet.Head.CmdCode.ONLINE:
                        boolean success = json_res.getBoolean("success");
                        if (success) {
                            Log.d(TAG, "connect IOT success");
                        }
                        break;
                    case Packet.Head.CmdCode.BACK_GROUND:
                        Log.d(TAG, "BACK_GROUND: " + msg);
                        final ResMsg resMsgStr = new ResMsg();
                        // doInBackground runs on a worker thread and onPostExecute on the main
                        // thread. The obj field carries the result between them, and the returned
                        // 0 or 1 picks which callback onPostExecute calls.
                        new AsyncTask<Void, Void, Integer>() {
                            private Object obj;

                            @Override
                            protected Integer doInBackground(Void... params) {
                                Log.d(TAG, "doInBackground: params  " + msg);
                                int reqId = JsonAnalysis.parseRequestId(msg);
                                switch (reqId) {
                                    case JsonAnalysis.SEND_RESPONSE_MESSAGE:
                                        JSONObject jsonObject = JSONObject.parseObject(msg);
                                        JSONObject body_res = jsonObject.getJSONObject("body");
                                        JSONObject data_res = body_res.getJSONObject("data");
                                        // A missing data object or an empty resMsg array leaves
                                        // msgText and msgCode as empty strings rather than null,
                                        // and only the first resMsg entry is read.
                                        JSONArray resMsg = data_res == null ? null : data_res.getJSONArray("resMsg");
                                        String msgText = "";
                                        String msgCode = "";
                                        if (resMsg != null && resMsg.size() > 0) {
                                            msgText = resMsg.getJSONObject(0).getString("msgText");
                                            msgCode = resMsg.getJSONObject(0).getString("msgCode");
                                            Log.d(TAG, "doInBackground: msgCode = " + msgCode + " msgText = " + msgText);
                                        }
                                        resMsgStr.setMsgText(msgText);
                                        resMsgStr.setMsgCode(msgCode);
                                        Log.d(TAG, "doInBackground: SEND_RESPONSE_MESSAGE ");
                                        if (mqttMessageArrive != null) {
                                            Class entityClass = mqttMessageArrive.getClass();
                                            if (entityClass == null) {
                                                obj = new NullPointerException();
                                                return 1;
                                            }
                                            // The entity type comes from the callback class's
                                            // first implemented interface. The callback must
                                            // therefore be a class, such as an anonymous new
                                            // IMqttMessageArrive<Foo>(){}, whose first interface
                                            // has a concrete type argument, or the
                                            // ParameterizedType or Class cast fails.
                                            Type t = entityClass.getGenericInterfaces()[0];
                                            entityClass = (Class) (((ParameterizedType) t).getActualTypeArguments()[0]);
                                            Log.d(TAG, "entityClass: " + entityClass);
                                            try {
                                                obj = JsonAnalysis.jsonParse(msg, entityClass);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // The exception itself is stored in obj so that
                                                // onPostExecute reports it through onFailure.
                                                obj = e;
                                            }
                                        }
                                        // Returns 1 even with no message callback registered.
                                        // onPostExecute then finds obj null and, with no callback,
                                        // does nothing.
                                        return 1;
                                    case JsonAnalysis.COMMON_MESSAGE:
                                        obj = msg;
                                        // Common and unknown request kinds pass the raw JSON text
                                        // to commonMessage together with the head code.
                                        return 0;
                                    default:
                                        obj = msg;
                                        return 0;
                                }
                            }

                            @Override
                            protected void onPostExecute(Integer integer) {
                                super.onPostExecute(integer);
                                switch (integer) {
                                    case 0:
                                        if (iMqttState != null) {
                                            iMqttState.commonMessage(code, obj == null ? "" : obj.toString());
                                        }
                                        break;
                                    case 1:
                                        // obj stays null when no message callback was set during
                                        // doInBackground. If one has been set since, it receives a
                                        // NullPointerException through onFailure.
                                        if (obj == null) {
                                            if (mqttMessageArrive != null) {
                                                Log.d(TAG, "onPostExecute:" + "NullPointerException ");
                                                mqttMessageArrive.onFailure(new NullPointerException());
                                            }
                                            return;
                                        }
                                        // A parse failure kept in obj takes the failure path.
                                        if (obj instanceof Exception) {
                                            if (mqttMessageArrive != null) {
                                                Log.d(TAG, "onPostExecute: " + "Exception");
                                                mqttMessageArrive.onFailure((Exception) obj);
                                            }
                                        } else {
                                            // On success the callback gets the first resMsg code
                                            // and text together with the parsed entity.
                                            if (mqttMessageArrive != null) {
                                                Log.d(TAG, "onPostExecute: " + "onResponse : " + "MsgCode = " + resMsgStr.getMsgCode() + " MsgText = " + resMsgStr.getMsgText() + " obj = " + obj);
                                                mqttMessageArrive.onResponse(resMsgStr, obj);
                                            }
                                        }
                                        break;

                                }
                            }
                        }.execute();
                        break;
                    default:
                        Log.d(TAG, "messageArrived: " + "default");
                        if (iMqttState != null) {
                            iMqttState.commonMessage(code, msg);
                        }
                        break;
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                if (iMqttState != null) {
                    iMqttState.deliveryComplete(token);
                }
            }
        });
    }

    /**
     * Reports the given exception to the message callback's onFailure if a callback is set.
     */
    public void messageTimeout(Exception e, String id) {
        if (mqttMessageArrive != null) {
            mqttMessageArrive.onFailure(e);
        }
    }

    /**
     * Retry handler built with the no-argument constructor, so it runs on the looper of the thread
     * that first creates the singleton. For any of the three connection codes it calls mqttConnect
     * only when the client is not connected and Constants.isNetWorkEnable is true. A retry that
     * arrives while the network flag is off is dropped, not queued again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MQTT_CONNECT_FAIL:
                case MQTT_CONNECT_LOST:
                case MQTT_CONNECT_CHANGE:
                    if (!MqttConnection.this.isConnected() && Constants.isNetWorkEnable) {
                        Log.d(TAG, "handleMessage: mqttConnect " + MqttConnection.this.mqttAndroidClient.isConnected() + " isNetWorkEnable : " + Constants.isNetWorkEnable);
                        MqttConnection.this.mqttConnect();
                    }
                    break;
            }
        }

    };

    /**
     * Publishes the payload bytes to SEND_TOPIC with default MqttMessage settings. When not
     * connected the message is only logged and lost, with nothing queued.
     */
    public void publish(String payload, Long id) {
        MqttMessage message = new MqttMessage(payload.getBytes());
        try {
            Log.d(TAG, "message : " + message);
            if (MqttConnection.this.isConnected()) {
                mqttAndroidClient.publish(SEND_TOPIC, message);
            } else {
                Log.e(TAG, "iot 未连接，发送消息不成功 ： " + message);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅topic
     */
    protected void subscribeTopic() {
        try {
            // QoS 0 subscription to ARRIVED_TOPIC. On failure only the state callback is told and
            // no retry is posted.
            mqttAndroidClient.subscribe(ARRIVED_TOPIC, 0, null, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken arg0) {
                    if (iMqttState != null) {
                        iMqttState.subscribeSuccess(arg0);
                    }
                    // connect and a successful subscribe clear the flag disConnect sets. The
                    // head-only ONLINE request is then published.
                    isDisconnect = false;
                    Packet<String> packet = new Packet<String>();
                    Packet.Head head = new PacketUtils().buildNewRequestHead(Packet.Head.CmdCode.ONLINE);
                    packet.setHead(head);
                    MqttConnection.this.publish(packet.toString(), packet.getHead().getId());
                    Log.d(TAG, "connectIOT--" + packet.toString());
                }

                @Override
                public void onFailure(IMqttToken arg0, Throwable arg1) {
                    if (iMqttState != null) {
                        iMqttState.subscribeFail(arg0, arg1);
                    }
                    Log.d(TAG, "subscribeTopic---onFailure");
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
            Log.d(TAG, "MqttException e" + e.getMessage());
        }
    }

    /**
     * 连接
     */
    public void mqttConnect() {
        //判断是否已经链接，如果没有才去链接操作
        if (mqttAndroidClient != null && !mqttAndroidClient.isConnected()) {
            //连接
            try {
                String serverURI = mqttAndroidClient.getServerURI();
                Log.d(TAG, "mqttConnect serverURI :  " + serverURI);
                // The connect is asynchronous. Success reports connectSuccess and starts the
                // subscribe. Failure reports connectFail and, unless disconnected on purpose,
                // schedules one FAIL retry after MESSAGE_DELAY_TIME.
                mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken arg0) {
                        if (iMqttState != null) {
                            iMqttState.connectSuccess(arg0);
                        }
                        subscribeTopic();
                        Log.d(TAG, "onSuccess: do subscribeTopic");
                        Log.d(TAG, "mqttConnect---onSuccess--");
                    }

                    @Override
                    public void onFailure(IMqttToken arg0, Throwable arg1) {
                        if (iMqttState != null) {
                            iMqttState.connectFail(arg0, arg1);
                        }
                        if (!isDisconnect) {
                            handler.removeMessages(MQTT_CONNECT_FAIL);
                            handler.sendEmptyMessageDelayed(MQTT_CONNECT_FAIL, MESSAGE_DELAY_TIME);
                        }
                        Log.d(TAG, "mqttConnect---onFailure--" + arg1.getMessage());
                    }
                });
            } catch (MqttException e) {
                Log.d(TAG, "mqttConnect---MqttException--" + e.getMessage());

                e.printStackTrace();
            }
            // The MqttCallback is registered right after the connect is issued, on each attempt
            // that finds the client disconnected.
            mqttStateCallback();
        }
    }

    private void reConnectMqtt(Context context, String host, String port) {
        if (TextUtils.isEmpty(host)) {
            Log.d(TAG, "reConnectMqtt---address: " + "url is null");
            return;
        }
        String address = "tcp://" + host;
        if (!TextUtils.isEmpty(port)) {
            address = address + ":" + port;
        }

        if (mqttAndroidClient != null) {
            try {
                // A failed disconnect is ignored and the client is released and replaced anyway.
                // The options from initMqtt are reused.
                mqttAndroidClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            // Releases the old client's Android resources before its reference is replaced.
            mqttAndroidClient.unregisterResources();
            Log.d(TAG, "reConnectMqtt---address: " + address);
            mqttAndroidClient = new MqttAndroidClient(context, address, USERNAME);
            mqttConnect();
        }
    }

    @Override
    public <T> void setIMqttMessageCallback(IMqttMessageArrive<T> iMqttMessageArrive) {
        // Stored raw and used for BACK_GROUND replies. Its class also supplies the entity type
        // through reflection.
        this.mqttMessageArrive = iMqttMessageArrive;
    }

    @Override
    public void init(Context context, String BrokerUrl, String userName, String password, String SEND_TOPIC, String ARRIVED_TOPIC) {
        initMqtt(context, BrokerUrl, userName, password, SEND_TOPIC, ARRIVED_TOPIC);
    }

    @Override
    public void connect() {
        // Clearing the flag first lets failures of this attempt schedule retries again.
        isDisconnect = false;
        this.mqttConnect();
    }

    @Override
    public void sendMessage(String message) {

    }

    @Override
    public void sendAsyncMessage(Object body, int code, int code_res) {
        // Wraps the body in a packet with a new notify head for the given code and type. publish
        // drops it when offline.
        SendMsgToIot msgToIot = new SendMsgToIot();
        msgToIot.sendMsg(body, code, code_res);
    }

    @Override
    public void reConnect(Context context, String host, String port) {
        this.reConnectMqtt(context,host,port);
    }

    @Override
    public boolean isConnected() {
        if (mqttAndroidClient != null) {
            // Returns false when init has not run yet.
            return mqttAndroidClient.isConnected();
        } else {
            Log.e(TAG, "MqttAndroidClient is null");
            return false;
        }
    }

    @Override
    public void setIMqttCallback(IMqttState iMqttState) {
        this.iMqttState = iMqttState;
    }

    @Override
    public void transmissionMessageToIot(String type, Object message) {
        // Sends only while connected. The body is the TransmissionToIot built from type and
        // message, sent as a PUSH_TO_BACK notify with the transmission head type.
        if (isConnected()) {
            SendMsgToIot msgToIot = new SendMsgToIot();
            TransmissionToIot transmissionToIot = TransmissionToIot.create(type, message);
            msgToIot.sendMsg(transmissionToIot, Packet.Head.CmdCode.PUSH_TO_BACK, Constants.TRANSMISSION_HEADTYPE);
        } else {
            Log.d(TAG, "device offline");
        }
        Log.d(TAG, "transmissionMessageToIot---isConnected : " + isConnected() + "  type : " + type + "  data : " + message.toString());
    }

    @Override
    public void disConnect() {
        // Pending retries are removed and isDisconnect is set before anything else, so a
        // connectionLost caused by this disconnect schedules no reconnect.
        handler.removeMessages(MQTT_CONNECT_FAIL);
        handler.removeMessages(MQTT_CONNECT_LOST);
        handler.removeMessages(MQTT_CONNECT_CHANGE);
        isDisconnect = true;
        if (isConnected()) {
            packetUtils = new PacketUtils();
            Packet<String> connectionPacket = new Packet<String>();
            Packet.Head head = packetUtils.buildNewNotifytHead(Packet.Head.CmdCode.OFFLINE);
            connectionPacket.setHead(head);
            // The OFFLINE notify is published while the client is still connected, just before the
            // disconnect.
            this.publish(connectionPacket.toString(), connectionPacket.getHead().getId());
            try {
                mqttAndroidClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "disConnect--" + "connectionPacket : " + connectionPacket.toString());
        } else {
            Log.d(TAG, "device offline");

        }
    }
}
