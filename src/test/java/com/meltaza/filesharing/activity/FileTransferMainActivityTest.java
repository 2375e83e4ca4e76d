/*
 * Drives the home screen through its tiles, the send/receive sheet each tile opens, the overflow
 * menu, the permission rationales and the received-files list. Which screen a tap opens is read
 * from the next started activity intent. Permissions are granted on the Robolectric application or
 * left denied. The system's answer to a request is simulated by calling onRequestPermissionsResult
 * directly with the permissions that were last requested.
 */
package com.meltaza.filesharing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileTransferMainActivityTest {

    /**
     * Every permission these screens request; granting all of them lets each tap go straight to
     * its screen, with no rationale dialog.
     */
    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /**
     * Three denials, passed as the grant results for whichever request was made last.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED};

    @Test
    public void tilesSheetAndMenuOpenTheirScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        FileTransferMainActivity home = Robolectric.setupActivity(FileTransferMainActivity.class);
        // After setup, the banner container is expected to hold an AdView as its first child.
        assertTrue(((ViewGroup) home.findViewById(R.id.layout_banner)).getChildAt(0) instanceof AdView);

        Finger.tap(home.findViewById(R.id.videos_button));
        // The sheet is whatever dialog the tile tap showed last.
        Dialog sheet = ShadowDialog.getLatestDialog();
        Finger.tap(sheet.findViewById(R.id.send_button));
        assertEquals(VideoPickerActivity.class, opened(home));
        assertFalse(sheet.isShowing());
        // Choosing send is expected both to close the sheet and to create the "Transfer Data"
        // folder in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Transfer Data").isDirectory());

        Finger.tap(home.findViewById(R.id.photos_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.receive_button));
        assertEquals(FileReceiveActivity.class, opened(home));
        Finger.tap(home.findViewById(R.id.contacts_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.send_button));
        assertEquals(ContactPickerActivity.class, opened(home));
        // This tile opens its list directly, with no sheet in between.
        Finger.tap(home.findViewById(R.id.received_files_buttons));
        assertEquals(ReceivedFilesActivity.class, opened(home));

        Finger.tap(home.findViewById(R.id.menu_button));
        // The menu item is found by its visible text, so the about_us string and the shown label
        // must match.
        Finger.tapText(home.getString(R.string.about_us));
        assertEquals(AboutUsActivity.class, opened(home));
    }

    @Test
    public void deniedPermissionsShowTheirOwnRationale() {
        // Nothing is granted in this test, so choosing send on the files tile triggers a
        // permission request.
        FileTransferMainActivity home = Robolectric.setupActivity(FileTransferMainActivity.class);
        Finger.tap(home.findViewById(R.id.files_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.send_button));
        // Request code 1 and the permissions last asked for are sent back denied, as if the user
        // had refused.
        home.onRequestPermissionsResult(1, shadowOf(home).getLastRequestedPermission().requestedPermissions, DENIED);
        assertEquals("Storage Read/Write Permission Required", rationaleTitle());

        // contacts denied while storage is granted: the contacts rationale asks for contacts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Finger.tap(home.findViewById(R.id.contacts_button));
        home.onRequestPermissionsResult(1, shadowOf(home).getLastRequestedPermission().requestedPermissions, DENIED);
        assertEquals("Contacts Read/Write Permission Required", rationaleTitle());
        // The positive button of the rationale asks again; the main looper is idled so the new
        // request is recorded before it is read.
        Finger.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        // The repeat request must contain only the two contacts permissions, not storage, which is
        // already granted.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // the received list asks for what it requests, storage and location, and not contacts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Finger.tap(home.findViewById(R.id.received_files_buttons));
        assertEquals(ReceivedFilesActivity.class, opened(home));
    }

    @Test
    public void screensWithoutWifiDirectPauseAndClose() {
        // Only the touchscreen feature is declared, not Wi-Fi Direct. Each screen is taken through
        // its full lifecycle, and the test passes as long as nothing throws.
        FeatureInfo touch = new FeatureInfo();
        touch.name = "android.hardware.touchscreen";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
        for (Class<? extends Activity> screen : List.of(FileSendActivity.class, FileReceiveActivity.class,
                ContactSendActivity.class, ContactReceiveActivity.class)) {
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
    }

    @Test
    public void receivedFilesAreListedOrTheEmptyTextShows() throws Exception {
        ReceivedFilesActivity none = Robolectric.setupActivity(ReceivedFilesActivity.class);
        // The folder does not exist yet, so the empty-state text must be visible.
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_files_received_texts).getVisibility());

        File received = new File(Environment.getExternalStorageDirectory(), "Transfer Data/photo.jpg");
        received.getParentFile().mkdirs();
        received.createNewFile();
        // A new activity is built because the list is read when the screen is created; the earlier
        // instance would not see the new file.
        ReceivedFilesActivity list = Robolectric.setupActivity(ReceivedFilesActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.no_files_received_texts).getVisibility());
        RecyclerView files = list.findViewById(R.id.files_view);
        // The row's name field has the id audio_name even when it shows a photo.
        assertEquals("photo.jpg", ((TextView) files.getChildAt(0).findViewById(R.id.audio_name)).getText().toString());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks exactly one
     * launch, in order; if nothing was started, the null intent throws.
     */
    private static Class<?> opened(Activity activity) {
        try {
            return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an AssertionError, so an unknown class fails
            // the test where it is used.
            throw new AssertionError(e);
        }
    }

    private static String rationaleTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads AppCompat's alertTitle view, so this only works when the rationale is an AppCompat
        // AlertDialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
