/*
 * Runs a whole contact transfer inside one JVM, over loopback. Three contacts are put into the
 * in-memory provider, all three are picked, and the picker's outgoing intent is handed to the send
 * screen. A receive screen is first opened and then left, to show its listening socket is
 * released. A fresh receiver and sender are then put in a formed group, and the service started by
 * the send button is run by hand. The provider is read back only once both screens are finishing.
 */
package com.meltaza.filesharing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.meltaza.filesharing.service.ContactTransferService;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pShadow.class)
public class ContactTransferTest {

    @Test
    public void sendsPickedContactsIntoTheReceiversContacts() throws Exception {
        // Registers the Wi-Fi Direct system feature before any screen is built; without it the
        // screens take the path that the main-activity test drives.
        P2pShadow.enableWifiDirect();
        // Registering under ContactsContract.AUTHORITY sends every resolver call from the picker,
        // sender and receiver to this one instance, so received contacts land beside the seeded
        // ones.
        ContactsProviderStandIn contacts = Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        contacts.add("Ann", "555-0101");
        contacts.add("Bob", "555-0102");
        contacts.add("Cy", "555-0103");

        ContactPickerActivity picker = Robolectric.setupActivity(ContactPickerActivity.class);
        RecyclerView list = picker.findViewById(R.id.contacts_view);
        // getChildAt only returns rows that are laid out, so all three contact rows must be
        // attached after setup for these taps to reach them.
        for (int i = 0; i < 3; i++) {
            Finger.tap(list.getChildAt(i));
        }
        Finger.tap(picker.findViewById(R.id.choose_icon));
        // The intent the picker starts carries the chosen contacts and is passed unchanged to the
        // send screen below.
        Intent picked = shadowOf(picker).getNextStartedActivity();

        // a receive screen left before any sender came lets go of the port
        ActivityController<ContactReceiveActivity> left = Robolectric.buildActivity(ContactReceiveActivity.class).setup();
        P2pShadow.formGroup(left.get(), "p2pChannel", true);
        P2pShadow.broadcastConnected();
        // Waits until a thread blocks in ServerSocket.accept, so the destroy that follows happens
        // while the port is held.
        P2pShadow.awaitListening();
        left.pause().stop().destroy();
        // If no thread ever leaves accept, the next receiver could not listen and this await fails
        // with a timeout.
        P2pShadow.await(() -> !P2pShadow.listening());

        ContactReceiveActivity receiver = Robolectric.setupActivity(ContactReceiveActivity.class);
        ContactSendActivity sender = Robolectric.buildActivity(ContactSendActivity.class, picked).setup().get();
        // Both channels get their group info before the connected broadcast, because that
        // broadcast is what makes the screens read it.
        P2pShadow.formGroup(receiver, "p2pChannel", true);
        P2pShadow.formGroup(sender, "channel", false);
        P2pShadow.broadcastConnected();
        // The send button is tapped only after the receiver accepts connections; otherwise the
        // sender's connect would find no server.
        P2pShadow.awaitListening();
        Finger.tap(sender.findViewById(R.id.send_contact_button));
        Intent send = shadowOf(sender).getNextStartedService();
        // Robolectric records started services without running them, so the captured intent is run
        // through create and startCommand here.
        Robolectric.buildService(ContactTransferService.class, send).create().startCommand(0, 1);
        P2pShadow.await(() -> sender.isFinishing() && receiver.isFinishing());

        Cursor saved = receiver.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
        StringBuilder names = new StringBuilder();
        while (saved.moveToNext()) {
            // Column 0 is the number and column 1 the name, in the provider's column order, so
            // each entry reads as "name number;".
            names.append(saved.getString(1)).append(' ').append(saved.getString(0)).append(';');
        }
        // Six entries: the three seeded rows come first, then the three the receiver inserted, in
        // insertion order, so "Ann 555-0101;" appears twice.
        assertEquals("Ann 555-0101;Bob 555-0102;Cy 555-0103;Ann 555-0101;Bob 555-0102;Cy 555-0103;", names.toString());
    }
}
