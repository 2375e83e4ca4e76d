/*
 * Runs the sending side of a Wi-Fi Direct file transfer: it discovers peers, lets the user pick
 * one from a bottom sheet, connects, then hands the file paths from the launching intent to
 * FileTransferService and shows the progress that service reports back. WifiP2pPeersReceiver is
 * registered in onResume and unregistered in onPause, and it feeds this activity through the
 * peer-list and connection-info listener callbacks. The flags connecting, connected and
 * transferDone are shared by every callback and decide which views are visible, whether the device
 * sheet may pop up and whether leaving the screen asks first. Sending relies on connectionInfo,
 * which is set only once a group has formed, and that is also the only point where the send button
 * is made visible.
 */
package com.meltaza.filesharing.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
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

import androidx.appcompat.widget.Toolbar;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.skyfishjy.library.RippleBackground;
import com.meltaza.filesharing.service.ClientConnectionTerminateRequest;
import com.meltaza.filesharing.service.FileTransferService;

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.wifi.WifiP2pPeersReceiver;
import android.support.v4.os.ResultReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity used for sending files to receiver
 *
 */


public class FileSendActivity extends BannerAdActivity implements View.OnClickListener, WifiP2pManager.PeerListListener,
        WifiP2pManager.ConnectionInfoListener{

    private RippleBackground rippleView;
    private TextView instructionsText, deviceNameText, deviceIdText, statusText;
    private Button searchButton, sendButton;
    private LinearLayout bannerLayout;
    private RelativeLayout connectionDetailsLayout;
    private AnimatedCircleLoadingView progressView;
    private AnalyticsTracker tracker;
    private Toolbar toolbar;

    /**
     * Replaced with a fresh list on each non-empty peer update; its order matches the rows of the
     * device sheet, so a tapped row position indexes straight into it.
     */
    private List<WifiP2pDevice> peers;
    /**
     * Gates the search button; only setWifiEnabled changes it, so it stays false until that method
     * is called.
     */
    private boolean wifiEnabled = false;
    private IntentFilter intentFilter;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    private WifiP2pPeersReceiver p2pReceiver;
    /**
     * Created in onCreate and restarted on every successful discovery start; it ends the search
     * after 30 seconds if nothing else has.
     */
    private CountDownTimer searchTimer;
    private WifiP2pConfig pendingConfig; // contains information related to connection
    private WifiP2pInfo connectionInfo; // contains information related to wifi p2p after the connection has been created

    // devices list dialog
    private ArrayAdapter<String> deviceAdapter;
    private ListView deviceListView;
    private com.google.android.material.bottomsheet.BottomSheetDialog devicesDialog;

    private Handler handler = new Handler();
    /**
     * True from an accepted connect request until the group forms or is lost; while true, later
     * peer updates rebuild the sheet but do not show it.
     */
    private boolean connecting = false;
    private boolean connected = false;
    /**
     * Set only when the progress receiver reports a completed transfer; once true, leaving needs
     * no confirmation and a later disconnect leaves the progress view in place.
     */
    private boolean transferDone = false;
    /**
     * onCreate replaces this empty list with the launching intent's "files_path_array" extra; it
     * is forwarded to the service under the key "file_paths_array".
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    /**
     * show list of available devices
     */
    private void showDevicesDialog(){

        // A fresh view is inflated on each call because a new dialog is built around it every
        // time.
        View availableDevicesListView = getLayoutInflater().inflate(R.layout.layout_available_devices_list_view_modal_sheet, null);
        // The sheet of the previous peer list goes, so only one sheet shows at a time.
        if (devicesDialog != null) {
            devicesDialog.dismiss();
        }
        devicesDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        devicesDialog.setContentView(availableDevicesListView);
        // Touching outside does not close the sheet, but the back key still cancels it, and
        // cancelling stops discovery through resetDiscovery.
        devicesDialog.setCanceledOnTouchOutside(false);

        devicesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetDiscovery();
            }
        });

        deviceListView = devicesDialog.findViewById(R.id.available_devices_list_view);
        // Names are copied in peer order so the adapter's positions line up with the peers list.
        String[] devicesName = new String[peers.size()];
        for (int i = 0; i < peers.size(); i++){
            devicesName[i] = peers.get(i).deviceName;
        }

        deviceAdapter = new ArrayAdapter<>(this, R.layout.layout_device_list, R.id.device_name, devicesName);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // A new config is built for each tap, so pendingConfig always holds the most
                // recently chosen device.
                pendingConfig = new WifiP2pConfig();
                pendingConfig.deviceAddress = peers.get(position).deviceAddress; // get selected device's address
                /*
                 * Press Button will be true if the connection is initiated by acceptor or responder. If you are responder
                 * You will have to press the connect button on sender device with your confirmation
                 *
                 * Display PIN -> means receiver will display the PIN and sender will have to accept it
                 * Keypad will be true if sender device wants to enter to type what he/she see from receiver
                 */
                pendingConfig.wps.setup = WpsInfo.PBC;
                // how much user is willing to own the group
                pendingConfig.groupOwnerIntent = 0;
                // A group owner intent of 0 is the lowest on the 0 to 15 scale, asking the peer to
                // own the group, so this device ends up as client and sends to groupOwnerAddress;
                // success here only means the request was accepted, and the real outcome arrives
                // later in onConnectionInfoAvailable.
                p2pManager.connect(p2pChannel, pendingConfig, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        tracker.logEvent("Device Connection Request Button", "Button Tapped");
                        Toast.makeText(FileSendActivity.this, "Attempting to connect...", Toast.LENGTH_SHORT).show();
                        deviceNameText.setText(peers.get(position).deviceName);
                        // Marks a pending connection so onPeersAvailable stops reopening the sheet
                        // while the peer decides.
                        connecting = true;
                        if (devicesDialog != null && devicesDialog.isShowing())
                            devicesDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int i) {
                        Toast.makeText(FileSendActivity.this, "Failed to connect", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * reset peer discovery
     */
    private void resetDiscovery(){
        // Guarded because the manager stays null when Wi-Fi Direct is unsupported; the stop result
        // is ignored in both callbacks.
        if (p2pManager != null) p2pManager.stopPeerDiscovery(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int i) {

            }
        });
        // Peers are cleared only when the sheet was open, so a reset with no sheet showing keeps
        // the old list.
        if (devicesDialog != null && devicesDialog.isShowing()){
            peers.clear();
            devicesDialog.dismiss();
        }
        rippleView.stopRippleAnimation();
        rippleView.setVisibility(View.GONE);
        // Once connected, the search controls stay hidden, since onConnectionInfoAvailable calls
        // this reset right after a group forms.
        if (!connected){
            searchButton.setVisibility(View.VISIBLE);
            instructionsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * check if the devices supports wifi direct
     * @param context app package context
     * @return true if the devices supports wifi direct
     */
    private boolean isWifiDirectSupported(Context context){
        // Scans every system feature for the Wi-Fi Direct feature name, ignoring case and skipping
        // null entries; an empty array yields false.
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        for (FeatureInfo feature : features){
            if (feature != null && feature.name != null && feature.name.equalsIgnoreCase("android.hardware.wifi.direct")){
                return true;
            }
        }
        return false;
    }

    private void deletePersistentGroups() {
        // delete stored persistent wifi direct groups through the hidden deletePersistentGroup method
        try {
            // deletePersistentGroup is not part of the public API, so it is looked up by name
            // among the public methods and invoked for network ids 0 through 31 with a null
            // listener; the first exception ends the whole sweep and is only logged.
            Method[] methods = WifiP2pManager.class.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("deletePersistentGroup")) {
                    for (int netid = 0; netid < 32; netid++) {
                        methods[i].invoke(p2pManager, p2pChannel, netid, null);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Initialize all app views and variables
     */
    private void initViews(){
        // Must run before anything touches the views; onCreate calls it before building the timer
        // and attaching listeners.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar is non-null here because setSupportActionBar was just given the toolbar.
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
        statusText = findViewById(R.id.connection_status);
        progressView = findViewById(R.id.file_transfer_progress_bar);
        // Started in determinate mode so that later setPercent calls from the transfer receiver
        // drive the circle.
        progressView.startDeterminate();
        bannerLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, bannerLayout);
    }

    /**
     * Start the peer to peer discovery
     */
    private void startDiscovery(){
        // The screen switches to its searching state only once discovery is accepted; on failure
        // the search button stays visible for another try.
        p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                searchButton.setVisibility(View.GONE);
                instructionsText.setVisibility(View.GONE);
                searchTimer.start(); // stop the discovery after 30 seconds
                rippleView.setVisibility(View.VISIBLE);
                rippleView.startRippleAnimation();
            }

            @Override
            public void onFailure(int i) {
                Toast.makeText(FileSendActivity.this, "Failed to initiate search", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Set whether wifi is enabled.
     * @param enabled true if wifi is on
     */
    public void setWifiEnabled(boolean enabled){
        wifiEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        // Confirmation is needed only while a connection is up and its transfer has not completed;
        // every other case leaves immediately.
        if (connected && !transferDone){
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyCustomDialog);
            dialog.setTitle("Connection will be terminated");
            dialog.setMessage("Doing this action will terminate the wifi direct connection");
            dialog.setPositiveButton("Terminate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    tracker.logEvent("Connection Termination Button", "Button Tapped");
                    // Termination is requested through a service aimed at the group owner's
                    // address on port 8988, the same port the file transfer uses.
                    Intent serviceIntent = new Intent(FileSendActivity.this, ClientConnectionTerminateRequest.class);
                    serviceIntent.setAction("com.meltaza.filesharing.service.CONNECTION_TERMINATE");
                    serviceIntent.putExtra("port", 8988);
                    serviceIntent.putExtra("address", connectionInfo.groupOwnerAddress.getHostAddress());
                    startService(serviceIntent);

                    // Only the flag is cleared and the activity stays open, so the next back press
                    // passes straight to super.onBackPressed.
                    connected = false;
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.device_search_button:
                // The search starts only when wifiEnabled is true; otherwise the user just gets a
                // prompt to turn Wi-Fi on.
                if (wifiEnabled){
                    tracker.logEvent("Device Search Button", "Button Tapped");
                    startDiscovery();
                } else {
                    Toast.makeText(this, "Please turn Wi-Fi to on", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.send_contact_button:
                // show loading view and hide buttons
                tracker.logEvent("Files Send Button", "Button Tapped");
                progressView.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);

                // get the list of files and start the file transfer service
                Intent serviceIntent = new Intent(this, FileTransferService.class);
                serviceIntent.setAction("com.meltaza.filesharing.service.FILE_SEND");
                // The Handler is created on the main thread during a click, so the receiver's
                // results run on the UI thread and may touch views directly.
                serviceIntent.putExtra("receiver", new TransferProgressReceiver(new Handler()));
                serviceIntent.putStringArrayListExtra("file_paths_array", filePaths);
                serviceIntent.putExtra("port", 8988);
                // connectionInfo is non-null here because the send button is shown only after a
                // group has formed.
                serviceIntent.putExtra("address", connectionInfo.groupOwnerAddress.getHostAddress());
                startService(serviceIntent);
                break;
        }
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        // groupFormed separates a new or kept connection from a lost one; both cases reset the
        // connecting flag.
        if (wifiP2pInfo.groupFormed) { // connection established
            connectionInfo = wifiP2pInfo; // update connection information
            resetDiscovery(); // stop peer discovery
            if (devicesDialog != null && devicesDialog.isShowing()) {
                devicesDialog.dismiss(); // dismiss the dialog if it is showing
            }
            // pendingConfig is null when the group formed without a device being tapped in this
            // activity, and then placeholder text is shown instead of an address.
            if (pendingConfig != null) {
                deviceIdText.setText(pendingConfig.deviceAddress); // device's address
            }
            else
                deviceIdText.setText("Device Name");
            statusText.setText(R.string.connected); // change status text to connected
            connected = true;
            connecting = false;
            instructionsText.setVisibility(View.GONE);
            rippleView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            connectionDetailsLayout.setVisibility(View.VISIBLE); // display connectionDetailsLayout
        }
        // connection disconnected
        else {
            connected = false;
            connecting = false;
            connectionDetailsLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            // After a completed transfer the search controls stay hidden and the progress view
            // stays up, so its success animation can end and close the activity.
            if (!transferDone) { // check if transfer completed successfully
                transferDone = false;
                searchButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);

                instructionsText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_photo);

        filePaths = getIntent().getStringArrayListExtra("files_path_array");
        tracker = new AnalyticsTracker(this);
        initViews();

        intentFilter = new IntentFilter();
        // The manager, channel and receiver are created only on devices with Wi-Fi Direct;
        // otherwise they stay null and only a toast is shown.
        if (isWifiDirectSupported(this)){
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

            p2pManager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
            // The channel is tied to the main looper, so the framework's peer and connection
            // callbacks arrive on the UI thread.
            p2pChannel = p2pManager.initialize(this, getMainLooper(), null);
            // Runs once at startup, before any discovery or connection request is made.
            deletePersistentGroups();

            p2pReceiver = new WifiP2pPeersReceiver(p2pManager, p2pChannel, this); // will be informed about peer devices changes
        } else {
            Toast.makeText(this, "Wifi Direct is not supported on this device", Toast.LENGTH_SHORT).show();
        }

        // stop discovering peer devices after 30 seconds
        searchTimer = new CountDownTimer(30000L, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // The reset happens only if the ripple is still running, meaning nothing else has
                // already stopped the search; for example, a connection formed at 12 seconds
                // leaves the timer's finish with nothing to do.
                if (rippleView.isRippleAnimationRunning()){
                    resetDiscovery();
                }
            }
        };

        searchButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Only a successful end closes the screen; after stopFailure the activity stays open.
        progressView.setAnimationListener(new AnimatedCircleLoadingView.AnimationListener() {
            @Override
            public void onAnimationEnd(boolean success) {
                if (success)
                    finish();
            }
        });

        tracker.trackScreen(this, "Files Send Screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getCurrentFocus returns null when no view has focus, and the resulting
        // NullPointerException is caught and logged.
        try {
            InputMethodManager keyboard = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:

                // ask before terminating a connection whose transfer has not completed
                if (connected && !transferDone) {
                    onBackPressed();
                } else {
                    finish();
                }
                break;

        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because the receiver is null without Wi-Fi Direct; discovery is also stopped and
        // the sheet closed whenever the activity leaves the foreground.
        if (p2pReceiver != null) unregisterReceiver(p2pReceiver);
        resetDiscovery();
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
        // Empty updates are ignored, so the previous peers and sheet are kept when the list
        // empties.
        if (wifiP2pDeviceList.getDeviceList().size() > 0) {
            peers = new ArrayList<>();
            peers.addAll(wifiP2pDeviceList.getDeviceList());
            // The sheet is rebuilt on every non-empty update but shown only when it is hidden and
            // no connection is pending or formed.
            showDevicesDialog();
            if (devicesDialog != null && !devicesDialog.isShowing() && !connecting && !connected) {
                devicesDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration pairs with the unregister in onPause, so peer and connection events reach
        // this activity only while it is in the foreground.
        registerReceiver(p2pReceiver, intentFilter); // register p2pReceiver
    }

    /**
     * Gets results posted by FileTransferService; only result code 1, carrying a "progress"
     * integer, is handled, and any other code is ignored.
     */
    @SuppressLint("RestrictedApi")
    private class TransferProgressReceiver extends ResultReceiver {

        /**
         * Create a new ProgressReceiver with a parent Handler thread.
         *
         * @param handler
         */
        private TransferProgressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {

                // receive update progress bar data
                case 1:
                    // For example, a progress of 42 sets the circle to 42 percent, while 100 marks
                    // the transfer done, fills the circle and plays the success ending that
                    // finishes the activity.
                    int progress = resultData.getInt("progress");
                    sendButton.setVisibility(View.GONE);

                    // Values 0 to 99 update the bar, 500 marks failure, and any other value,
                    // including 100 to 499, is treated as a completed transfer.
                    if (progress < 100)
                        progressView.setPercent(progress);
                    // receiving failure
                    else if (progress == 500)
                        progressView.stopFailure();
                    // receiving completed successfully
                    else{
                        transferDone = true;
                        progressView.setPercent(progress);
                        progressView.stopOk();
                    }
                    break;
            }
        }
    }
}
