/*
 * Two-way message bridge between native code and the page script. Native calls go through
 * callHandler, which adds a "native_cb_N" id when a reply is wanted, and are evaluated as
 * JavaScript. Until the first page finishes loading they wait in startupMessage, which
 * loadBridgeJs then flushes. Page calls enter through JsInterface on a WebView thread and are
 * posted to the main thread. There they are routed by name to a registered BridgeHandler, and the
 * answer goes back as a responseId message.
 */
package com.dormenix.shoplittlecat.pad.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView carrying calls both ways. The page calls window.NativeBridge (callNative, response);
 * native calls reach window.WebViewJavascriptBridge._handleMessageFromNative.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    public static final String BRIDGE_NAME = "NativeBridge";
    private static final String BRIDGE_JS = "WebViewJavascriptBridge.js";

    /**
     * Keyed by callbackId. An entry is removed when the page answers it, so each callback runs at
     * most once.
     */
    private Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler;
    /**
     * Messages sent before the first page has loaded wait here; null once the bridge is in place.
     */
    private List<String> startupMessage = new ArrayList<>();
    /**
     * Pre-incremented, so the first id is "native_cb_1". It is never reset, so ids stay distinct
     * across page loads.
     */
    private long uniqueId = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), BRIDGE_NAME);
        // The client calls loadBridgeJs each time a page finishes loading.
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * 发送给页面默认处理方法
     */
    public void send(String data, CallBackFunction responseCallback) {
        // The message has no handlerName key, so the page side chooses the handler.
        callHandler(null, data, responseCallback);
    }

    /**
     * 调用页面注册的处理方法，页面的回复交给 responseCallback
     */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        // Example: a first call callHandler("x", "d", cb) builds
        // {"handlerName":"x","data":"d","callbackId":"native_cb_1"} and stores cb under that id.
        // With a null callback, no id is created.
        JSONObject message = new JSONObject();
        try {
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            message.put("data", data);
            if (responseCallback != null) {
                String callbackId = "native_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is sent even if building the JSON failed part way, carrying whatever keys
        // were already put.
        dispatchMessage(message.toString());
    }

    private void dispatchMessage(String message) {
        if (startupMessage != null) {
            startupMessage.add(message);
        } else {
            // The JSON text is spliced in as the call's argument literal, so the page receives an
            // object rather than a string.
            evaluateJavascript("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
        }
    }

    void loadBridgeJs() {
        try {
            InputStream in = getContext().getAssets().open(BRIDGE_JS);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            in.close();
            // The script is read as UTF-8 and evaluated after every page load, so each newly
            // loaded page gets the bridge script again.
            evaluateJavascript("javascript:" + new String(bytes, "UTF-8"), null);
        } catch (IOException e) {
            Log.e(TAG, "loadBridgeJs: " + e.getMessage());
        }
        // Only the first page load flushes the queue. startupMessage is set to null before the
        // replay so that dispatchMessage sends each message instead of adding it back to the list
        // being iterated.
        if (startupMessage != null) {
            List<String> messages = startupMessage;
            startupMessage = null;
            for (String message : messages) {
                dispatchMessage(message);
            }
        }
    }

    private void handleMessage(String handlerName, String data, final String callbackId) {
        // A null or empty name selects defaultHandler. An unknown name is logged and dropped, and
        // the page gets no reply.
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler : messageHandlers.get(handlerName);
        if (handler == null) {
            Log.d(TAG, "no handler for " + handlerName);
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                // Without a callbackId the page asked for no reply, so the result is discarded.
                // Otherwise the result goes back as {"responseId":id,"responseData":data}.
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", responseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dispatchMessage(response.toString());
            }
        });
    }

    /**
     * What the page's script calls; the WebView calls it off the main thread, so each call is
     * posted there.
     */
    public class JsInterface {

        @JavascriptInterface
        public void callNative(final String handlerName, final String data, final String callbackId) {
            // JavaScript interface methods run on a WebView background thread. Posting to the main
            // thread keeps handler calls and the callback maps on that thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(handlerName, data, callbackId);
                }
            });
        }

        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Calling remove consumes the callback, so an unknown or repeated id finds
                    // null and is ignored.
                    CallBackFunction function = responseCallbacks.remove(callbackId);
                    if (function != null) {
                        function.onCallBack(data);
                    }
                }
            });
        }
    }
}
