/*
 * Wires a BridgeWebView's handler names to native code. The default handler and eight names, from
 * newWindow to checkUpdate, pass the page's data and reply callback straight to the caller's
 * JsBridgeCallBack. Three names are handled here. loginSuccess saves the login fields, starts the
 * IoT connection and posts the login event. informWebView and filtrateStatus turn the page's JSON
 * into EventBus events.
 */
package com.dormenix.shoplittlecat.pad.jsbridge;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.InformWebViewEvent;
import com.dormenix.shoplittlecat.pad.event.LoginSuccessEvent;
import com.dormenix.shoplittlecat.pad.event.StatusEvent;
import com.dormenix.shoplittlecat.pad.iotModule.IotPush;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册页面可调用的原生方法
 */
public class InitJsBridge {

    /**
     * Call this before pages call in, or their calls find no handler. Names are map keys, so
     * registering a name again replaces the earlier handler.
     */
    public static void init(BridgeWebView webView, final JsBridgeCallBack callBack) {
        //页面通讯
        webView.setDefaultHandler(new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.defaultHandler(data, function);
            }
        });
        webView.registerHandler("newWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.newWindowHandler(data, function);
            }
        });
        webView.registerHandler("closeWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.closeWindowHandler(data, function);
            }
        });
        webView.registerHandler("registerBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.registerBackHandler(data, function);
            }
        });
        webView.registerHandler("releaseBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.releaseBackHandler(data, function);
            }
        });
        webView.registerHandler("toast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.toastHandler(data, function);
            }
        });
        webView.registerHandler("registerPull", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.registerPullHandler(data, function);
            }
        });
        webView.registerHandler("releasePull", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.releasePullHandler(data, function);
            }
        });
        webView.registerHandler("checkUpdate", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                callBack.checkUpdateHandler(data, function);
            }
        });
        //登录成功：保存登录信息，连接推送
        webView.registerHandler("loginSuccess", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LoginSuccessEvent loginSuccessEvent = GsonUtils.fromJson(data, LoginSuccessEvent.class);
                // These preferences are written before iotConnect because iotConnect reads "mtk"
                // from them.
                SPStaticUtils.put("mtk", loginSuccessEvent.getMtk());
                SPStaticUtils.put("isManager", loginSuccessEvent.isManager());
                SPStaticUtils.put("isNormal", loginSuccessEvent.isNormal());
                // Both values are constants; with NEED_IOT_PUSH true and IOT_URL non-empty, every
                // login connects.
                if (Constants.NEED_IOT_PUSH && !StringUtils.isEmpty(Constants.IOT_URL)) {
                    IotPush.iotConnect();
                    // Records only that iotConnect was called, not that the broker accepted the
                    // connection.
                    SPStaticUtils.put("iotConnect", true);
                }
                // Posted last, so subscribers already find the saved login fields.
                EventBus.getDefault().post(loginSuccessEvent);
            }
        });
        //通知指定页面
        webView.registerHandler("informWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Subscribing pages pick events by name, their pageName, and read data. The
                // function callback is never called, so the page's reply callback for this call
                // never fires.
                EventBus.getDefault().post(GsonUtils.fromJson(data, InformWebViewEvent.class));
            }
        });
        //筛选状态变化
        webView.registerHandler("filtrateStatus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The data is parsed into a StatusEvent and posted with no reply, as informWebView
                // does.
                EventBus.getDefault().post(GsonUtils.fromJson(data, StatusEvent.class));
            }
        });
    }
}
