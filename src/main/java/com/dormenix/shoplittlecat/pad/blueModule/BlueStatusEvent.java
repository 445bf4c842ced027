/*
 * Carries one of BlueStateReceiver's status strings to EventBus subscribers; the string is fixed
 * at construction.
 */
package com.dormenix.shoplittlecat.pad.blueModule;

/**
 * 蓝牙状态变化
 */
public class BlueStatusEvent {
    private String status;

    public BlueStatusEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
