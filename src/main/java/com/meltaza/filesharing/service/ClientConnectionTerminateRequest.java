/*
 * Sends a single termination message to a peer. For an intent with the CONNECTION_TERMINATE
 * action, it opens a TCP socket to the address and port taken from the extras, writes one int and
 * closes the connection. Intents with any other action are ignored.
 */
package com.meltaza.filesharing.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientConnectionTerminateRequest extends IntentService {

    private String address;
    private int port;

    public ClientConnectionTerminateRequest() {
        super("ClientConnectionTerminateRequest");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getAction().equals("com.meltaza.filesharing.service.CONNECTION_TERMINATE")) {
            port = intent.getIntExtra("port", 0);
            address = intent.getStringExtra("address");
            DataOutputStream dos;
            Socket socket = new Socket();
            try {
                // bind(null) gives the socket an ephemeral local port on any local address before
                // it connects.
                socket.bind(null);
                // The connect attempt gives up after 5000 ms; a timeout or refusal arrives as an
                // IOException, which is only logged.
                socket.connect((new InetSocketAddress(address, port)), 5000);
                dos = new DataOutputStream(socket.getOutputStream());
                // terminate request code
                dos.writeInt(200);
                dos.flush();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IOEXCEPTION", e.getMessage());
            } finally {
                // isConnected only tells whether a connection was ever made, so it stays true
                // after dos.close; closing the socket again here has no further effect.
                if (socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("IOEXCEPTION", e.getMessage());
                    }
                }
            }
        }
    }
}
