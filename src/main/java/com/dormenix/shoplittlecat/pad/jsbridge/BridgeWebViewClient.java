package com.dormenix.shoplittlecat.pad.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Puts the page side of the bridge (assets/WebViewJavascriptBridge.js) into each page once it has
 * loaded, then hands on the messages queued before.
 */
public class BridgeWebViewClient extends WebViewClient {

    private BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.loadBridgeJs();
    }
}
