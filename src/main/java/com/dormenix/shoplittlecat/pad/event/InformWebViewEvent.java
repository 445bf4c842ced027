/*
 * Gson fills it from the page's informWebView data, and it has no setters afterwards.
 */
package com.dormenix.shoplittlecat.pad.event;

/**
 * 通知指定页面：name 为目标页面的 pageName
 */
public class InformWebViewEvent {
    private String name;
    private String data;

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
