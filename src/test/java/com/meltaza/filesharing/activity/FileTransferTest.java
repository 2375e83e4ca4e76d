/*
 * Tests file sending between the two screens on one host, and the receive side's handling of
 * streams written by hand. Some tests play the sender with a plain Socket that writes mode, file
 * count, UTF name, size and then the bytes. Another plays the receiver with a ServerSocket. This
 * lets cut streams, names that leave the folder, a mode-only connection and a peer that resets be
 * produced exactly. P2pShadow forms the groups, delivers the broadcasts, and polls while worker
 * threads run.
 */
package com.meltaza.filesharing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.meltaza.filesharing.service.FileTransferService;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.Finger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pShadow.class)
public class FileTransferTest {

    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Received files are expected in this folder under external storage.
     */
    private final File transferDir = new File(storage, "Transfer Data");

    @Before
    public void setUp() {
        P2pShadow.enableWifiDirect();
    }

    @Test
    public void sendsPickedFilesToTheReceiverOverWifiDirect() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.pdf", "b.zip", "c.doc"}) {
            File file = new File(storage, "Documents/" + name);
            file.getParentFile().mkdirs();
            // Sizes 2500, 2501 and 2502, each with byte 7 set to 0, 1 or 2, so every file differs
            // and any mix-up of contents fails the byte comparison.
            byte[] bytes = new byte[2500 + paths.size()];
            bytes[7] = (byte) paths.size();
            Files.write(file.toPath(), bytes);
            paths.add(file.getPath());
        }
        FileReceiveActivity receiver = Robolectric.setupActivity(FileReceiveActivity.class);
        FileSendActivity sender = Robolectric.buildActivity(FileSendActivity.class,
                new Intent().putStringArrayListExtra("files_path_array", paths)).setup().get();

        // search, pick the peer, connect
        P2pShadow.broadcast(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        Finger.tap(sender.findViewById(R.id.device_search_button));
        // Runs the onSuccess that discoverPeers posted; the ripple must be visible only after
        // that.
        P2pShadow.idle();
        assertEquals(View.VISIBLE, sender.findViewById(R.id.ripple_view).getVisibility());
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Receiver";
        peer.deviceAddress = "02:00:00:00:00:01";
        // requestPeers returns this list, so the peer must be added before the peers-changed
        // broadcast.
        P2pShadow.peers.add(peer);
        P2pShadow.broadcast(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        // a second report replaces the sheet
        P2pShadow.broadcast(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION, 0);
        assertFalse(first.isShowing());
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.available_devices_list_view);
        // Tapping the only listed device starts the connect, which the toast below confirms.
        Finger.tap(devices.getChildAt(0));
        P2pShadow.idle();
        assertEquals("Attempting to connect...", ShadowToast.getTextOfLatestToast());
        // the peer declines: no group forms, and the next report shows the sheet again
        P2pShadow.noGroup(sender, "p2pChannel");
        P2pShadow.noGroup(receiver, "channel");
        P2pShadow.broadcastDisconnected();
        P2pShadow.broadcast(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The receive screen's field is "channel" and it owns the group; the send screen's field
        // is "p2pChannel".
        P2pShadow.formGroup(receiver, "channel", true);
        P2pShadow.formGroup(sender, "p2pChannel", false);
        P2pShadow.broadcastConnected();
        P2pShadow.awaitListening();
        Finger.tap(sender.findViewById(R.id.send_contact_button));

        Intent send = shadowOf(sender).getNextStartedService();
        // The address is the group owner address that formGroup set, the loopback one.
        assertEquals("127.0.0.1", send.getStringExtra("address"));
        // The recorded service intent is run by hand, as Robolectric does not run started
        // services.
        Robolectric.buildService(FileTransferService.class, send).create().startCommand(0, 1);
        P2pShadow.await(() -> sender.isFinishing() && receiver.isFinishing());

        for (String path : paths) {
            File got = new File(transferDir, new File(path).getName());
            // Each file is found in the transfer folder by its base name and must match its source
            // byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(got.toPath()));
        }
    }

    @Test
    public void refusesNamesLeavingTheFolderAndListensAgainAfterwards() throws Exception {
        // The sender names the file "../escape.txt", which would resolve into the storage root;
        // the test expects a failure toast and no file there.
        receive("../escape.txt").pause().stop().destroy();
        assertEquals("Failed to receive", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(storage, "escape.txt").exists());

        // a screen left before any sender came frees the port too
        listening().pause().stop().destroy();
        P2pShadow.await(() -> !P2pShadow.listening());

        // the port is free again for the next receive
        FileReceiveActivity again = receive("ok.txt").get();
        // A successful receive finishes the screen, which is the signal to wait for here.
        P2pShadow.await(again::isFinishing);
        assertTrue(new File(transferDir, "ok.txt").exists());
    }

    @Test
    public void completesOnlyWhenTheWholeFileArrived() throws Exception {
        // Clears earlier toasts, so the awaits below react only to toasts from this test.
        ShadowToast.reset();
        ActivityController<FileReceiveActivity> screen = listening();
        FileReceiveActivity receiver = screen.get();
        AnimatedCircleLoadingView progress = receiver.findViewById(R.id.file_transfer_progress_bar);
        try (Socket socket = new Socket("127.0.0.1", 8988)) {
            DataOutputStream out = header(socket, "big.bin", 2000);
            out.write(new byte[1990]);
            out.flush();
            // 1990 of 2000 bytes is 99.5%, and the bar is expected to show 99, so the percentage
            // is never rounded up to 100 before the last bytes.
            P2pShadow.await(() -> (int) ReflectionHelpers.getField(progress, "percent") == 99);
            // At 99% the screen must still be open; only the complete file finishes it.
            assertFalse(receiver.isFinishing());
            out.write(new byte[10]);
            out.flush();
            P2pShadow.await(() -> ShadowToast.getLatestToast() != null);
        }
        assertEquals("Received", ShadowToast.getTextOfLatestToast());
        assertTrue(receiver.isFinishing());
        // Destroying the screen frees the port before the next listening() call binds it again.
        screen.pause().stop().destroy();

        // a sender gone after 3 of 10 bytes: a failure, and no part file is kept
        ShadowToast.reset();
        screen = listening();
        receiver = screen.get();
        try (Socket socket = new Socket("127.0.0.1", 8988)) {
            // Only 3 of the announced 10 bytes are sent; the try-with-resources close then ends
            // the stream early.
            DataOutputStream out = header(socket, "cut.bin", 10);
            out.write(new byte[3]);
            out.flush();
        }
        P2pShadow.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to receive", ShadowToast.getTextOfLatestToast());
        // The partial file must be removed, and the screen stays open for another attempt.
        assertFalse(new File(transferDir, "cut.bin").exists());
        assertFalse(receiver.isFinishing());
        screen.pause().stop().destroy();

        // a sender that only ends the connection (mode 200) sent nothing to be received
        ShadowToast.reset();
        screen = listening();
        receiver = screen.get();
        try (Socket socket = new Socket("127.0.0.1", 8988)) {
            // Only the mode is written, with no file count or file after it.
            new DataOutputStream(socket.getOutputStream()).writeInt(200);
            P2pShadow.await(() -> ShadowToast.getLatestToast() != null);
        }
        assertEquals("Failed to receive", ShadowToast.getTextOfLatestToast());
        assertFalse(receiver.isFinishing());
    }

    @Test
    public void aSendThatBreaksOffReportsFailureOnly() throws Exception {
        File big = new File(storage, "big.bin");
        // 8 MiB (8,388,608 bytes) keeps the send running well after the peer closes.
        Files.write(big.toPath(), new byte[8 * 1024 * 1024]);
        List<Integer> reported = new CopyOnWriteArrayList<>();
        Intent send = new Intent(P2pShadow.context(), FileTransferService.class)
                .setAction("com.meltaza.filesharing.service.FILE_SEND")
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        reported.add(resultData.getInt("progress"));
                    }
                })
                .putStringArrayListExtra("file_paths_array", new ArrayList<>(List.of(big.getPath())))
                .putExtra("port", 8988)
                .putExtra("address", "127.0.0.1");
        // The server socket is bound before startCommand, so the service's connect finds a
        // listener.
        try (ServerSocket peer = new ServerSocket(8988)) {
            Robolectric.buildService(FileTransferService.class, send).create().startCommand(0, 1);
            // the peer reads the header, then goes
            Socket socket = peer.accept();
            new DataInputStream(socket.getInputStream()).readFully(new byte[12]);
            // A linger of zero makes close send a reset instead of a normal close, so the sender's
            // next write fails promptly.
            socket.setSoLinger(true, 0);
            socket.close();
            // 500 is the progress value this test treats as the failure report; waiting for it
            // ensures the send has ended.
            P2pShadow.await(() -> reported.contains(500));
        }
        // A broken send must never report 100; the list is printed if it does.
        assertFalse(reported.toString(), reported.contains(100));
    }

    /** A receive screen in a formed group, listening for a sender. */
    private ActivityController<FileReceiveActivity> listening() throws Exception {
        // Built with setup so the screen is resumed and has its channel before the group is formed
        // on it.
        ActivityController<FileReceiveActivity> controller = Robolectric.buildActivity(FileReceiveActivity.class).setup();
        P2pShadow.formGroup(controller.get(), "channel", true);
        P2pShadow.broadcastConnected();
        P2pShadow.awaitListening();
        return controller;
    }

    /** Mode 1, one file, its name and size, as the sender writes them. */
    private static DataOutputStream header(Socket socket, String name, long size) throws Exception {
        // Writes are buffered, so callers must flush before the receiver sees anything.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF(name);
        out.writeLong(size);
        return out;
    }

    /** A receive screen in a formed group, and a sender's stream of one file of 3 bytes. */
    private ActivityController<FileReceiveActivity> receive(String name) throws Exception {
        ActivityController<FileReceiveActivity> controller = listening();
        try (Socket socket = new Socket("127.0.0.1", 8988)) {
            // Three bytes, 1, 2 and 3, match the size of 3 written in the header.
            DataOutputStream out = header(socket, name, 3);
            out.write(new byte[]{1, 2, 3});
            out.flush();
            // Returns only after the receiver shows a toast, so callers can read the outcome
            // straight away.
            P2pShadow.await(() -> ShadowToast.getLatestToast() != null);
        }
        return controller;
    }
}
