/*
 * Runs the sending side of a Wi-Fi Direct contact transfer. It finds nearby peers and lets the
 * user pick one from a bottom sheet. It then connects to that peer as the preferred client and
 * hands the contacts from the launching intent to ContactTransferService, aimed at the group
 * owner's address. WifiP2pPeersReceiver is built with the manager, the channel and this activity,
 * and is registered only between onResume and onPause. The flags connecting, connected and
 * transferDone decide which views show and whether leaving needs a confirmation. Progress comes
 * back through ProgressReceiver, and a successful end of the loading animation closes the screen.
 */
package com.meltaza.filesharing.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.state.TransferInfo;
import app.wifi.WifiP2pPeersReceiver;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.skyfishjy.library.RippleBackground;
import com.meltaza.filesharing.service.ClientConnectionTerminateRequest;
import com.meltaza.filesharing.service.ContactTransferService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both Wi-Fi P2P listener interfaces, so the activity itself receives the peer lists
 * and connection info.
 */
public class ContactSendActivity extends BannerAdActivity implements View.OnClickListener, WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {

    private AnalyticsTracker analytics;
    /**
     * Contacts read from the "contact_array" extra and passed as they are to the transfer service.
     * This is null if the extra is absent.
     */
    private ArrayList<TransferInfo> contacts;
    private Button searchButton;
    private Button sendButton;
    private RelativeLayout connectionDetailsLayout;
    private AnimatedCircleLoadingView progressView;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private WifiP2pPeersReceiver wifiDirectReceiver;
    private IntentFilter intentFilter;
    /**
     * Latest non-empty peer list. Row positions in the devices sheet index straight into it, so it
     * must not change while the sheet is showing.
     */
    private List<WifiP2pDevice> peers;
    /**
     * Set only once a group has formed. The send and terminate paths both read its group owner
     * address, so they depend on a connection existing.
     */
    private WifiP2pInfo connectionInfo;
    /**
     * Config of the last device the user tapped. After a group forms, its address is shown as the
     * device id.
     */
    private WifiP2pConfig connectConfig;
    private BottomSheetDialog devicesSheet;
    private ArrayAdapter<String> deviceAdapter;
    private ListView devicesListView;
    private TextView instructionsText;
    /**
     * Starts false and changes only through setWifiEnabled. Until it turns true, the search button
     * just shows a toast.
     */
    private boolean wifiEnabled = false;
    /**
     * True from group formation until disconnect or termination. It keeps the search button hidden
     * and makes back ask before leaving.
     */
    private boolean connected = false;
    private CountDownTimer discoveryTimer;
    private Handler handler = new Handler();
    private RippleBackground rippleView;
    private TextView deviceNameText, deviceIdText;
    private TextView connectionStatusText;
    private Toolbar toolbar;
    /**
     * True from an accepted connect request until connection info arrives. While it is set, new
     * peer lists do not reopen the device sheet.
     */
    private boolean connecting = false;
    /**
     * Set once the transfer reports completion. After that, back no longer asks, and a later
     * disconnect leaves the finished progress view in place.
     */
    private boolean transferDone = false;
    private LinearLayout bannerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_send);

        // Unchecked cast of the serialized extra. Any other runtime type would throw
        // ClassCastException here.
        contacts = (ArrayList<TransferInfo>) getIntent()
                .getSerializableExtra("contact_array");
        analytics = new AnalyticsTracker(this);
        initViews();
        intentFilter = new IntentFilter();
        // When the feature is missing, wifiP2pManager, channel and wifiDirectReceiver all stay
        // null. stopDiscovery checks the manager for that case.
        if (isWifiDirectSupported(ContactSendActivity.this)) {
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
            channel = wifiP2pManager.initialize(this, getMainLooper(), null);
            // It must run after channel is assigned, since it passes the channel.
            deletePersistentGroups();
            wifiDirectReceiver = new WifiP2pPeersReceiver(wifiP2pManager, channel, ContactSendActivity.this);

        } else {
            Toast.makeText(ContactSendActivity.this, "Wifi Direct is not supported on " +
                    "this device", Toast.LENGTH_SHORT).show();
        }
        // Caps a search at 30 seconds; the 1-second ticks do nothing. On finish it stops only if
        // the ripple still runs, so a search already ended by a connection or a cancel is left
        // alone.
        discoveryTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (rippleView.isRippleAnimationRunning()) {
                    stopDiscovery();
                }
            }
        };

        searchButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        progressView.setAnimationListener(new AnimatedCircleLoadingView.AnimationListener() {

            @Override
            public void onAnimationEnd(boolean success) {
                // Only a successful finish closes the activity. A failed animation leaves the
                // screen open.
                if (success) {
                    ContactSendActivity.this.finish();
                }
            }
        });
        analytics.trackScreen(this, "Contacts Send Screen");
    }


    /**
     * Builds a fresh device picker from peers each time a list arrives. onPeersAvailable decides
     * whether to show it.
     */
    private void showAvailableDevices() {
        final View view = getLayoutInflater().inflate(R.layout
                        .layout_available_devices_list_view_modal_sheet,
                null);
        // The sheet of the previous report goes, so only one sheet shows at a time.
        if (devicesSheet != null) {
            devicesSheet.dismiss();
        }
        devicesSheet = new BottomSheetDialog(ContactSendActivity.this);
        devicesSheet.setContentView(view);
        // Only back can cancel the sheet, and cancelling ends the whole search, not just the
        // sheet.
        devicesSheet.setCanceledOnTouchOutside(false);
        devicesSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopDiscovery();
            }
        });
        devicesListView = devicesSheet.findViewById(R.id
                .available_devices_list_view);
        // Names are copied in peers order, so list position p maps to peers.get(p) in the click
        // handler.
        String[] deviceNames = new String[peers.size()];
        for (int index = 0; index < peers.size(); index++) {
            deviceNames[index] = peers.get(index).deviceName;
        }
        deviceAdapter = new ArrayAdapter<>(ContactSendActivity.this, R.layout.layout_device_list, R.id.device_name,
                deviceNames);
        devicesListView.setAdapter(deviceAdapter);
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                                    long id) {
                connectConfig = new WifiP2pConfig();
                connectConfig.deviceAddress = peers.get(position).deviceAddress;
                connectConfig.wps.setup = WpsInfo.PBC;
                // Intent 0 is the lowest wish to become group owner, so the other device should
                // own the group. The send and terminate intents then target groupOwnerAddress.
                connectConfig.groupOwnerIntent = 0;

                // onSuccess means only that the framework accepted the request. The connected
                // state is set later, in onConnectionInfoAvailable, when a group has formed.
                wifiP2pManager.connect(channel, connectConfig, new
                        WifiP2pManager.ActionListener() {
                            @Override
                            public void onSuccess() {
                                analytics.logEvent("Device Connection Request Button", "Button " +
                                        "Tapped");
                                Toast.makeText(ContactSendActivity.this, "Attempting to connect...",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                deviceNameText.setText(peers.get(position).deviceName);
                                connecting = true;
                                if (devicesSheet != null && devicesSheet.isShowing()) {
                                    devicesSheet.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(int reason) {
                                Toast.makeText(ContactSendActivity.this, "Failed to connect",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }
        });
    }

    /**
     * Ends a search and resets the search UI. It is called on timer finish, on sheet cancel, when
     * a group forms, and on pause. Peers are cleared only if the sheet was showing, and the search
     * button comes back only while not connected.
     */
    private void stopDiscovery() {
        if (wifiP2pManager != null) wifiP2pManager.stopPeerDiscovery(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
            }
        });
        if (devicesSheet != null && devicesSheet.isShowing()) {
            peers.clear();
            devicesSheet.dismiss();
        }
        rippleView.stopRippleAnimation();
        rippleView.setVisibility(View.GONE);
        if (!connected) {
            searchButton.setVisibility(View.VISIBLE);
            instructionsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans the system feature list for the Wi-Fi Direct feature name, ignoring case and skipping
     * null entries or names. It returns false when nothing matches.
     */
    private boolean isWifiDirectSupported(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        for (FeatureInfo info : features) {
            if (info != null && info.name != null && info.name.equalsIgnoreCase("android.hardware" +
                    ".wifi" +
                    ".direct")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds deletePersistentGroup by name through reflection and, if it exists, calls it for
     * network ids 0 through 31 with a null listener. Any exception is printed and also skips the
     * remaining ids.
     */
    private void deletePersistentGroups() {
        try {
            Method[] methods = WifiP2pManager.class.getMethods();
            for (int index = 0; index < methods.length; index++) {
                if (methods[index].getName().equals("deletePersistentGroup")) {
                    // Delete any persistent group
                    for (int netId = 0; netId < 32; netId++) {
                        methods[index].invoke(wifiP2pManager, channel, netId, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.send));
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));

        rippleView = findViewById(R.id.ripple_view);
        searchButton = findViewById(R.id.device_search_button);
        sendButton = findViewById(R.id.send_contact_button);
        connectionDetailsLayout = findViewById(R.id.connection_details_layout);
        instructionsText = findViewById(R.id.instructions_text);
        deviceNameText = findViewById(R.id.device_name);
        deviceIdText = findViewById(R.id.device_id);
        connectionStatusText = findViewById(R.id.connection_status);
        progressView = findViewById(R.id.contact_transfer_progress_bar);
        // Puts the loading view into determinate mode before any percentages arrive from
        // ProgressReceiver.
        progressView.startDeterminate();
        bannerLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, bannerLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_search_button:
                // wifiEnabled stays false until setWifiEnabled(true) is called, so a search is
                // refused before that.
                if (wifiEnabled) {
                    analytics.logEvent("Device Search Button", "Button Tapped");
                    startPeerDiscovery();
                } else {
                    Toast.makeText(ContactSendActivity.this, "Please turn Wi-Fi to on",
                            Toast
                                    .LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.send_contact_button:
                analytics.logEvent("Contact Button", "Button Tapped");
                progressView.setVisibility(View.VISIBLE);
                // The send button becomes visible only in onConnectionInfoAvailable with a formed
                // group, so connectionInfo is already set when this runs.
                sendButton.setVisibility(View.GONE);
                Intent intent = new Intent(ContactSendActivity.this,
                        ContactTransferService.class);
                intent
                        .setAction("com.meltaza.filesharing.service.CONTACT_SEND");
                // The Handler is made on the main thread, so progress results reach the UI thread.
                intent
                        .putExtra("receiver", new ProgressReceiver(new Handler()));
                intent
                        .putExtra("contact_array", contacts);
                // The same port 8988 is sent with the termination request, so both services talk
                // to the same endpoint.
                intent.putExtra("port", 8988);
                intent.putExtra("address", connectionInfo.groupOwnerAddress
                        .getHostAddress());
                ContactSendActivity.this.startService(intent);
                break;
        }
    }

    public void setWifiEnabled(boolean enabled) {
        this.wifiEnabled = enabled;
    }

    /**
     * The search UI changes only after the framework accepts discovery; a failure leaves the
     * search button as it was.
     */
    private void startPeerDiscovery() {
        wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                searchButton.setVisibility(View.GONE);
                instructionsText.setVisibility(View.GONE);
                discoveryTimer.start();
                rippleView.setVisibility(View.VISIBLE);
                rippleView.startRippleAnimation();
            }

            @Override
            public void onFailure(int reason) {
                Toast.makeText(ContactSendActivity.this, "Failed to initiate search", Toast
                        .LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList deviceList) {
        if (deviceList.getDeviceList().size() > 0) {
            peers = new ArrayList<>();
            peers.addAll(deviceList.getDeviceList());
            showAvailableDevices();
            if (devicesSheet != null && !devicesSheet.isShowing() && !connecting && !connected) {
                devicesSheet.show();
            }
        }
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // A formed group switches the screen to connected mode. Any other info resets to the
        // search screen unless a transfer has already finished.
        if (info.groupFormed) {
            connectionInfo = info;
            stopDiscovery();
            if (devicesSheet != null && devicesSheet.isShowing()) {
                devicesSheet.dismiss();
            }
            // Falls back to placeholder text when no device was picked in this activity.
            if (connectConfig != null) {
                deviceIdText.setText(connectConfig.deviceAddress);
            } else {
                deviceIdText.setText("Device Name");
            }
            instructionsText.setVisibility(View.GONE);
            connectionStatusText.setText(R.string.connected);
            connected = true;
            connecting = false;
            rippleView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            connectionDetailsLayout.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            connecting = false;
            connectionDetailsLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            // After a finished transfer, this branch hides only the connection details and the
            // send button. The completed progress view stays, and search does not return.
            if (!transferDone) {
                transferDone = false;
                searchButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                instructionsText.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration pairs with the unregister in onPause, so updates arrive only while the
        // screen is in the foreground.
        registerReceiver(wifiDirectReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wifiDirectReceiver != null) unregisterReceiver(wifiDirectReceiver);
        // Leaving the foreground also ends any running search and hides its sheet.
        stopDiscovery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // getCurrentFocus returns null when no view has focus. The catch below covers that
            // case.
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // While connected and the transfer is unfinished, the toolbar's up button goes through
            // the same confirmation as back. Otherwise it closes directly. Either way it returns
            // false.
            if (connected && !transferDone) {
                onBackPressed();
            } else {
                this.finish();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving a live connection. Terminate sends the request to the group owner
        // and clears connected, but the activity stays open; the next back then leaves normally.
        if (connected && !transferDone) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ContactSendActivity.this, R
                    .style.MyCustomDialog);
            dialog.setTitle("Connection will be terminated");
            dialog.setMessage("Doing this action will terminate " + "the wifi direct connection");
            dialog.setPositiveButton("Terminate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    analytics.logEvent("Connection Termination Button", "Button Tapped");
                    Intent intent = new Intent(ContactSendActivity.this,
                            ClientConnectionTerminateRequest.class);
                    intent.setAction("com.meltaza.filesharing.service.CONNECTION_TERMINATE");
                    intent.putExtra("port", 8988);
                    intent.putExtra("address", connectionInfo.groupOwnerAddress
                            .getHostAddress());
                    startService(intent);
                    connected = false;
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog mDialog = dialog.create();
            mDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Receives progress from ContactTransferService. Only result code 1 is handled, and its
     * "progress" int, which is 0 when absent, drives the loading view.
     */
    @SuppressLint("RestrictedApi")
    private class ProgressReceiver extends android.support.v4.os.ResultReceiver {
        private ProgressReceiver(Handler handler) {
            super(handler);
        }


        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == 1) {
                int progress = resultData.getInt("progress");
                sendButton.setVisibility(View.GONE);
                // For example, 99 updates the percentage, exactly 500 takes its own branch, and
                // 100 or any other value marks the transfer done.
                if (progress < 100) {
                    progressView.setPercent(progress);
                } else if (progress == 500) {
                    progressView.stopFailure();
                } else {
                    transferDone = true;
                    progressView.setPercent(progress);
                    progressView.stopOk();
                }
            }
        }
    }
}
