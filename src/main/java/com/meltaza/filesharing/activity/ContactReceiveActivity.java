/*
 * Receives contacts over a Wi-Fi Direct link and writes them into the phone's contact store. The
 * search button starts peer discovery, which runs a ripple animation and a 30-second timer that
 * stops the search if nothing connects. When a group forms, onConnectionInfoAvailable shows the
 * connection details and starts ContactReceiveTask. That task opens a server socket and reads a
 * mode int, followed by a list of name and phone pairs, a terminate request or an unknown value.
 * Progress drives the circular loader; a completed save ends the connection, clears persistent
 * groups and lets the screen close. The connected flag and the static contactsSaved flag decide
 * whether leaving asks for confirmation first.
 */
package com.meltaza.filesharing.activity;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.skyfishjy.library.RippleBackground;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.state.TransferInfo;
import app.wifi.WifiP2pStateReceiver;

public class ContactReceiveActivity extends BannerAdActivity
        implements View.OnClickListener, WifiP2pManager.ConnectionInfoListener {

    /**
     * The main manager controls any change in wifi connection
     */
    private WifiP2pManager p2pManager;

    /**
     * Channel to connect to devices
     */
    private WifiP2pManager.Channel p2pChannel;

    /**
     * Intent filter for listening to network state changes
     */
    private IntentFilter intentFilter;

    /**
     * Custom Broadcast receiver for detecting network state changes
     */
    private WifiP2pStateReceiver wifiDirectReceiver;
    /**
     * Assigned by ContactReceiveTask when it opens its listening socket, so onDestroy can close it
     * and end a receive that is still blocked waiting for a sender.
     */
    private ServerSocket serverSocket;

    /**
     * Layout and views which hold device id and connection details
     */
    private RelativeLayout connectionDetailsLayout;
    private TextView instructionsText;
    private TextView deviceIdText;
    private TextView connectionStatusText;

    /**
     * The android wifi direct ripple view which displays animation
     */
    private RippleBackground rippleView;

    /**
     * Button used to start peer search
     */
    private Button searchButton;

    /**
     * Circular loader that ContactReceiveTask drives with percentages; its animation listener in
     * onCreate closes the activity once the animation reports completion.
     */
    private AnimatedCircleLoadingView progressView;

    /**
     * Timer used to stop peer search after predefined time
     */
    private CountDownTimer searchTimer;

    /**
     * Boolean states for Activity
     */
    private boolean wifiEnabled = false;
    /**
     * Set true only when a Wi-Fi Direct group forms, and cleared on group loss or in
     * terminateConnection; together with contactsSaved it gates the back-press confirmation.
     */
    private boolean connected = false;
    /**
     * Static, so the flag is shared by every instance and outlives this activity. The receive task
     * sets it after all contacts are written, and it is reset on a plain back press and when the
     * loader animation completes.
     */
    private static boolean contactsSaved = false;
    private Handler handler = new Handler();
    private AnalyticsTracker analytics;
    /**
     * The Main Toolbar
     */
    private Toolbar toolbar;
    private LinearLayout bannerLayout;

    /**
     * Initates a peer discovery using the manager
     */
    private void startPeerDiscovery() {

        // The discovery result arrives asynchronously. Only on success is the UI switched to
        // searching mode and the 30-second timer started, so a failed request leaves the search
        // button in place.
        p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                searchButton.setVisibility(View.GONE);
                instructionsText.setVisibility(View.GONE);
                searchTimer.start();
                rippleView.setVisibility(View.VISIBLE);
                rippleView.startRippleAnimation();
            }

            @Override
            public void onFailure(int reasonCode) {
                Toast.makeText(ContactReceiveActivity.this, "Failed to initiate search", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Stops peer discovery
     */
    private void stopPeerDiscovery() {

        // The stop request ignores its result, since both callbacks are empty, and the ripple is
        // reset right away without waiting for them.
        if (p2pManager != null) p2pManager.stopPeerDiscovery(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int reason) {

            }
        });
        rippleView.stopRippleAnimation();
        rippleView.setVisibility(View.GONE);
        // While connected, the search button and instructions stay hidden because the connection
        // details are shown instead.
        if (!connected) {
            searchButton.setVisibility(View.VISIBLE);
            instructionsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks if Wifi Direct is supported on the device or not
     *
     * @param context the application context
     */

    private boolean isWifiDirectSupported(Context context) {

        // Scans the system feature list for the Wi-Fi Direct feature name, ignoring case and
        // skipping null entries; returns false when no entry matches.
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] features = packageManager.getSystemAvailableFeatures();  // A list of features present on the system.
        for (FeatureInfo info : features) {

            if (info != null && info.name != null && info.name.equalsIgnoreCase("android.hardware.wifi.direct")) {

                return true;
            }
        }
        return false;
    }

    /**
     * Method to delete all existing persistent groups
     * which store previous connections
     */
    private void deletePersistentGroups() {

        try {
            // deletePersistentGroup is found by name through reflection among WifiP2pManager's
            // public methods rather than called directly; when no method has that name, nothing is
            // deleted.
            Method[] method = WifiP2pManager.class.getMethods();
            for (int i = 0; i < method.length; i++) {
                if (method[i].getName().equals("deletePersistentGroup")) {
                    // Delete any persistent group
                    for (int netId = 0; netId < 32; netId++) {
                        // Every network id from 0 through 31 is passed with a null listener, so
                        // each result is ignored; any reflection failure lands in the catch below
                        // and is only printed.
                        method[i].invoke(p2pManager, p2pChannel, netId, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initiates UI components of the Activity
     */
    private void setupViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.receive));
        // The ripple view which displays animation
        rippleView = findViewById(R.id.ripple_view);
        //button to start peer search
        searchButton = findViewById(R.id.device_search_button);
        // Layout which holds connection details of the device
        connectionDetailsLayout = findViewById(R.id.connection_details_layout);
        // The view which displays connection instruction
        instructionsText = findViewById(R.id.instructions_text);

        deviceIdText = findViewById(R.id.device_id);

        connectionStatusText = findViewById(R.id.connection_status);

        progressView = findViewById(R.id.contact_transfer_progress_bar);

        // The loader is started in its percent-driven mode at setup, so the task's setPercent
        // calls can move it later.
        progressView.startDeterminate();
        bannerLayout = findViewById(R.id.layout_banner);

        super.loadBanner(this, bannerLayout);

    }

    /**
     * Sets whether Wi-Fi is currently enabled.
     *
     */
    public void setWifiEnabled(boolean enabled) {
        // Public so Wi-Fi state can be reported from outside; it starts false, and onClick refuses
        // to search while it is false.
        this.wifiEnabled = enabled;
    }

    /**
     * Called to show the alert Dialog on press of BackButton
     *
     */
    @Override
    public void onBackPressed() {
        // The confirmation dialog appears only while a group is up and contacts have not yet been
        // saved; otherwise the screen closes normally.
        if (connected && !contactsSaved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ContactReceiveActivity.this, R.style.MyCustomDialog);
            builder.setTitle("Connection will be terminated");
            builder.setMessage("Doing this action will terminate the wifi direct connection");
            builder.setPositiveButton("Terminate", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    analytics.logEvent("Connection Termination Button", "Button Tapped");
                    // Terminate tears down the group and the persistent groups but leaves this
                    // screen open.
                    terminateConnection();
                    deletePersistentGroups();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            super.onBackPressed();
            // Resetting the static flag after leaving keeps a later instance from starting in a
            // saved state.
            contactsSaved = false;
        }
    }

    /**
     * Called on UI view click events
     *
     * @param view Link to UI View
     */
    @Override
    public void onClick(View view) {

        // Only the search button is registered with this listener (in onCreate), and it searches
        // only when Wi-Fi has been reported on.
        if (view.getId() == R.id.device_search_button) {
            if (wifiEnabled) {
                analytics.logEvent("Device Search Button", "Button Tapped");
                startPeerDiscovery();
            } else {
                Toast.makeText(ContactReceiveActivity.this,
                        "Please turn Wi-Fi to on", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called when connection between devices is established
     *
     * @param info Info about connection and device roles
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {

        // groupFormed being false covers both a lost group and one that never formed, and returns
        // the screen to its search state.
        if (info.groupFormed) {
            connected = true;
            connectionStatusText.setText(R.string.connected);
            rippleView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            instructionsText.setVisibility(View.GONE);
            connectionDetailsLayout.setVisibility(View.VISIBLE);
            // Group info arrives asynchronously; the owner's address is written only when this
            // device is a client, and nothing is written when it is the owner.
            p2pManager.requestGroupInfo(p2pChannel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {

                    if (group != null && !group.isGroupOwner()) {
                        deviceIdText.setText(group.getOwner().deviceAddress);
                    }
                }
            });
            // The asynctask which runs when connection is successful.
            new ContactReceiveTask(this, progressView, deviceIdText).execute();
            // The receive task started just above later overwrites deviceIdText with the sender's
            // IP address once a client connects.
            searchButton.setVisibility(View.GONE);
        } else {
            /* Show the search button and instructions if a group has not been formed */
            connected = false;
            connectionDetailsLayout.setVisibility(View.GONE);
            // After a finished save, the loader is left visible so its completion animation can
            // play out.
            if (!contactsSaved) {
                contactsSaved = false;
                searchButton.setVisibility(View.VISIBLE);
                instructionsText.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Called when the activity starts
     *
     * @param savedInstanceState States of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_receive);

        analytics = new AnalyticsTracker(this);
        setupViews();

        // StrictMode is relaxed to permit everything on the main thread, so disk or network work
        // there is neither reported nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        intentFilter = new IntentFilter();

        // Without Wi-Fi Direct support, the manager, channel and receiver stay null and only a
        // toast is shown.
        if (isWifiDirectSupported(this)) {

            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

            p2pManager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
            // The channel is bound to the main looper, so the manager's callbacks in this class
            // run on the UI thread.
            p2pChannel = p2pManager.initialize(this, getMainLooper(), null);
            // Persistent groups are cleared at startup, so previously remembered groups are
            // removed before any new connection.
            deletePersistentGroups();
            // The receiver is given this activity, which is a ConnectionInfoListener, so
            // connection changes can reach onConnectionInfoAvailable.
            wifiDirectReceiver = new WifiP2pStateReceiver(p2pManager, p2pChannel, this);
        } else {
            Toast.makeText(this, "Wifi Direct is not supported on this device", Toast.LENGTH_SHORT).show();
        }

        /**
         * Timer for controlling peer search time
         */
        searchTimer = new CountDownTimer(30000, 1000) {
            // The timer runs 30000 ms with 1000 ms ticks; the ticks do nothing and only the finish
            // matters.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // A running ripple means the search is still shown as active, so only then is
                // discovery stopped and the UI reset; a search already stopped is left alone.
                if (rippleView.isRippleAnimationRunning()) {
                    p2pManager.stopPeerDiscovery(p2pChannel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int reason) {

                        }
                    });

                    rippleView.stopRippleAnimation();
                    rippleView.setVisibility(View.GONE);
                    if (!connected) {

                        searchButton.setVisibility(View.VISIBLE);
                        instructionsText.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        searchButton.setOnClickListener(this);
        progressView.setAnimationListener(new AnimatedCircleLoadingView.AnimationListener() {
            @Override
            public void onAnimationEnd(boolean isComplete) {
                // When the loader reports a completed animation, the static flag is cleared before
                // finishing so the next instance starts fresh.
                if (isComplete) {
                    contactsSaved = false;
                    finish();
                }
            }
        });
        analytics.trackScreen(this, "Contacts Receive Screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A receive still waiting for its sender lets go of the port.
        try {
            // Closing the listening socket makes a pending accept() in ContactReceiveTask throw,
            // which the task catches and shows as a failure.
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputMethodManager imm;
        try{
            imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                    .getWindowToken(), 0);
        }catch (NullPointerException nullPointerException){
            nullPointerException.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up mirrors the back button: it asks for confirmation while an unsaved transfer could
            // be cut short, and otherwise just closes.
            if(connected && !contactsSaved){
                onBackPressed();
            }else{
                finish();
            }

        }
        return false;
    }

    /**
     * Called when activity gets out of focus
     */
    @Override
    public void onPause() {
        super.onPause();
        // The receiver is null when Wi-Fi Direct is unsupported, so it is unregistered only if it
        // was created.
        if (wifiDirectReceiver != null) unregisterReceiver(wifiDirectReceiver);
    }

    /**
     * Called when activity resumes
     */
    @Override
    protected void onResume() {
        super.onResume();
        // stopPeerDiscovery also hides the ripple and, when not connected, restores the search
        // button, so each resume starts from the idle search state.
        registerReceiver(wifiDirectReceiver, intentFilter);
        stopPeerDiscovery();
    }

    /**
     * Asks for group info asynchronously and removes the group only if this device owns it; the UI
     * reset below runs at once, before that answer comes back.
     */
    public void terminateConnection() {

        if (p2pManager != null && p2pChannel != null) {

            p2pManager.requestGroupInfo(p2pChannel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {


                    if (group != null && p2pManager != null && p2pChannel != null && group.isGroupOwner()) {
                        p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {

                            @Override
                            public void onSuccess() {
                                Log.d("SuccessTag", "removeGroup onSuccess -");
                            }

                            @Override
                            public void onFailure(int reason) {
                                Log.d("FailedTag", "removeGroup onFailure -" + reason);
                            }
                        });


                    }


                }
            });

        }
        /** Reset the connection state and show the search button **/
        connected = false;
        connectionDetailsLayout.setVisibility(View.GONE);
        // After a completed save, the search button stays hidden while the screen closes.
        if (!contactsSaved) {
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Async task which runs when contacts are received
     */
    public static class ContactReceiveTask extends AsyncTask<Void, Integer, String> {

        /**
         * The progress bar which shows the progress when contacts are received
         */
        private AnimatedCircleLoadingView progressView;
        /**
         * Running percentage and per-contact increment; doInBackground derives the increment from
         * the received count.
         */
        private int progress = 0;
        private int progressStep = 0;
        /**
         * Always this activity, because the private constructor is called only from it; the task
         * casts it back to reach serverSocket and the UI methods.
         */
        private Context context;
        private TextView addressText;

        /**
         * Contacts already stored on this device
         */
        private ArrayList<TransferInfo> contacts = new ArrayList<TransferInfo>();

        /**
         * Receive mode sent by the other device
         */
        private int receiveMode = -1;


        /**
         * Contact details
         */
        private String contactName;
        private String contactPhone;

        /**
         * Number of contacts being received
         */
        private int contactCount;

        private ContactReceiveTask(Context context, AnimatedCircleLoadingView progressView, TextView addressText) {
            this.context = context;
            this.progressView = progressView;
            this.addressText = addressText;
            // loadContacts queries the content resolver here, on the thread that creates the task,
            // not in the background.
            contacts = loadContacts();
        }

        /**
         * The new ServerSocket on port 8988 is both stored on the activity and owned by
         * try-with-resources. Storing it lets onDestroy close it and unblock accept(), and both
         * the socket and the client are closed when the block exits. A sender can reach this
         * receiver only on that fixed port.
         */
        @Override
        protected String doInBackground(Void... params) {
            /**
             * Create a server socket and wait for client connections. This
             * call blocks until a connection is accepted from a client
             */
            try (ServerSocket socket = ((ContactReceiveActivity) context).serverSocket = new ServerSocket(8988);
                 Socket client = socket.accept()) {

                // The stream is read as Java DataInput: big-endian ints, and readUTF strings that
                // each carry a two-byte length prefix.
                DataInputStream dataInputStream = new DataInputStream(client.getInputStream());

                ((ContactReceiveActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The client is a resource variable and effectively final, so the UI
                        // runnable can use it to show the sender's IP address.
                        addressText.setText(client.getInetAddress().getHostAddress());
                    }
                });

                /**
                 * Receive mode: 0 receives contacts, 200 terminates the connection
                 */
                this.receiveMode = dataInputStream.readInt();

                // Wire format for mode 0 is an int count followed by count pairs of name and phone
                // strings.
                if (receiveMode == 0) {

                    contactCount = dataInputStream.readInt();
                    // Integer division happens before rounding, so the step is 100 / count rounded
                    // down. With 3 contacts the step is 33, reaching 33, 66 and 99 before the
                    // final 100. With more than 100 contacts the step is 0 and the loader stays at
                    // 0 until the end. A count of zero or less skips the loop and still reports
                    // 100.
                    progressStep = contactCount > 0 ? (int) (Math.ceil(Math.round(100 / contactCount))) : 0;

                    for (int i = 0; i < contactCount; i++) {

                        contactName = dataInputStream.readUTF();
                        contactPhone = dataInputStream.readUTF();
                        // Each contact gets its own batch of three inserts, so a failing contact
                        // does not undo those already saved.
                        ArrayList<ContentProviderOperation> saveContactProviderOperations = new ArrayList<ContentProviderOperation>();

                        // Index 0 of the batch is the raw contact insert; the name and phone rows
                        // back-reference it so they receive the new raw contact id.
                        int rawContactInsertIndex = saveContactProviderOperations.size();

                        // A null account type and name create a local contact that is not tied to
                        // any sync account.
                        saveContactProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                                .build());

                        saveContactProviderOperations.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName)
                                .build());

                        saveContactProviderOperations.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                        rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactPhone)
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build());

                        // A provider failure is rethrown as IOException, which ends the whole
                        // receive in the outer catch and marks the loader as failed.
                        try {
                            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, saveContactProviderOperations);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            throw new IOException(e);
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                            throw new IOException(e);
                        }
                        // With a single contact, no intermediate step is published and the loader
                        // jumps straight to 100.
                        if (contactCount > 1) {
                            publishProgress(progress += progressStep);
                        }

                    }
                    // The flag is set before the final 100 is published, so the connection-lost
                    // branch and the back press already treat the transfer as done.
                    contactsSaved = true;
                    publishProgress(100);
                } else if (receiveMode == 200) {

                    ((ContactReceiveActivity) context).runOnUiThread(new Runnable() {
                        // Mode 200 is a terminate request: the link and persistent groups are torn
                        // down on the UI thread, and null is returned so onPostExecute shows
                        // nothing.
                        @Override
                        public void run() {
                            ((ContactReceiveActivity) context).terminateConnection();
                            ((ContactReceiveActivity) context).deletePersistentGroups();

                        }
                    });
                } else {
                    ((ContactReceiveActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Invalid receiving mode, please select the appropriate type of receiving mode from home screen", Toast.LENGTH_LONG).show();
                        }
                    });
                    // 500 is the failure marker that onProgressUpdate turns into the loader's
                    // failure state.
                    publishProgress(500);
                }
                dataInputStream.close();
                socket.close();
                // Only mode 0 returns non-null, which is what makes onPostExecute announce the
                // receipt and close the connection.
                return receiveMode == 0 ? "" : null;
            } catch (IOException e) {
                // Any accept, read or save failure ends here; contacts already written before the
                // failure stay saved, and the loader shows failure.
                e.printStackTrace();
                Log.e("IOEXCEPTION", String.valueOf(e.getMessage()));
                publishProgress(500);
            }

            return null;
        }

        /* Following load contacts in an ArrayList */
        public ArrayList<TransferInfo> loadContacts() {

            // Reads every phone row sorted by display name ascending into TransferInfo objects
            // holding the row id, name and number; a contact with several numbers yields one entry
            // per number.
            ArrayList<TransferInfo> contacts = new ArrayList<TransferInfo>();
            Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            final String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone._ID
            };

            String newSortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
            Cursor contactsCursor = context.getContentResolver().query(contactsUri, projection,
                    null, null, newSortOrder);

            // When the query has no rows, moveToFirst leaves the cursor past the end, the loop
            // never runs and an empty list is returned.
            contactsCursor.moveToFirst();

            while (!contactsCursor.isAfterLast()) {

                String phone = contactsCursor.getString(
                        contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                String name = contactsCursor.getString(
                        contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                int id = contactsCursor.getInt(
                        contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                TransferInfo transferInfo = new TransferInfo();
                transferInfo.setContactId(id);
                transferInfo.setName(name);
                transferInfo.setPhoneNumber(phone);
                contacts.add(transferInfo);
                contactsCursor.moveToNext();
            }
            contactsCursor.close();

            return contacts;
        }

        /**
         * Shows a confirmation and closes the connection once contacts are received
         */
        @Override
        protected void onPostExecute(String result) {
            // A null result covers failures, terminate requests and unknown modes; only a
            // successful receive shows the toast and tears down the connection.
            if (result != null) {
                ((ContactReceiveActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Received", Toast.LENGTH_SHORT).show();
                        ((ContactReceiveActivity) context).terminateConnection();
                        ((ContactReceiveActivity) context).deletePersistentGroups();
                    }
                });

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Values below 100 only move the loader; 500 shows failure; 100, or any other value of
            // at least 100, sets the percent and completes the loader with success.
            if (values[0] < 100) {
                progressView.setPercent(values[0]);
            } else if (values[0] != 500) {
                progressView.setPercent(values[0]);
                progressView.stopOk();
            } else {
                progressView.stopFailure();
            }


        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the loader is visible before
            // any progress arrives.
            progressView.setVisibility(View.VISIBLE);
        }
    }
}
