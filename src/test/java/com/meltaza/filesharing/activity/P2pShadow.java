/*
 * Adds answers for the P2P calls the screens make on WifiP2pManager, plus static helpers that play
 * the radio. The helpers enable the feature, form or clear a group on an activity's channel,
 * deliver P2P broadcasts and poll for conditions. Tests use a fixed order: form a group on each
 * channel, broadcast the connected state so the screens read the connection info, wait for a
 * thread blocked in ServerSocket.accept, and then act. The shared state is the static peers list
 * and the per-channel connection and group info held by the base shadow.
 */
package com.meltaza.filesharing.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Robolectric's Wi-Fi P2P shadow plus the calls it leaves to the framework (discovery, peers,
 * cancel), and the radio's broadcasts, for both sides of a transfer on one loopback host.
 */
@Implements(WifiP2pManager.class)
public class P2pShadow extends ShadowWifiP2pManager {

    /**
     * Returned by every requestPeers call; tests add devices here before sending a peers-changed
     * broadcast.
     */
    static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, final WifiP2pManager.ActionListener listener) {
        // Success is posted to the main looper instead of being called inline, so it only runs
        // when a test idles the looper.
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    /**
     * Stopping discovery, cancelling a connect and deleting a group do nothing, and their
     * listeners are never called.
     */
    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
        // A new device list is built on each call, so the listener sees the peers as they are at
        // that moment.
        listener.onPeersAvailable(new WifiP2pDeviceList(peers));
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    protected void deletePersistentGroup(WifiP2pManager.Channel c, int netId, WifiP2pManager.ActionListener listener) {
    }

    static void enableWifiDirect() {
        FeatureInfo feature = new FeatureInfo();
        feature.name = "android.hardware.wifi.direct";
        shadowOf(context().getPackageManager()).addSystemAvailableFeature(feature);
    }

    static void broadcast(String action, int wifiState) {
        // Every state or peers broadcast carries EXTRA_WIFI_STATE; the peers-changed calls pass 0.
        broadcast(new Intent(action).putExtra(WifiP2pManager.EXTRA_WIFI_STATE, wifiState));
    }

    /**
     * Delivers as Android does to the P2P receivers the activities register: onReceive gets the
     * registering activity (which each receiver also holds), where Robolectric hands over the
     * application's context.
     */
    static void broadcast(Intent intent) {
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only receivers whose filter has the action and whose class name starts with
            // "app.wifi." get the intent; any other registered receiver is skipped.
            if (receiver.intentFilter.hasAction(intent.getAction())
                    && receiver.broadcastReceiver.getClass().getName().startsWith("app.wifi.")) {
                // Each matching receiver must have a field named "context", or ReflectionHelpers
                // throws.
                Context outer = ReflectionHelpers.getField(receiver.broadcastReceiver, "context");
                receiver.broadcastReceiver.onReceive(outer, intent);
            }
        }
        // Idles after delivery, so work the receivers posted to the main looper has run by the
        // time this returns.
        idle();
    }

    /** Gives the activity's channel a formed group with 127.0.0.1 as the group owner. */
    static void formGroup(Activity activity, String channelField, boolean owner) throws Exception {
        WifiP2pManager manager = (WifiP2pManager) context().getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel is read from the activity field with the given name, so the name must match
        // the field on that screen class.
        WifiP2pManager.Channel channel = ReflectionHelpers.getField(activity, channelField);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        // The owner address is loopback whatever the owner flag is, so both sides of a transfer
        // meet on the same host.
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        WifiP2pGroup group = new WifiP2pGroup();
        group.setIsGroupOwner(owner);
        ShadowWifiP2pManager shadow = shadowOf(manager);
        // Connection info and group info are both set for that channel, so either kind of request
        // sees the formed group.
        shadow.setConnectionInfo(channel, info);
        shadow.setGroupInfo(channel, group);
    }

    /** The connect came to nothing: no group on the activity's channel. */
    static void noGroup(Activity activity, String channelField) {
        WifiP2pManager manager = (WifiP2pManager) context().getSystemService(Context.WIFI_P2P_SERVICE);
        // An empty WifiP2pInfo has groupFormed false, so a later connection request sees no group.
        shadowOf(manager).setConnectionInfo(ReflectionHelpers.getField(activity, channelField), new WifiP2pInfo());
    }

    static void broadcastConnected() {
        broadcastLink(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    static void broadcastDisconnected() {
        broadcastLink(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    private static void broadcastLink(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        // Marked as a TYPE_WIFI_P2P network with subtype 0 and available; the detailed state and
        // state decide connected or disconnected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI_P2P, 0, true, state);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info));
    }

    /** Runs the main looper until the condition holds; workers (sockets, services) run meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idle, check and a 10 ms sleep, about 10 seconds plus idle time
        // before failing. Idling first delivers posted results before each check.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static void awaitListening() throws InterruptedException {
        await(P2pShadow::listening);
    }

    /** A receive task listens while it blocks in accept(). */
    static boolean listening() {
        // Scans every live thread's stack for a ServerSocket.accept frame; it cannot tell which
        // socket or port, so any thread blocked in accept counts, including a test's own server
        // socket.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                java.util.Arrays.stream(stack).anyMatch(e -> e.getMethodName().equals("accept")
                        && e.getClassName().equals("java.net.ServerSocket")));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
