/*
 * Runs a receive screen: it finds a Wi-Fi Direct peer, then takes files over a TCP socket into a
 * "Transfer Data" folder on external storage. Tapping search calls startDiscovery, and a 30-second
 * timer ends the search. When a group forms, onConnectionInfoAvailable starts a ReceiveTask. The
 * task listens on port 8988 and reads the protocol, drives the circular progress view, and on
 * success or failure calls terminateConnection and deletePersistentGroups. The task stores its
 * server socket in the activity so onDestroy can close it, and the static transferComplete flag is
 * shared by every instance of the screen.
 */
package com.meltaza.filesharing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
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

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.wifi.WifiP2pStateReceiver;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.skyfishjy.library.RippleBackground;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;

public class FileReceiveActivity extends BannerAdActivity implements View.OnClickListener, WifiP2pManager.ConnectionInfoListener {

    /**
     * Static, so the value is seen by every instance of the screen. The task sets it once all
     * files arrive, and the success end of the progress animation resets it. While it is true, a
     * disconnect leaves the search controls hidden and back presses skip the termination dialog.
     */
    private static boolean transferComplete;

    /**
     * On a formed group, switches the UI to the connection details and starts a new ReceiveTask.
     * When the group is gone, it only restores the search controls if no transfer has completed.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        if (wifiP2pInfo.groupFormed) {
            connected = true;
            connectionStatusText.setText(R.string.connected);
            rippleView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            instructionsText.setVisibility(View.GONE);
            connectionDetailsLayout.setVisibility(View.VISIBLE);

            // The group info arrives asynchronously. deviceIdText is the same view the task later
            // fills with the sender's IP, so on a client the owner's MAC address shows until a
            // sender connects.
            wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {
                    // On the group owner the field is left as it is here; only the task's accept
                    // callback fills it.
                    if (!group.isGroupOwner()) {
                        deviceIdText.setText(group.getOwner().deviceAddress);
                    }
                }
            });
            new ReceiveTask(this, progressView, deviceIdText).execute();
            searchButton.setVisibility(View.GONE);
        } else {
            connected = false;
            connectionDetailsLayout.setVisibility(View.GONE);
            // After a finished transfer the search controls stay hidden, because the screen is
            // about to close once the progress animation ends.
            if (!transferComplete) {
                transferComplete = false;
                searchButton.setVisibility(View.VISIBLE);
                instructionsText.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the context passed in must still
     * be a FileReceiveActivity, because every callback casts it. bytesReceived counts bytes of the
     * current file, percentStep and percentAccum track progress across several files, and mode
     * holds the first int the sender wrote.
     */
    public static class ReceiveTask extends AsyncTask<Void, Integer, String> {

        private long bytesReceived = 0;
        private int percentStep = 0, percentAccum = 0;
        private int mode = -1;
        private Context context;
        private TextView addressText;
        private AnimatedCircleLoadingView progressView;

        /**
         * Private, so only the enclosing activity can create the task.
         */
        private ReceiveTask(Context context, AnimatedCircleLoadingView progressView, TextView addressText) {
            this.context = context;
            this.progressView = progressView;
            this.addressText = addressText;
        }

