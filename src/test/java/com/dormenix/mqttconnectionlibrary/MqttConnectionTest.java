/*
 * Robolectric tests that drive ConnectDeviceAndIot, MqttConnection and SendMsgToIot against a live
 * local MQTT broker, with a second, plain paho client acting as the cloud side. Each test uses
 * fresh topics derived from a nanosecond-based user and clears the library's static singletons by
 * reflection. It records state callbacks, the packets the device publishes on sendTopic and the
 * answers given to the message callback, then polls these lists while pumping the main looper. The
 * checks cover connect and disconnect packets, the retry after a refused connection, each
 * publishing form's head, the routing of arrived messages, and the paths with no state callback
 * and with reconnect.
 */
package com.dormenix.mqttconnectionlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.mqttconnectionlibrary.async.IMqttMessageArrive;
import com.dormenix.mqttconnectionlibrary.async.IMqttState;
import com.dormenix.mqttconnectionlibrary.async.IotDeque;
import com.dormenix.mqttconnectionlibrary.entity.ResMsg;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library against the real broker (mosquitto on this machine, port 1883). The test does the
 * OS's part for paho's MqttService: it builds the service and registers its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttConnectionTest {

    /**
     * A broker must be listening at this address, or setUp fails at cloud.connect.
     */
    static final String BROKER = "tcp://127.0.0.1:1883";

    /**
     * The type the message callback parses resData into; toString returns its name.
     */
    public static class Answer {
        public String requestId;
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Copy-on-write lists, because paho and looper callbacks add to them while the test thread
     * reads them.
     */
    final List<String> states = new CopyOnWriteArrayList<>();
    /**
     * Payloads of every packet the cloud client receives on sendTopic, in arrival order.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Results from the message callback: a ResMsg followed by its Answer for each response, or the
     * exception on failure.
     */
    final List<Object> answers = new CopyOnWriteArrayList<>();
    String user;
    String sendTopic;
    String arrivedTopic;
    MqttClient cloud;

    /**
     * Records each callback as a string, so tests can assert both order and content;
     * connectComplete and deliveryComplete record nothing.
     */
    final IMqttState state = new IMqttState() {
        public void connectComplete(boolean reconect, String serverURI) {
        }

        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        public void connectionLost(Throwable cause) {
            states.add("lost");
        }

        public void connectFail(IMqttToken asyncActionToken, Throwable exception) {
            states.add("connectFail");
        }

        public void connectSuccess(IMqttToken asyncActionToken) {
            states.add("connectSuccess");
        }

        public void subscribeSuccess(IMqttToken asyncActionToken) {
            states.add("subscribeSuccess");
        }

        public void subscribeFail(IMqttToken asyncActionToken, Throwable exception) {
            states.add("subscribeFail");
        }

        public void commonMessage(int operation, String response) {
            states.add("common " + operation + " " + response);
        }
    };

    final IMqttMessageArrive<Answer> arrive = new IMqttMessageArrive<Answer>() {
        public void onResponse(ResMsg resMsg, Answer response) {
            answers.add(resMsg);
            answers.add(response);
        }

        public void onFailure(Exception e) {
            answers.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The library keeps its client in static fields; clearing them gives each test a fresh
        // client built with this test's broker and topics.
        clearStatic(ConnectDeviceAndIot.class, "iMqttOperation");
        clearStatic(MqttConnection.class, "mqttConnection");
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        // A unique user per run keeps the topics and client ids of separate tests and runs apart
        // on the shared broker.
        user = "pad" + System.nanoTime();
        sendTopic = "pad/send/" + user;
        arrivedTopic = "pad/arrived/" + user;
        // MemoryPersistence keeps the cloud client's in-flight state in memory rather than in
        // files.
        cloud = new MqttClient(BROKER, "cloud" + user, new MemoryPersistence());
        cloud.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                seen.add(message.toString());
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        cloud.connect();
        // A QoS 0 subscription to everything the device publishes.
        cloud.subscribe(sendTopic, 0);
    }

    @After
    public void tearDown() throws Exception {
        // paho's service forgets a client once it has disconnected, so only a live one is closed.
        if (!states.contains("lost")) {
            ConnectDeviceAndIot.disconnect();
        }
        cloud.disconnect();
        cloud.close();
    }

    /**
     * Sets a static field to null through reflection, even when the field is private.
     */
    static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times, 50ms apart, for about ten seconds in all. Each round idles the
        // main looper so posted callbacks run. The final check fails the test if the condition
        // never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.call());
    }

    static JSONObject head(String message) {
        // Every device packet is JSON with a head object holding code, type and version.
        return JSONObject.parseObject(message).getJSONObject("head");
    }

    void connect() throws Exception {
        ConnectDeviceAndIot.setCallBack(state, arrive);
        ConnectDeviceAndIot.initImqtt(RuntimeEnvironment.getApplication(), BROKER, user, "secret", sendTopic, arrivedTopic);
        ConnectDeviceAndIot.connect();
        // Connecting counts as done once the subscription succeeded and the device's first packet,
        // its connect request, has reached the cloud.
        waitForConnectRequest();
    }

    void waitForConnectRequest() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return states.contains("subscribeSuccess") && seen.size() == 1;
            }
        });
    }

    void connectToARefusingBroker() throws Exception {
        ConnectDeviceAndIot.setCallBack(state, arrive);
        // Port 1 on localhost is not expected to be listening, so the connection is refused and
        // connectFail arrives.
        ConnectDeviceAndIot.initImqtt(RuntimeEnvironment.getApplication(), "tcp://127.0.0.1:1", user, "secret", sendTopic, arrivedTopic);
        ConnectDeviceAndIot.connect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return states.contains("connectFail");
            }
        });
    }

    void cloudSays(String payload) throws Exception {
        // Publishes on the topic the device subscribed to, as the cloud side would.
        cloud.publish(arrivedTopic, new MqttMessage(payload.getBytes("UTF-8")));
    }

    @Test
    public void beforeInitCallsOnlyLog() {
        ConnectDeviceAndIot.connect();
        ConnectDeviceAndIot.transmissionMessageToIot("type", "data");
        ConnectDeviceAndIot.reConnect(RuntimeEnvironment.getApplication(), "127.0.0.1", "1883");
        ConnectDeviceAndIot.disconnect();
        assertFalse(ConnectDeviceAndIot.isConnected());
    }

    @Test
    public void connectSubscribesSendsRequestAndDisconnectNotifies() throws Exception {
        connect();
        // connectSuccess is recorded before subscribeSuccess.
        assertEquals("connectSuccess", states.get(0));
        // seen.get(0) is the connect request the library published after subscribing.
        JSONObject request = head(seen.get(0));
        assertEquals(0, request.getIntValue("code"));
        assertEquals(1, request.getIntValue("type"));
        assertEquals(1, request.getIntValue("version"));
        assertTrue(ConnectDeviceAndIot.isConnected());

        ConnectDeviceAndIot.disconnect();
        // Disconnecting sends one more packet and then reports the connection lost; the test waits
        // for both.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen.size() == 2 && states.contains("lost");
            }
        });
        assertEquals(1, head(seen.get(1)).getIntValue("code"));
        assertEquals(0, head(seen.get(1)).getIntValue("type"));
    }

    @Test
    public void refusedConnectionIsRetriedTenSecondsLater() throws Exception {
        connectToARefusingBroker();
        // Virtual time moves 9 seconds and the short real sleep gives any early retry time to
        // report, yet only the first connectFail is present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, states.size());
        // The tenth second runs the scheduled retry, which fails again against the same port.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return states.size() == 2;
            }
        });
        assertEquals("connectFail", states.get(1));
    }

    @Test
    public void publishesEachFormWithItsHead() throws Exception {
        connect();
        JSONObject data = new JSONObject();
        data.put("guest", "g1");
        ConnectDeviceAndIot.transmissionMessageToIot("guestArrive", data);
        // These forms are sent straight away; with the connect request they add up to the 6
        // packets awaited below.
        MqttConnection.getInstance().sendAsyncMessage("async", 5, 3);
        new SendMsgToIot<String>().sendMsg("msg", 6, 2);
        new SendMsgToIot<String>().sendSNMsg("sn", 7, 4, "SN1");
        new SendMsgToIot<String>().sendNoBodyMsg(8, 5, "SN1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen.size() == 6;
            }
        });
        // Index 0 holds the connect request, so the five forms sit at indexes 1 to 5 in send
        // order.
        JSONObject transmission = JSONObject.parseObject(seen.get(1));
        assertEquals(2, transmission.getJSONObject("head").getIntValue("code"));
        assertEquals(0, transmission.getJSONObject("head").getIntValue("type"));
        assertEquals("guestArrive", transmission.getJSONObject("body").getString("type"));
        assertEquals("g1", transmission.getJSONObject("body").getJSONObject("data").getString("guest"));
        // sendAsyncMessage and sendMsg carry version 1, the SN forms carry version 0, and
        // sendNoBodyMsg has a null body.
        assertEquals("{\"code\":5,\"type\":3,\"version\":1}|\"async\"", heads(seen.get(2)));
        assertEquals("{\"code\":6,\"type\":2,\"version\":1}|\"msg\"", heads(seen.get(3)));
        assertEquals("{\"code\":7,\"type\":4,\"version\":0}|\"sn\"", heads(seen.get(4)));
        assertEquals("{\"code\":8,\"type\":5,\"version\":0}|null", heads(seen.get(5)));

        ConnectDeviceAndIot.disconnect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen.size() == 7 && states.contains("lost");
            }
        });
        // After disconnecting, a transmission must publish nothing: the count stays at 7 after a
        // 300ms wait.
        ConnectDeviceAndIot.transmissionMessageToIot("guestArrive", data);
        Thread.sleep(300);
        assertEquals(7, seen.size());
    }

    /**
     * Flattens the head fields and the body into one comparable string, after asserting that the
     * head id is positive and then dropping it.
     */
    static String heads(String message) {
        JSONObject packet = JSONObject.parseObject(message);
        JSONObject head = packet.getJSONObject("head");
        assertTrue(head.getLongValue("id") > 0);
        return "{\"code\":" + head.get("code") + ",\"type\":" + head.get("type") + ",\"version\":" + head.get("version") + "}|"
                + JSONObject.toJSONString(packet.get("body"));
    }

    @Test
    public void arrivedMessagesReachTheirCallbacks() throws Exception {
        connect();
        // Registers the request id that the response below answers, so the library can match them.
        IotDeque.getInstance().addQueue("req-1");
        // Code 999 with type sendResponse is a reply: resData is parsed into an Answer and the
        // first resMsg entry into a ResMsg.
        cloudSays("{\"head\":{\"code\":999},\"body\":{\"type\":\"sendResponse\",\"data\":{\"resData\":{\"requestId\":\"req-1\",\"name\":\"n1\"},"
                + "\"resMsg\":[{\"msgCode\":\"0000\",\"msgText\":\"ok\"}]}}}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 2;
            }
        });
        assertEquals("0000", ((ResMsg) answers.get(0)).getMsgCode());
        assertEquals("ok", ((ResMsg) answers.get(0)).getMsgText());
        assertEquals("n1", ((Answer) answers.get(1)).name);
        // A delivered answer removes its request id from the queue.
        assertFalse(IotDeque.getInstance().containRequstId("req-1"));

        final String sync = "{\"head\":{\"code\":999},\"body\":{\"type\":\"syncData\"}}";
        final String other = "{\"head\":{\"code\":12},\"body\":{}}";
        cloudSays(sync);
        cloudSays(other);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Other code-999 types and other codes are passed to commonMessage with the raw
                // payload.
                return states.contains("common 999 " + sync) && states.contains("common 12 " + other);
            }
        });

        // With a 1000 argument, one second of virtual time is enough for the timeout to fire; the
        // callback then gets an exception and the id is dropped.
        IotDeque.getInstance().addQueue("req-2", 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Time out", ((Exception) answers.get(2)).getMessage());
        assertFalse(IotDeque.getInstance().containRequstId("req-2"));
    }

    @Test
    public void aResponseWithoutDataFailsAndOneNamingAnExceptionIsAnswered() throws Exception {
        connect();
        // A sendResponse with no data ends in onFailure with a NullPointerException. The second
        // reply still comes through as a ResMsg and an Answer, even though its name contains the
        // word Exception, so answers holds three entries.
        cloudSays("{\"head\":{\"code\":999},\"body\":{\"type\":\"sendResponse\"}}");
        cloudSays("{\"head\":{\"code\":999},\"body\":{\"type\":\"sendResponse\",\"data\":{\"resData\":{\"name\":\"Exception list\"}}}}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 3;
            }
        });
        assertTrue(answers.get(0) instanceof NullPointerException);
        assertEquals("Exception list", ((Answer) answers.get(2)).name);
    }

    @Test
    public void withoutAStateCallbackTheClientStillSubscribes() throws Exception {
        // A null state callback must not stop the subscription; the connect request still reaches
        // the cloud.
        ConnectDeviceAndIot.setCallBack(null, arrive);
        ConnectDeviceAndIot.initImqtt(RuntimeEnvironment.getApplication(), BROKER, user, "secret", sendTopic, arrivedTopic);
        ConnectDeviceAndIot.connect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen.size() == 1;
            }
        });
    }

    @Test
    public void reConnectUsesTheGivenBroker() throws Exception {
        connectToARefusingBroker();
        // An empty host is ignored, so no new state is recorded.
        ConnectDeviceAndIot.reConnect(RuntimeEnvironment.getApplication(), "", "1883");
        assertEquals(1, states.size());
        // With a valid host and port, the client connects to that broker and sends its connect
        // request.
        ConnectDeviceAndIot.reConnect(RuntimeEnvironment.getApplication(), "127.0.0.1", "1883");
        waitForConnectRequest();
        assertTrue(ConnectDeviceAndIot.isConnected());
    }
}
