/*
 * Sends a list of contacts to a peer over TCP and reports progress to the caller's ResultReceiver.
 * For the CONTACT_SEND action it writes a type marker 0 and the count, then each contact's name
 * followed by its phone number as UTF strings, so a reader has to consume them in that order.
 * Every update goes out with result code 1 under "progress": running values while sending, 100
 * when done and 500 on an I/O failure.
 */
package com.meltaza.filesharing.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import app.state.TransferInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class ContactTransferService extends IntentService {

    private int progress = 0;
    private int step = 0;
    private String address;
    private int port;
    private ArrayList<TransferInfo> contacts = new ArrayList<>();

    public ContactTransferService() {
        super("ContactTransferService");
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onHandleIntent(Intent intent) {
        // The caller must put a ResultReceiver under "receiver"; a single Bundle is reused, and
        // each update overwrites it.
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle bundle = new Bundle();
        if (intent.getAction().equals("com.meltaza.filesharing.service.CONTACT_SEND")) {
            contacts = (ArrayList<TransferInfo>) intent.getSerializableExtra("contact_array");
            port = intent.getIntExtra("port", 0);
            address = intent.getStringExtra("address");
            // Worked example: with 3 contacts, integer division gives 100/3 = 33, so progress
            // reads 33, 66 and 99, then jumps to 100 after the loop.
            step = (int) Math.ceil(Math.round(100 / contacts.size()));
            Socket socket = new Socket();
            DataOutputStream dos;
            try {
                socket.bind(null);
                socket.connect((new InetSocketAddress(address, port)), 5000);
                dos = new DataOutputStream(socket.getOutputStream());
                // transfer type: contacts
                dos.writeInt(0);
                dos.writeInt(contacts.size());
                for (int i = 0; i < contacts.size(); i++) {
                    dos.writeUTF(contacts.get(i).getName());
                    dos.writeUTF(contacts.get(i).getPhoneNumber());
                    // With a single contact no per-item update is sent, and the only report is the
                    // final 100.
                    if (contacts.size() > 1) {
                        progress += step;
                        bundle.putInt("progress", progress);
                        receiver.send(1, bundle);
                    }
                }
                bundle.putInt("progress", 100);
                receiver.send(1, bundle);
                dos.flush();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IOEXCEPTION", e.getMessage());
                // 500 lies outside the 0 to 100 range, so the receiver can tell a failure apart
                // from progress.
                bundle.putInt("progress", 500);
                receiver.send(1, bundle);
            } finally {
                if (socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("IOEXCEPTION", e.getMessage());
                        bundle.putInt("progress", 500);
                        receiver.send(1, bundle);
                    }
                }
            }
        }
        stopSelf();
    }
}
