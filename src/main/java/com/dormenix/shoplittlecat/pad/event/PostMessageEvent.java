/*
 * Carries a data string passed between pages, set and read through accessors.
 */
package com.dormenix.shoplittlecat.pad.event;

/**
 * 页面间通讯
 */
public class PostMessageEvent {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
