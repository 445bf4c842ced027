/*
 * Turns system connectivity-change broadcasts into NetworkEvent posts on the default EventBus, so
 * subscribers learn of connection changes without registering receivers of their own. Only a
 * CONNECTIVITY_ACTION intent that carries a NetworkInfo extra produces an event. The event says
 * whether a usable connection exists and, when one does, whether it is Wi-Fi.
 */
package com.dormenix.shoplittlecat.pad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormenix.shoplittlecat.pad.event.NetworkEvent;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // If the broadcast has no NetworkInfo extra, nothing is posted at all, so subscribers
            // see no event for that change.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // A network must be both CONNECTED and available to count as connected. Any other
                // state, such as connecting or disconnected, goes to the not-connected branch.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        NetworkEvent networkEvent = new NetworkEvent();
                        networkEvent.setConnect(true);
                        networkEvent.setWifiConnect(true);
                        EventBus.getDefault().post(networkEvent);
                    } else {
                        NetworkEvent networkEvent = new NetworkEvent();
                        networkEvent.setConnect(true);
                        networkEvent.setWifiConnect(false);
                        EventBus.getDefault().post(networkEvent);
                    }
                } else {
                    // On disconnect only the connect flag is set, so setWifiConnect is never
                    // called on this event.
                    NetworkEvent networkEvent = new NetworkEvent();
                    networkEvent.setConnect(false);
                    EventBus.getDefault().post(networkEvent);
                }
            }
        }
    }
}
