/*
 * Turns Bluetooth broadcasts into one of four status strings. Adapter state changes give "on" or
 * "off", ACL link events give "connected" or "disconnected", and every other broadcast is ignored.
 * Each accepted status is stored in a static field and then posted on the default EventBus as a
 * BlueStatusEvent, so code can read the latest value or react to changes.
 */
package com.dormenix.shoplittlecat.pad.blueModule;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙状态广播：保存最新状态并通知页面
 */
public class BlueStateReceiver extends BroadcastReceiver {
    private static final String TAG = "BlueStateReceiver";
    public static final String STATUS_ON = "on";
    public static final String STATUS_OFF = "off";
    public static final String STATUS_CONNECTED = "connected";
    public static final String STATUS_DISCONNECTED = "disconnected";

    /**
     * Shared across the process, and "disconnected" until the first accepted broadcast arrives.
     */
    private static String blueStatus = STATUS_DISCONNECTED;

    public static String getBlueStatus() {
        return blueStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String status;
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields ERROR. That value and the turning-on and turning-off states
            // reach the early return below, so they neither change blueStatus nor post an event.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                status = STATUS_ON;
            } else if (state == BluetoothAdapter.STATE_OFF) {
                status = STATUS_OFF;
            } else {
                return;
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            status = STATUS_CONNECTED;
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            status = STATUS_DISCONNECTED;
        } else {
            return;
        }
        Log.d(TAG, "onReceive: " + status);
        // The status is stored before it is posted, so a subscriber that calls getBlueStatus while
        // handling the event already sees the new value.
        blueStatus = status;
        EventBus.getDefault().post(new BlueStatusEvent(status));
    }
}
