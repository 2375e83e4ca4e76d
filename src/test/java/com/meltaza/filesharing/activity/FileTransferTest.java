package com.meltaza.filesharing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.meltaza.filesharing.service.FileTransferService;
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

import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pShadow.class)
public class FileTransferTest {

    private final File storage = Environment.getExternalStorageDirectory();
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
        P2pShadow.idle();
        assertEquals(View.VISIBLE, sender.findViewById(R.id.ripple_view).getVisibility());
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Receiver";
        peer.deviceAddress = "02:00:00:00:00:01";
        P2pShadow.peers.add(peer);
        P2pShadow.broadcast(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION, 0);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.available_devices_list_view);
        Finger.tap(devices.getChildAt(0));
        P2pShadow.idle();
        assertEquals("Attempting to connect...", ShadowToast.getTextOfLatestToast());

        P2pShadow.formGroup(receiver, "channel", true);
        P2pShadow.formGroup(sender, "p2pChannel", false);
        P2pShadow.broadcastConnected();
        P2pShadow.awaitListening();
        Finger.tap(sender.findViewById(R.id.send_contact_button));

        Intent send = shadowOf(sender).getNextStartedService();
        assertEquals("127.0.0.1", send.getStringExtra("address"));
        Robolectric.buildService(FileTransferService.class, send).create().startCommand(0, 1);
        P2pShadow.await(() -> sender.isFinishing() && receiver.isFinishing());

        for (String path : paths) {
            File got = new File(transferDir, new File(path).getName());
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(got.toPath()));
        }
    }

    @Test
    public void refusesNamesLeavingTheFolderAndListensAgainAfterwards() throws Exception {
        receive("../escape.txt").pause().stop().destroy();
        assertEquals("Failed to receive", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(storage, "escape.txt").exists());

        // the port is free again for the next receive
        FileReceiveActivity again = receive("ok.txt").get();
        P2pShadow.await(again::isFinishing);
        assertTrue(new File(transferDir, "ok.txt").exists());
    }

    /** A receive screen in a formed group, and a sender's stream of one file of 3 bytes. */
    private ActivityController<FileReceiveActivity> receive(String name) throws Exception {
        ActivityController<FileReceiveActivity> controller = Robolectric.buildActivity(FileReceiveActivity.class).setup();
        FileReceiveActivity receiver = controller.get();
        P2pShadow.formGroup(receiver, "channel", true);
        P2pShadow.broadcastConnected();
        P2pShadow.awaitListening();
        try (Socket socket = new Socket("127.0.0.1", 8988)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(1);
            out.writeInt(1);
            out.writeUTF(name);
            out.writeLong(3);
            out.write(new byte[]{1, 2, 3});
            out.flush();
            P2pShadow.await(() -> ShadowToast.getLatestToast() != null);
        }
        return controller;
    }
}
