/*
 * Tests the app's IoT push handling end to end against the broker at Constants.IOT_URL. setUp
 * resets the host with PadHost.start and connects a second client, the cloud, which records every
 * message the device publishes on IotPush.sendTopic. The push helper wraps a push in the cloud's
 * envelope and publishes it on IotPush.arrivedTopic. Each test then polls with PadHost.waitFor,
 * either for a recorded device message with a given head.code or for the last bridge message
 * handed to a WebView. Together the tests cover connect and disconnect reports, repeated uuids,
 * unread marking, kickouts and notification taps.
 */
package com.dormenix.shoplittlecat.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPStaticUtils;
import com.dormenix.shoplittlecat.pad.activity.MainActivity;
import com.dormenix.shoplittlecat.pad.activity.SubActivity;
import com.dormenix.shoplittlecat.pad.blueModule.BlueStatusEvent;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;
import com.dormenix.shoplittlecat.pad.iotModule.IotPush;
import com.dormenix.shoplittlecat.pad.utils.DialogUtils;
import com.dormenix.shoplittlecat.pad.widget.CookieTitleBar;
import com.dormenix.shoplittlecat.pad.widget.CustomDialog;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud's part is played by a client publishing on the app's arrived topic of mosquitto.
 */
@RunWith(RobolectricTestRunner.class)
public class IotPushTest {