        /**
         * Returns "" only when a mode-1 session read every file, and null in every other case;
         * onPostExecute turns that into the "Received" or "Failed" outcome.
         */
        @Override
        protected String doInBackground(Void... voids) {
            // The sender must connect to this same port. accept() blocks the background thread
            // until one client arrives. Both sockets are closed on failure too, so a retry can
            // listen, and the screen closes the server socket when it goes before a sender came.
            try (ServerSocket serverSocket = ((FileReceiveActivity) context).serverSocket = new ServerSocket(8988);
                 Socket client = serverSocket.accept()) {
                ((FileReceiveActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is touched from the UI thread because doInBackground runs on a
                        // worker thread.
                        addressText.setText(client.getInetAddress().getHostAddress());
                    }
                });

                InputStream inputStream = client.getInputStream();
                final DataInputStream dataInputStream = new DataInputStream(inputStream);
                // The sender announces the mode first: 1 = files follow, 200 = close the connection
                mode = dataInputStream.readInt();

                // Mode 1 expects an int file count, then for each file a modified-UTF name, a long
                // byte size and exactly that many raw bytes. For example, count 2 means name, size
                // and bytes, then name, size and bytes again.
                if (mode == 1) {
                    final int fileCount = dataInputStream.readInt();
                    for (int j = 0; j < fileCount; j++) {
                        // The division is integer arithmetic, so with 3 files the step is 100 / 3
                        // = 33 and the bar reaches 99 before the final 100. With 150 files 100 /
                        // 150 = 0, so the bar stays at 0 until the end. A count of 0 never enters
                        // the loop, so this division never runs with zero.
                        percentStep = (int) Math.ceil(Math.round(100 / fileCount));
                        String fileName = dataInputStream.readUTF();
                        File file = new File(Environment.getExternalStorageDirectory() + "/Transfer Data/" + fileName);
                        // Keep received files inside the target folder
                        String basePath = new File(Environment.getExternalStorageDirectory() + "/Transfer Data").getCanonicalPath();
                        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                            throw new IOException("Invalid file name: " + fileName);
                        }
                        File newDirectory = new File(file.getParent());
                        if (!newDirectory.exists()) {
                            newDirectory.mkdirs();
                        }
                        // A file with the same name is replaced rather than renamed.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        OutputStream outputStream = new FileOutputStream(file);

                        // The size comes after the name in the stream, so it can only be read once
                        // the target file is set up.
                        long filesize = dataInputStream.readLong();
                        byte buffer[] = new byte[1024];
                        bytesReceived = 0;
                        try {
                            while (bytesReceived < filesize) {
                                int read = 0;
                                int readLength;
                                // The request is capped at the bytes left in this file so the read
                                // never consumes the next file's name and size. For a 2500-byte
                                // file the reads ask for 1024, 1024 and then 452.
                                if ((filesize - bytesReceived) > buffer.length) {
                                    readLength = buffer.length;
                                } else {
                                    readLength = (int) (filesize - bytesReceived);
                                }
                                // read may return fewer bytes than requested, so the loop repeats
                                // until bytesReceived reaches filesize; at end of stream it
                                // returns -1.
                                read = dataInputStream.read(buffer, 0, readLength);
                                // A sender that stops before the announced size fails the
                                // session.
                                if (read > 0) {
                                    bytesReceived += read;
                                    outputStream.write(buffer, 0, read);
                                    // Only a single file reports progress per chunk. For example,
                                    // 512 of 2048 bytes gives 25. With several files the bar moves
                                    // only after each whole file.
                                    if (fileCount == 1) {
                                        publishProgress((int) (bytesReceived / (float) filesize * 100));
                                        Log.e("Progress", "" + (int) (bytesReceived / (float) filesize * 100));
                                    }
                                } else {
                                    throw new EOFException("Sender stopped at " + bytesReceived + " of " + filesize);
                                }
                            }
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("IOEXCEPTION", e.toString());
                            ((FileReceiveActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Failed to receive", Toast.LENGTH_SHORT).show();
                                    ((FileReceiveActivity) context).terminateConnection();
                                    ((FileReceiveActivity) context).deletePersistentGroups();
                                }
                            });
                            // A failure here ends the session; the partial file is not kept.
                            outputStream.close();
                            file.delete();
                            // 500 makes onProgressUpdate show the failure animation; the null
                            // return then leads onPostExecute to its failure branch as well.
                            publishProgress(500);
                            return null;
                        }
                        // The accumulated value stays below 100 (33, 66, 99 for three files), so
                        // stopOk is never reached before the final publishProgress(100).
                        if (fileCount > 1) {
                            percentAccum = percentAccum + percentStep;
                            publishProgress(percentAccum);
                        }
                        // Asks the media scanner to index the finished file so other apps can list
                        // it.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                    // Set only after the loop has written every announced file.
                    transferComplete = true;
                } else if (mode == 200) {
                    ((FileReceiveActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((FileReceiveActivity) context).terminateConnection();
                            ((FileReceiveActivity) context).deletePersistentGroups();
                        }
                    });
                } else {
                    ((FileReceiveActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Invalid receiving mode, please select the appropriate type of receiving mode from home screen", Toast.LENGTH_LONG).show();
                        }
                    });
                    // 500 takes the failure branch in onProgressUpdate.
                    publishProgress(500);
                }
                // Only received files complete the progress and show "Received".
                if (mode == 1) {
                    publishProgress(100);
                }
                dataInputStream.close();
                serverSocket.close();
                // Mode 200 and unknown modes both return null, so they end in the failure toast
                // even though no data was lost.
                return mode == 1 ? "" : null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IOEXCEPTION", String.valueOf(e.getMessage()));
                ((FileReceiveActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Failed to receive", Toast.LENGTH_SHORT).show();
                        ((FileReceiveActivity) context).terminateConnection();
                        ((FileReceiveActivity) context).deletePersistentGroups();
                    }
                });
                publishProgress(500);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread here runs the action
            // at once instead of posting it.
            if (s != null) {
                ((FileReceiveActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Received", Toast.LENGTH_SHORT).show();
                        ((FileReceiveActivity) context).terminateConnection();
                        ((FileReceiveActivity) context).deletePersistentGroups();
                    }
                });
            } else {
                ((FileReceiveActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Failed to receive", Toast.LENGTH_SHORT).show();
                        ((FileReceiveActivity) context).terminateConnection();
                        ((FileReceiveActivity) context).deletePersistentGroups();
                    }
                });
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // 500 takes the failure branch. Only 100 and more end with ok: a single file can be at
            // 99 before its last bytes, and three files end at 33 * 3 before the final 100.
            if (values[0] < 100) {
                progressView.setPercent(values[0]);
            } else if (values[0] != 500) {
                // The percent is set before stopOk so the bar shows the final value when the
                // success animation starts.
                progressView.setPercent(values[0]);
                progressView.stopOk();
            } else {
                progressView.stopFailure();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the bar is visible before the socket
            // starts listening.
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private WifiP2pStateReceiver wifiReceiver;

    /**
     * Assigned by ReceiveTask when it opens the socket, so onDestroy can close it and unblock an
     * accept still waiting for a sender.
     */
    private ServerSocket serverSocket;

    private IntentFilter intentFilter;

    /**
     * Changed only through setWifiEnabled; onClick starts discovery only while it is true.
     */
    private boolean wifiEnabled = false;

    public void setWifiEnabled(boolean enabled) {
        wifiEnabled = enabled;
    }

    private WifiP2pManager wifiP2pManager;

    private WifiP2pManager.Channel channel;

    private Toolbar toolbar;
    private Button searchButton;
    private AnimatedCircleLoadingView progressView;
    private RippleBackground rippleView;
    private CountDownTimer discoveryTimer;
    private RelativeLayout connectionDetailsLayout;
    private TextView instructionsText, connectionStatusText, deviceIdText;
    /**
     * Set by onConnectionInfoAvailable and cleared by terminateConnection. It decides whether the
     * search controls come back and whether back presses ask for confirmation.
     */
    private boolean connected = false;

    private AnalyticsTracker analyticsTracker;
    private LinearLayout bannerLayout;

    /**
     * The UI changes only after the framework accepts the request. On success the 30-second
     * discoveryTimer is started, and its onFinish performs the same teardown as stopDiscovery.
     */
    private void startDiscovery() {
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
            public void onFailure(int error) {
                Toast.makeText(FileReceiveActivity.this, "Failed to initiate search", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The stop result is ignored and the ripple is torn down right away. The search button and
     * instructions return only if no group is connected.
     */
    private void stopDiscovery() {
        wifiP2pManager.stopPeerDiscovery(channel, new WifiP2pManager.ActionListener() {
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

    /**
     * Scans the system feature list for the Wi-Fi Direct feature name, ignoring case, and returns
     * false when no entry matches.
     */
    private boolean isWifiDirectSupported(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        for (FeatureInfo info : features) {
            if (info != null && info.name != null && info.name.equalsIgnoreCase("android.hardware.wifi.direct")) {
                return true;
            }
        }
        return false;
    }

    // Clears remembered Wi-Fi Direct groups through the hidden deletePersistentGroup API
    private void deletePersistentGroups() {
        // Every public method with this name is invoked for network ids 0 to 31 with a null
        // listener. The first exception from any call ends all remaining attempts, and the
        // exception is only printed.
        try {
            Method[] methods = WifiP2pManager.class.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("deletePersistentGroup")) {
                    for (int netId = 0; netId < 32; netId++) {
                        methods[i].invoke(wifiP2pManager, channel, netId, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because every lookup depends on the inflated layout.
     * startDeterminate puts the progress view into percentage mode, so later setPercent calls take
     * effect.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.receive));

        rippleView = findViewById(R.id.ripple_view);

        searchButton = findViewById(R.id.device_search_button);
        connectionDetailsLayout = findViewById(R.id.connection_details_layout);

        instructionsText = findViewById(R.id.instructions_text);
        deviceIdText = findViewById(R.id.device_id);
        connectionStatusText = findViewById(R.id.connection_status);
        progressView = findViewById(R.id.file_transfer_progress_bar);
        progressView.startDeterminate();
        bannerLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, bannerLayout);
    }

    /**
     * The dialog appears only mid-session. Choosing Terminate tears down the connection but leaves
     * the screen open, so a second back press then leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (connected && !transferComplete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyCustomDialog);
            builder.setTitle("Connection will be terminated");
            builder.setMessage("Doing this action will terminate the wifi direct connection");
            builder.setPositiveButton("Terminate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    analyticsTracker.logEvent("Connection Termination Button", "Button Tapped");
                    terminateConnection();
                    deletePersistentGroups();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Discovery starts only when the search button is tapped and Wi-Fi is reported on; otherwise a
     * toast asks the user to enable it.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.device_search_button) {
            if (wifiEnabled) {
                analyticsTracker.logEvent("Device Search Button", "Button Tapped");
                startDiscovery();
            } else {
                Toast.makeText(this, "Please turn Wi-Fi to on", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_photo);
        analyticsTracker = new AnalyticsTracker(this);
        initViews();
        // Lifts the main thread's StrictMode checks for the rest of the process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        intentFilter = new IntentFilter();
        // Without Wi-Fi Direct support, wifiP2pManager, channel and wifiReceiver all stay null;
        // onPause and terminateConnection check for null before using them.
        if (isWifiDirectSupported(this)) {
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

            wifiP2pManager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
            channel = wifiP2pManager.initialize(this, getMainLooper(), null);
            // Runs before any connection so groups remembered from earlier sessions are cleared at
            // startup.
            deletePersistentGroups();
            wifiReceiver = new WifiP2pStateReceiver(wifiP2pManager, channel, this);
        } else {
            Toast.makeText(this, "Wifi Direct is not supported on this device", Toast.LENGTH_SHORT).show();
        }
        // Runs 30 seconds in total; the one-second ticks do nothing.
        discoveryTimer = new CountDownTimer(1000 * 30, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Same teardown as stopDiscovery, done only when rippleView.isRippleAnimationRunning() holds.
                if (rippleView.isRippleAnimationRunning()) {
                    wifiP2pManager.stopPeerDiscovery(channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int i) {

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
        // Only a successful end state resets the static flag and closes the screen; a failure end
        // leaves the screen open for another attempt.
        progressView.setAnimationListener(new AnimatedCircleLoadingView.AnimationListener() {

            @Override
            public void onAnimationEnd(boolean endState) {
                if (endState) {
                    transferComplete = false;
                    finish();
                }
            }
        });
        analyticsTracker.trackScreen(this, "Files Receive Screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A receive still waiting for its sender lets go of the port.
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getCurrentFocus can return null here, and the resulting NullPointerException is caught
        // and only printed.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's home arrow behaves like back, so an active, unfinished session still asks for
     * confirmation. Returning false leaves other menu items to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (connected && !transferComplete) {
                onBackPressed();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * The receiver and discovery exist only when Wi-Fi Direct is supported, so both are skipped
     * when wifiReceiver is null.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            stopDiscovery();
        }
    }

    /**
     * Registers the receiver for the actions added to intentFilter in onCreate; onPause
     * unregisters it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Only the group owner removes the group, and that removal is asynchronous. The UI is reset at
     * once, whatever the result of the request.
     */
    public void terminateConnection() {
        if (wifiP2pManager != null && channel != null) {
            wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
                    if (wifiP2pGroup != null && wifiP2pManager != null && channel != null) {
                        if (wifiP2pGroup.isGroupOwner()) {
                            wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {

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
                }
            });
        }
        connected = false;
        connectionDetailsLayout.setVisibility(View.GONE);
        if (!transferComplete) {
            searchButton.setVisibility(View.VISIBLE);
        }
    }
}
