package com.dormenix.shoplittlecat.pad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.dormenix.backend.BackendStub;
import com.dormenix.mqttconnectionlibrary.ConnectDeviceAndIot;
import com.dormenix.mqttconnectionlibrary.MqttConnection;
import com.dormenix.shoplittlecat.pad.utils.DialogUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.dormenix.shoplittlecat.pad.jsbridge.BridgeWebView;

import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import rx.plugins.RxJavaHooks;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the OS, the backend and the page do around the app in these tests.
 */
public class PadHost {

    private static IBinder downloadBinder;

    /**
     * The backend stand-in, the storage permission, and paho's and FileDownloader's services bound
     * as the OS would.
     * utilcode, which the app's process start initialises, keeps its application across tests: it
     * gets this test's, with no preferences stored. The MQTT singletons, the broadcasts of an
     * earlier test's client, the event subscribers of its screens and its RxJava hooks are let go.
     */
    static BackendStub start() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        SPStaticUtils.clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(ConnectDeviceAndIot.class, "iMqttOperation", null);
        ReflectionHelpers.setStaticField(MqttConnection.class, "mqttConnection", null);
        RxJavaHooks.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MqttService service = Robolectric.setupService(MqttService.class);
        bind(MqttService.class, service.onBind(new Intent()));
        // FileDownloader's service and its client share this one process, so one service serves
        // every test: a second would take over the client's message flow.
        if (downloadBinder == null) {
            downloadBinder = Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent());
        }
        bind(FileDownloadService.SeparateProcessService.class, downloadBinder);
        DialogUtils.updateCustomDialog = null;
        BackendStub backend = BackendStub.start();
        backend.publish(null);
        backend.reportedStatuses().clear();
        return backend;
    }

    static void bind(Class<?> service, IBinder binder) {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, binder);
    }

    /**
     * The call the web login page makes; returns the issued token.
     */
    static String login(String account) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendStub.PORT + "/api/login").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(("{\"account\":\"" + account + "\"}").getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return JSONObject.parseObject(body).getJSONObject("resData").getString("mtk");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, 10 ms of its clock a step, until the condition holds, for up to 10 s of
     * real time.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idleFor(10);
            Thread.sleep(50);
        }
        idle();
        if (!condition.call()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /**
     * The WebView's part: the page has loaded.
     */
    static void pageLoaded(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        idle();
    }

    /**
     * The page's part: its script calls a native handler ("" for the default one).
     */
    static void pageCalls(WebView webView, String handlerName, String data, String callbackId) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(BridgeWebView.BRIDGE_NAME);
        bridge.getClass().getMethod("callNative", String.class, String.class, String.class).invoke(bridge, handlerName, data, callbackId);
        idle();
    }

    /**
     * The page's part: its script answers a native call.
     */
    static void pageAnswers(WebView webView, String callbackId, String data) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(BridgeWebView.BRIDGE_NAME);
        bridge.getClass().getMethod("response", String.class, String.class).invoke(bridge, callbackId, data);
        idle();
    }

    /**
     * The last message native code handed to the page's bridge script, or null.
     */
    static JSONObject lastMessageToPage(WebView webView) {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null || !js.contains("_handleMessageFromNative(")) {
            return null;
        }
        return JSONObject.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }
}