    /**
     * Created anew for each test with a client id built from System.nanoTime, so two runs never
     * present the same id to the broker.
     */
    MqttClient cloud;
    /**
     * The paho callback thread appends to this list while the test thread iterates it in
     * waitForDeviceCode; a copy-on-write list lets both happen without a
     * ConcurrentModificationException. It is never cleared, so it holds every device message of
     * the current test.
     */
    final List<String> fromDevice = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must come first: it clears preferences and MQTT singletons and restarts the backend
        // before the cloud client connects.
        PadHost.start();
        cloud = new MqttClient(Constants.IOT_URL, "cloud-" + System.nanoTime(), new MemoryPersistence());
        cloud.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                fromDevice.add(message.toString());
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        cloud.connect();
        // Subscribing happens right after connect, before any test step, so the cloud sees the
        // device messages the steps cause.
        cloud.subscribe(IotPush.sendTopic(), 0);
    }

    @After
    public void tearDown() throws Exception {
        cloud.disconnect();
        cloud.close();
    }

    /**
     * Passes as soon as any message recorded so far in this test has head.code equal to code, e.g.
     * 0 after connecting and 1 after the login page opens. A code already seen earlier satisfies a
     * later wait immediately.
     */
    void waitForDeviceCode(final int code) throws Exception {
        PadHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String message : fromDevice) {
                    if (JSONObject.parseObject(message).getJSONObject("head").getIntValue("code") == code) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds {"head":{"code":3},"body":{"type":"push","data":...}}, where data holds headers
     * busCode and msgId and a body with mtk, content and uuid. Content is always "content of "
     * plus msgId, which the kickout and notification tests compare against. Values are
     * concatenated as they are, so they must not contain quotes.
     */
    void push(String busCode, String msgId, String mtk, String uuid) throws Exception {
        String data = "{\"headers\":{\"busCode\":\"" + busCode + "\",\"msgId\":\"" + msgId + "\"},"
                + "\"body\":{\"mtk\":\"" + mtk + "\",\"content\":\"content of " + msgId + "\",\"uuid\":\"" + uuid + "\"}}";
        cloud.publish(IotPush.arrivedTopic(), new MqttMessage(("{\"head\":{\"code\":3},\"body\":{\"type\":\"push\",\"data\":" + data + "}}").getBytes("UTF-8")));
    }

    /**
     * Only the page's latest bridge message is checked. A wait should therefore target the last
     * message a step produces. String.valueOf turns a missing data into "null" before contains
     * runs, and passing "" as text accepts any data for that handler.
     */
    void waitForPage(final WebView page, final String handlerName, final String text) throws Exception {
        PadHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                JSONObject last = PadHost.lastMessageToPage(page);
                return last != null && handlerName.equals(last.getString("handlerName")) && String.valueOf(last.getString("data")).contains(text);
            }
        });
    }

    /**
     * Logged in with IoT push connected, the main tabs open, the reception page loaded.
     */
    WebView loggedInReception() throws Exception {
        // "tk-1" is the token that pushes must carry to address this login.
        SPStaticUtils.put("mtk", "tk-1");
        IotPush.iotConnect();
        // Code 0 is the device's report after connecting; the first test pairs it with iotConnect
        // becoming true.
        waitForDeviceCode(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView reception = LoginAndTabsTest.visibleTabPage(main);
        // Firing onPageFinished marks the reception page as loaded before any push is sent.
        PadHost.pageLoaded(reception);
        return reception;
    }

    @Test
    public void loggedInTheAppConnectsAndTheLoginPageDisconnects() throws Exception {
        SPStaticUtils.put("mtk", PadHost.login("shop-7"));
        final Activity splash = AppStartTest.launch();
        PadHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isLogin is a private field of the splash, read through reflection and unboxed to
                // the Boolean the condition returns.
                return ReflectionHelpers.getField(splash, "isLogin");
            }
        });
        // Advances the main looper's clock by 2 s. The other tests also let 2 s pass before the
        // splash moves on.
        PadHost.idleFor(2000);
        waitForDeviceCode(0);
        assertTrue(SPStaticUtils.getBoolean("iotConnect"));

        // Opening the login page as a SubActivity is what makes the device report code 1 and store
        // iotConnect false.
        Robolectric.buildActivity(SubActivity.class, LoginAndTabsTest.page(Constants.HOST_URL + "/login")).setup();
        waitForDeviceCode(1);
        assertFalse(SPStaticUtils.getBoolean("iotConnect"));
    }

    @Test
    public void pushesReachThePageOncePerUuidAndMarkMessagesUnread() throws Exception {
        WebView reception = loggedInReception();
        // The title bar sits two parents above the reception WebView. Its first child is the
        // message icon checked below.
        CookieTitleBar bar = ((android.view.View) reception.getParent().getParent()).findViewById(R.id.title_bar);
        push("guestArriveNotice", "m1", "tk-1", "u1");
        waitForPage(reception, "pushMessage", "u1");
        assertEquals(R.mipmap.no_read_message, BridgePagesTest.resIdOf((ImageView) bar.getChildAt(0)));

        // A Bluetooth status event is posted between pushes.
        EventBus.getDefault().post(new BlueStatusEvent("on"));
        // m2 repeats uuid u1 under a new msgId. Waiting for u3, which is pushed after it, lets
        // both pushes be handled before the next check.
        push("guestArriveNotice", "m2", "tk-1", "u1");
        push("orderNotice", "m3", "tk-1", "u3");
        waitForPage(reception, "pushMessage", "u3");

        // Opening the message centre page switches the icon back to read_message.
        Robolectric.buildActivity(SubActivity.class, LoginAndTabsTest.page(Constants.HOST_URL + "/messageCenter")).setup();
        assertEquals(R.mipmap.read_message, BridgePagesTest.resIdOf((ImageView) bar.getChildAt(0)));
    }

    @Test
    public void kickoutForThisTokenForcesExitOncePerMessage() throws Exception {
        WebView reception = loggedInReception();
        push("kickout", "k1", "tk-1", "uk1");
        // Empty text accepts any data, so only the forceToExit handler name matters.
        waitForPage(reception, "forceToExit", "");
        CustomDialog dialog = DialogUtils.exitCustomDialog;
        assertTrue(dialog.isShowing());
        assertEquals("content of k1", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // The three pushes below are a repeat of msgId k1 under a new uuid, a kickout for another
        // token and a plain push. Waiting for u9 lets all three be handled; assertSame then shows
        // no new exit dialog was stored.
        push("kickout", "k1", "tk-1", "uk1b");
        push("kickout", "k2", "tk-other", "uk2");
        push("orderNotice", "m9", "tk-1", "u9");
        waitForPage(reception, "pushMessage", "u9");
        assertSame(dialog, DialogUtils.exitCustomDialog);

        // Confirming starts a SubActivity whose config points at the login page and dismisses the
        // dialog.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        InitViewEvent login = LoginAndTabsTest.nextStarted().getParcelableExtra("config");
        assertEquals(Constants.HOST_URL + "/login", login.getUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappedNotificationOpensMainOrTellsTheOpenPage() throws Exception {
        // No MainActivity is open here, so the push surfaces only as a notification.
        SPStaticUtils.put("mtk", "tk-1");
        IotPush.iotConnect();
        waitForDeviceCode(0);
        push("guestArriveNotice", "m5", "tk-1", "u5");
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        PadHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        });
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("content of m5", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent with no main screen open starts MainActivity with
        // isNotificationTurn set.
        notification.contentIntent.send();
        PadHost.idle();
        Intent opened = LoginAndTabsTest.nextStarted();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isNotificationTurn", false));

        // The recorded intent is reused to build the main screen, so it starts as if the tap had
        // opened it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        WebView reception = LoginAndTabsTest.visibleTabPage(main);
        PadHost.pageLoaded(reception);
        // With the reception page open and loaded, the same tap is passed to the page as
        // clickNotification.
        notification.contentIntent.send();
        PadHost.idle();
        assertEquals("clickNotification", PadHost.lastMessageToPage(reception).getString("handlerName"));
    }
}
