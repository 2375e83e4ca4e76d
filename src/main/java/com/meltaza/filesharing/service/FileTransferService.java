/*
 * Streams one or more files to a peer over TCP and reports progress through the caller's
 * ResultReceiver. For the FILE_SEND action it writes a type marker 1 and the file count. Then, for
 * each path, it writes the bare file name, the file's length as a long and the raw bytes in chunks
 * of up to 1024. Progress goes out with result code 1 under "progress": after each chunk when
 * there is one file, after each file when there are several, then 100 on success or 500 on any I/O
 * failure.
 */
package com.meltaza.filesharing.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class FileTransferService extends IntentService {

    private int progress = 0;
    private int step = 0;
    private String address;
    private int port;
    /**
     * bytesSent is added to for every chunk of every file, but it is only read to compute the
     * percentage when there is a single file.
     */
    private long bytesSent = 0;
    private ArrayList<String> filePaths = new ArrayList<>();

    public FileTransferService() {
        super("FileTransferService");
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        DataOutputStream dos;
        Bundle bundle = new Bundle();
        if (intent.getAction().equals("com.meltaza.filesharing.service.FILE_SEND")) {
            filePaths = intent.getStringArrayListExtra("file_paths_array");
            port = intent.getIntExtra("port", 0);
            address = intent.getStringExtra("address");
            Socket socket = new Socket();
            try {
                socket.bind(null);
                socket.connect((new InetSocketAddress(address, port)), 5000);
                dos = new DataOutputStream(socket.getOutputStream());
                // transfer type: files
                dos.writeInt(1);
                dos.writeInt(filePaths.size());
                // Worked example: with 4 files, 100/4 = 25, so progress reads 25, 50, 75 and 100
                // after each file, followed by the final 100.
                step = (int) Math.ceil(Math.round(100 / filePaths.size()));
                for (String s : filePaths) {
                    File file = new File(s);
                    // Only the part after the last '/' is sent, so the peer receives the name
                    // without its folders; writeUTF throws for a name longer than 65535 encoded
                    // bytes, and that failure is reported as 500.
                    dos.writeUTF(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1));
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    final long fileSize = file.length();
                    // A file that cannot be opened throws FileNotFoundException, which is an
                    // IOException, so the outer catch reports 500.
                    FileInputStream fis = new FileInputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    // The length goes out before the content, so the peer knows how many of the
                    // bytes that follow belong to this file.
                    dos.writeLong(fileSize);
                    // a failure while copying one file ends the whole transfer with 500, since the
                    // peer expects the announced length
                    try {
                        while ((bytesRead = bis.read(buffer)) != -1) {
                            bytesSent += bytesRead;
                            dos.write(buffer, 0, bytesRead);
                            if (filePaths.size() == 1) {
                                // The float casts stop integer division from giving 0 until the
                                // very end; for example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                                bundle.putInt("progress", (int) (((float) bytesSent / (float) fileSize) * 100));
                                receiver.send(1, bundle);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("IOEXCEPTION", e.toString());
                        throw e;
                    } finally {
                        // The file stream is closed whether the copy finished or threw, before the
                        // exception moves on to the outer catch.
                        bis.close();
                    }
                    if (filePaths.size() > 1) {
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
        // The list is emptied after every intent, including one whose action did not match.
        filePaths.clear();
        stopSelf();
    }
}
