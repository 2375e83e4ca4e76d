/*
 * Forwards Wi-Fi Direct broadcasts to FileReceiveActivity or ContactReceiveActivity, whichever
 * this receiver was built with. State changes tell that activity whether Wi-Fi Direct is on;
 * peer-list and device changes are ignored. Connection changes ask the manager for connection info
 * with the activity as listener. When the link is down the request is still made, and any pending
 * connect is cancelled.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.meltaza.filesharing.activity.ContactReceiveActivity;
import com.meltaza.filesharing.activity.FileReceiveActivity;

public class WifiP2pStateReceiver extends BroadcastReceiver {

    /**
     * The manager and channel come from the code that constructs this receiver, and every request
     * below goes through them.
     */
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private Context context;

    public WifiP2pStateReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, Context context) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Any state other than ENABLED, including the -1 default for a missing extra, is
            // reported as Wi-Fi off; other context types are left unchanged.
            if (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                if (this.context instanceof FileReceiveActivity){
                    ((FileReceiveActivity)this.context).setWifiEnabled(true);
                } else if (this.context instanceof ContactReceiveActivity){
                    ((ContactReceiveActivity)this.context).setWifiEnabled(true);
                }

            } else {
                if (this.context instanceof FileReceiveActivity){
                    ((FileReceiveActivity)this.context).setWifiEnabled(false);
                } else if (this.context instanceof ContactReceiveActivity){
                    ((ContactReceiveActivity)this.context).setWifiEnabled(false);
                }

            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // When connected, the activity gets the group details through its connection-info
            // callback.
            if (networkInfo.isConnected()) {
                if (this.context instanceof FileReceiveActivity)
                    this.manager.requestConnectionInfo(channel, (FileReceiveActivity) context);
                else if (this.context instanceof ContactReceiveActivity)
                    this.manager.requestConnectionInfo(channel, (ContactReceiveActivity) context);
                else
                    return;
            } else {
                if (this.context instanceof FileReceiveActivity)
                    this.manager.requestConnectionInfo(channel, (FileReceiveActivity) context);
                else if (this.context instanceof ContactReceiveActivity)
                    this.manager.requestConnectionInfo(channel, (ContactReceiveActivity) context);
                // This call sits outside the if chain, so it runs for any context type after a
                // disconnection.
                this.manager.cancelConnect(channel, null);
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

        }
    }
}
