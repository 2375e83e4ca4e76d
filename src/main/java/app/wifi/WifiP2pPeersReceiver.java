/*
 * Receives Wi-Fi Direct broadcasts for a sending screen and forwards them to the activity it was
 * built with; it acts only for FileSendActivity and ContactSendActivity and returns for any other
 * context. A state change tells the activity whether Wi-Fi Direct is on. A peer change asks the
 * manager for the peer list. A connection change asks for connection info and, when the link is
 * down, also cancels any pending connect. Device-changed broadcasts are accepted and ignored.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.meltaza.filesharing.activity.ContactSendActivity;
import com.meltaza.filesharing.activity.FileSendActivity;

public class WifiP2pPeersReceiver extends BroadcastReceiver {

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    /**
     * Each branch tests this field with instanceof to decide which activity's methods are called.
     */
    private Context context;

    public WifiP2pPeersReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, Context context) {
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
            // A missing state extra reads as -1, which is not ENABLED, so it is reported as Wi-Fi
            // off.
            if (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                if (this.context instanceof FileSendActivity)
                    ((FileSendActivity) this.context).setWifiEnabled(true);
                else if (this.context instanceof ContactSendActivity)
                    ((ContactSendActivity) this.context).setWifiEnabled(true);
                else
                    return;

            } else {
                if (this.context instanceof FileSendActivity)
                    ((FileSendActivity) this.context).setWifiEnabled(false);
                else if (this.context instanceof ContactSendActivity)
                    ((ContactSendActivity) this.context).setWifiEnabled(false);
                else
                    return;

            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // The peer list is requested with the context cast to the send activity as listener,
            // so each send activity must implement the peer-list listener interface.
            if (this.context instanceof FileSendActivity)
                this.manager.requestPeers(channel, (FileSendActivity) context);
            else if (this.context instanceof ContactSendActivity)
                this.manager.requestPeers(channel, (ContactSendActivity) context);
            else
                return;
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // Connection info is requested only for the two send activities; the cast to
            // ConnectionInfoListener relies on them implementing it.
            if (networkInfo.isConnected()) {
                if ((this.context instanceof FileSendActivity) || (this.context instanceof ContactSendActivity)) {
                    this.manager.requestConnectionInfo(this.channel, (WifiP2pManager.ConnectionInfoListener) context);
                }
                else {
                    return;
                }
            } else {
                if ((this.context instanceof FileSendActivity) || (this.context instanceof ContactSendActivity)) {
                    this.manager.requestConnectionInfo(channel, (WifiP2pManager.ConnectionInfoListener) context);
                }
                // Runs for every context type once the link is down, and drops any connect attempt
                // still in progress.
                manager.cancelConnect(channel, null);
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

        }
    }
}
