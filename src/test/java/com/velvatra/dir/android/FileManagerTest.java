/*
 * Covers FileManagerActivity as the launcher opens it: the permission gate and its remembered
 * answer, the home tiles and storage figures, browsing and back navigation, drawer bookmarks,
 * search, menu screens, the exit and rate dialogs, and push notifications. setUp rebuilds storage,
 * resets the application's static home flag, launches through FileManagerHost and keeps the list
 * fragment. Helpers find rows by file name, send back presses through the focused fragment view
 * and finish drawer slides by hand. WithSdCard is a ContextImpl shadow that reports a second
 * external files folder, used with registered StatFs figures to stand for a card.
 */
package com.velvatra.dir.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

import app.prefs.PermissionPrefs;

import com.karumi.dexter.DexterActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.meltaza.filesharing.activity.AboutUsActivity;
import com.meltaza.filesharing.activity.FileTransferMainActivity;
import com.meltaza.filesharing.activity.PermissionActivity;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.Firebase.MyFirebaseMessagingService;
import com.velvatra.dir.android.activities.FileManagerActivity;
import com.velvatra.dir.android.activities.PreferenceActivity;
import com.velvatra.dir.android.activities.SearchActivity;
import com.velvatra.dir.android.activities.catagoryActivities.ImagesActivity;
import com.velvatra.dir.android.fragment.FileListFragment;
import com.velvatra.dir.android.util.FileManagerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The file manager as the launcher opens it, on the storage made by
 * FileManagerHost.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private FileManagerActivity activity;
    private FileListFragment list;

    @Before
    public void setUp() throws Exception {
        FileManagerHost.makeStorage();
        // homeScreenShown is static, so it is reset before each launch; the back test reads it
        // after returning home.
        FileManagerApplication.homeScreenShown = false;
        activity = FileManagerHost.launch((a, name) -> { });
        list = (FileListFragment) activity.getSupportFragmentManager().findFragmentByTag("content_fragment");
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private List<String> names() {
        ListView listView = (ListView) list.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            names.add(((app.files.FileItem) listView.getItemAtPosition(i)).getFile().getName());
        }
        return names;
    }

    private View row(String name) {
        ListView listView = (ListView) list.getListView();
        return listView.getChildAt(names().indexOf(name) - listView.getFirstVisiblePosition());
    }

    private void menu(int title) {
        // Menu items are found by their visible title string, not by id.
        Finger.tapMenu(activity, activity.getString(title));
    }

    private void back() {
        // the fragment's view holds the focus, as the file list asks when it is made
        list.getView().clearFocus();
        list.getView().requestFocus();
        // Both down and up are sent, as a real press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Lets the drawer's slide run to its end: the host draws no frames, so the scroll step a
     * frame would take runs here.
     */
    private void settle(DrawerLayout drawer) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherAsksForStorageThenGoesStraightOn() {
        // With the permission remembered, a fresh permission screen finishes itself and forwards
        // to the file manager.
        assertTrue(PermissionPrefs.isPermissionEnabled(activity));
        assertEquals(FileManagerActivity.class, activity.getClass());
        PermissionActivity again = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(FileManagerActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Clearing the remembered flag makes the permission screen stay; its privacy policy text
        // opens a view intent.
        PermissionPrefs.setPermissionEnabled(activity, false);
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Finger.tapText(first.getString(R.string.privacy_policy_filemanager));
        assertEquals(Intent.ACTION_VIEW, shadowOf(first).getNextStartedActivity().getAction());

        // storage refused: the file manager does not open, and the next start asks again
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DexterActivity dexter = FileManagerHost.allow(first);
        // allow already took Dexter's intent; clearing drops anything else queued, so the null
        // after the denial means the denial started nothing.
        shadowOf(first).clearNextStartedActivities();
        FileManagerHost.answer(dexter, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(first).getNextStartedActivity());
        assertFalse(PermissionPrefs.isPermissionEnabled(activity));
        // refused before: the request goes on to the system dialog
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // Runs the denial path again with the system's rationale flag set; reaching the end
        // without an exception is all it checks.
        FileManagerHost.answer(FileManagerHost.allow(first), PackageManager.PERMISSION_DENIED);
    }

    @Test
    public void applicationHooksRunWhenTransferAndCategoryOpen() {
        Finger.tap(view(R.id.iv_wifi_share));
        assertEquals(FileTransferMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Finger.tap(view(R.id.layout_images));
        // The category screen is started only after the looper has run 200 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent images = nextStarted();
        assertEquals(ImagesActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("#C2185B", images.getStringExtra("animation_color"));
        assertNotNull(((FileManagerApplication) activity.getApplication()).getClipboard());
    }

    /** A device with an SD card beside its shared storage. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithSdCard extends ShadowContextImpl {
        /**
         * Sits beside STORAGE in the same parent folder, named sdcard1.
         */
        static final File CARD = new File(FileManagerHost.STORAGE.getParentFile(), "sdcard1");

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // A second entry beside the primary external files folder reports a second storage.
            return new File[]{getExternalFilesDir(type), new File(CARD, "Android/data/files")};
        }
    }

    @Test
    @Config(shadows = WithSdCard.class)
    public void homeShowsStorageFiguresAndTiles() {
        // The figures come from makeStorage's StatFs stats: 1048576 blocks of 4096 bytes is 4 GB,
        // and 262144 available blocks is 1 GB.
        assertEquals("Total: 4 GB available 1 GB",
                ((TextView) view(R.id.tv_internal_storage)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.layout_home_icons).getVisibility());
        for (int id : new int[]{R.id.layout_images, R.id.layout_videos, R.id.layout_music,
                R.id.layout_documents, R.id.layout_apps, R.id.layout_downloads, R.id.iv_wifi_share}) {
            assertTrue(view(id).isShown());
        }
        assertNotNull(view(R.id.id_native_ad));
        assertNotNull(view(R.id.adView));

        // with an SD card: its size, then what is free on it
        ShadowStatFs.registerStats(WithSdCard.CARD, 524288, 393216, 393216);
        // A new activity is built because the first one laid out its home before the card's stats
        // were registered.
        FileManagerActivity withCard = Robolectric.setupActivity(FileManagerActivity.class);
        idle();
        assertEquals("Total: 2 GB available 1.5 GB",
                ((TextView) withCard.findViewById(R.id.tv_external_storage)).getText().toString());
    }

    @Test
    public void browseIntoFolderBackUpAndOpenFile() {
        Finger.tap(view(R.id.layout_internal_storage));
        assertEquals(View.GONE, view(R.id.layout_home_icons).getVisibility());
        assertEquals(List.of("Download", "Music", "notes.txt"), names());
        Finger.tap(row("Music"));
        assertEquals(List.of("Rock"), names());
        assertEquals(FileManagerHost.STORAGE + "/Music", ((TextView) view(R.id.tv_path)).getText().toString());
        // Back from Music returns to the storage root; a second back leaves the list for the home
        // tiles.
        back();
        assertEquals(List.of("Download", "Music", "notes.txt"), names());
        back();
        assertEquals(View.VISIBLE, view(R.id.layout_home_icons).getVisibility());

        Finger.tap(view(R.id.layout_internal_storage));
        // A file row opens an ACTION_VIEW intent whose data uses the content scheme, which needs
        // the providers and the cleared FileProvider cache from FileManagerHost.
        Finger.tap(row("notes.txt"));
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
    }

    @Test
    public void bookmarkFromActionBarShowsInDrawerAndNavigates() {
        Finger.tap(view(R.id.layout_internal_storage));
        // A long press checks Music and shows the action layout that holds the bookmark button.
        Finger.longPress(row("Music"));
        assertEquals(View.VISIBLE, view(R.id.layout_actions).getVisibility());
        Finger.tap(view(R.id.layout_action_bookmark));

        Toolbar toolbar = (Toolbar) view(R.id.toolbar);
        // Every ImageButton child of the toolbar is tapped, which opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                Finger.tap(toolbar.getChildAt(i));
            }
        }
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(8388611));
        ListView bookmarks = (ListView) view(R.id.list_bookmarks);
        // Only Music was bookmarked, so the drawer lists one entry; tapping it browses there and
        // closes the drawer.
        assertEquals(1, bookmarks.getCount());
        Finger.tap(bookmarks.getChildAt(0));
        settle(drawer);
        assertEquals(FileManagerHost.STORAGE + "/Music", list.getPath());
        assertEquals(List.of("Rock"), names());
        assertFalse(drawer.isDrawerOpen(8388611));
    }

    @Test
    public void searchListsMatchingFilesUnderThePathAndOpensAFolderFromHome() {
        menu(R.string.search_filemanager);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        // Search starts from home, and its data path is the storage root.
        assertEquals(FileManagerHost.STORAGE.getPath(), intent.getData().getPath());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText query = search.findViewById(R.id.et_search_query);
        query.setText("song");
        // onEditorAction runs the search as the keyboard's action key would.
        query.onEditorAction(0);
        ListView results = search.findViewById(R.id.list_results);
        assertEquals(1, results.getCount());
        // Each result is the full path string of a match anywhere below the start path.
        assertEquals(FileManagerHost.STORAGE + "/Music/Rock/song-list.txt", results.getItemAtPosition(0));

        // a folder picked in the results shows its list, though the search began at home
        query.setText("rock");
        query.onEditorAction(0);
        // The tapped result starts an intent that newIntent hands to the running file manager,
        // which then leaves home for that folder's list.
        Finger.tapText(FileManagerHost.STORAGE + "/Music/Rock");
        FileManagerHost.newIntent(shadowOf(search).getNextStartedActivity());
        assertEquals(View.GONE, view(R.id.layout_home_icons).getVisibility());
        assertTrue(list.getListView().isShown());
        assertEquals(List.of("song-list.txt"), names());
    }

    @Test
    public void settingsAboutAndRateOpen() {
        menu(R.string.settings_filemanager);
        Intent settings = nextStarted();
        PreferenceActivity preferences = Robolectric.buildActivity(PreferenceActivity.class, settings).setup().get();
        // The settings screen must carry the hidden-files preference key.
        assertNotNull(preferences.findPreference("displayhiddenfiles"));
        menu(R.string.about_filemanager);
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu(R.string.rate_us_filemanager);
        // The rate link's data ends with id= and the app's package name.
        assertTrue(nextStarted().getData().toString().endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void backAtHomeShowsExitAlertThenAlternatesRateAndExit() {
        // Back at home shows the exit alert, whose button reads EXIT.
        back();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // its button that ends the app says so
        assertTrue(Finger.shows("EXIT"));
        alert.dismiss();

        // back at a storage root returns home, then back offers rating, then exit
        Finger.tap(view(R.id.layout_internal_storage));
        // Back at a storage root returns home and sets homeScreenShown.
        back();
        assertTrue(FileManagerApplication.homeScreenShown);
        // The next back shows the rate dialog and stores exit_dilog as true; the back after that
        // shows the exit dialog and stores false, so the two dialogs alternate.
        back();
        assertEquals("Rate " + activity.getString(R.string.app_name), dialogTitle());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("exit_dilog", false));
        Finger.tapText(activity.getString(R.string.rate));
        assertTrue(nextStarted().getData().toString().endsWith("id=" + activity.getPackageName()));
        back();
        assertEquals("Exit " + activity.getString(R.string.app_name), dialogTitle());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("exit_dilog", true));
        // Cancel closes the exit dialog after the looper runs a second, and the activity keeps
        // running.
        Finger.tapText(activity.getString(R.string.txt_cancel));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    private String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void pushMessagePostsNotificationOpeningFileManager() {
        // The body text set in the message data must come out unchanged as the notification's
        // content text.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "New files arrived");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New files arrived", shadowOf(posted.get(0)).getContentText().toString());
        // The notification's content intent must open FileManagerActivity.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(FileManagerActivity.class.getName(), opened.getComponent().getClassName());
    }
}
