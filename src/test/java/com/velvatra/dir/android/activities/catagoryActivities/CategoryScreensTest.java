/*
 * Drives the category screens as a user would, against a fake MediaStore provider and real files
 * in Robolectric's external storage. Tests insert rows with addMedia, open a screen with open, tap
 * a row for its popup, and tap an entry by its text through Finger. They then check started
 * intents, files on disk and list contents. setUp resets static state shared across tests, the
 * provider rows and FileProvider's root cache. It also makes AsyncTask work run inline, so loading
 * finishes during looper idling.
 */
package com.velvatra.dir.android.activities.catagoryActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.FileManagerHost;
import com.velvatra.dir.android.Finger;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    /** The MediaStore of the run: rows inserted per collection uri. */
    public static class MediaRows extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test code share it. Keys
         * are exact collection uris, so a query on any other uri finds nothing; setUp clears it so
         * each test starts empty.
         */
        static final Map<Uri, List<ContentValues>> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores selection, args and order and returns every row inserted for the uri in
         * insertion order, limited to the projection's columns. A column never put reads as null:
         * a row with DISPLAY_NAME and DATA, queried for {DATA, SIZE}, gives {path, null}.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> list = rows.get(uri);
            if (list != null) {
                for (ContentValues values : list) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) row[i] = values.get(projection[i]);
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Appends the values and returns the collection uri itself, not a per-row uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (!rows.containsKey(uri)) rows.put(uri, new ArrayList<ContentValues>());
            rows.get(uri).add(values);
            return uri;
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Delete and update change nothing and report 0 rows, so rows stay in the provider after a
         * screen deletes a file.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context context;
    private ActivityController<?> opened;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MediaRows.rows.clear();
        // Registers MediaRows under the MediaStore authority, so resolver calls on MediaStore uris
        // reach it.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // Runs AsyncTask background work on the calling thread; its results are still posted and
        // appear once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots across tests, each of which has its own external storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        FileManagerHost.startProviders();
    }

    /**
     * Writes a zero-filled file of the given size, so size labels come from the real length. It
     * then inserts a row whose DATA is the file's path. mkdirs is there for names that contain
     * folders.
     */
    private File addMedia(Uri collection, String name, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        context.getContentResolver().insert(collection, values);
        return file;
    }

    /** The intent FileManagerActivity builds when a tile is tapped. */
    private <T> T open(Class<T> screen, String color) {
        Intent intent = new Intent(context, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The Rect and the colour are the extras the screens read at start.
        intent.putExtra("img", new Rect(0, 0, 200, 100));
        intent.putExtra("animation_color", color);
        // Raw Class because buildActivity needs an Activity subclass and T is unbounded. The
        // controller is kept so a test can drive the lifecycle later.
        opened = Robolectric.buildActivity((Class) screen, intent).setup();
        T activity = (T) opened.get();
        // Idling 500 ms of looper time runs posted and delayed work due within it, including
        // results from the inline AsyncTasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private void tapRow(RecyclerView list, int index) {
        // A second of looper time lets the list lay out its rows. index counts attached children,
        // not adapter positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Finger.tap(list.getChildAt(index));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Uri providerUri(File file) {
        // Builds the uri with the same authority, package name plus ".fileprovider", that the
        // screens are expected to use.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private void assertShared(Activity activity, File file, String type) {
        // Takes the next started activity and consumes it, so a later call sees the one after.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(providerUri(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(type, send.getType());
    }

    /**
     * Rows keep insertion order. 2048 bytes show "2 KB" and 3*1024*1024 show "3 MB", one division
     * by 1024 per unit. The date is File.lastModified through Date.toString.
     */
    @Test
    public void imagesGridAndViewOpensPagerAtTappedImage() throws Exception {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 2048);
        File b = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", 3 * 1024 * 1024);
        ImagesActivity activity = open(ImagesActivity.class, "#C2185B");
        RecyclerView grid = activity.findViewById(R.id.recycler_view_images_list);
        assertEquals(2, grid.getChildCount());
        assertEquals("2 KB", text(grid.getChildAt(0), R.id.tv_category_details));
        View row = grid.getChildAt(1);
        assertEquals("b.jpg", text(row, R.id.tv_category_name));
        assertEquals("3 MB", text(row, R.id.tv_category_details));
        assertEquals(new Date(b.lastModified()).toString(), text(row, R.id.tv_category_date));

        tapRow(grid, 1);
        Finger.tapText("View");
        // Robolectric does not start the recorded intent, so the viewer is built from it by hand.
        // Its pager must sit at 1, the tapped row.
        Intent view = shadowOf(activity).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(b.getPath(), text(viewer.getWindow().getDecorView(), R.id.tv_image_path));
        Finger.tap(viewer.findViewById(R.id.id_back_arrow));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void imagesShareAndDelete() throws Exception {
        File a = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 10);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", 10);
        ImagesActivity activity = open(ImagesActivity.class, "#C2185B");
        RecyclerView grid = activity.findViewById(R.id.recycler_view_images_list);

        tapRow(grid, 0);
        Finger.tapText("Share");
        assertShared(activity, a, "image/*");

        // The row is tapped again because each popup entry is reached through a fresh tap.
        tapRow(grid, 0);
        Finger.tapText("Delete");
        assertFalse(a.exists());
        assertEquals(1, grid.getChildCount());
        assertEquals("b.jpg", text(grid.getChildAt(0), R.id.tv_category_name));
    }

    @Test
    public void videosPlayShareDelete() throws Exception {
        File clip = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 10);
        VideosActivity activity = open(VideosActivity.class, "#C2185B");
        RecyclerView list = activity.findViewById(R.id.recycler_view_videos_list);
        assertEquals("clip.mp4", text(list.getChildAt(0), R.id.tv_category_name));

        tapRow(list, 0);
        Finger.tapText("Play");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(providerUri(clip), play.getData());
        assertEquals("video/mp4", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        tapRow(list, 0);
        Finger.tapText("Share");
        assertShared(activity, clip, "video/*");

        tapRow(list, 0);
        Finger.tapText("Delete");
        assertFalse(clip.exists());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void musicPlaysInPlayerDialogWithPlayPause() throws Exception {
        // 1536*1024 bytes is 1.5 MB but shows "1 MB", so the fraction is dropped.
        File song = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", 1536 * 1024);
        // Gives the shadow player a 60000 ms track with no preparation delay for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudiosActivity activity = open(AudiosActivity.class, "#43A047");
        RecyclerView list = activity.findViewById(R.id.recycler_view_audios_list);
        View row = list.getChildAt(0);
        assertEquals("song.mp3", text(row, R.id.tv_category_name));
        assertEquals("1 MB", text(row, R.id.tv_category_details));
        assertEquals(new Date(song.lastModified()).toString(), text(row, R.id.tv_category_date));

        tapRow(list, 0);
        Finger.tapText("Play");
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("song.mp3", text(player.getWindow().getDecorView(), R.id.ic_audio_file_name));
        // The screen's player is read from its private field to check its real state.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());
        ToggleButton playPause = player.findViewById(R.id.id_play_pause);
        Finger.tap(playPause);
        assertFalse(mediaPlayer.isPlaying());
        Finger.tap(playPause);
        assertTrue(mediaPlayer.isPlaying());
        // the shade around the player closes it
        Finger.tapAt(player.findViewById(R.id.id_layout_audio_player), 5, 5);
        assertFalse(player.isShowing());
        assertFalse(mediaPlayer.isPlaying());

        tapRow(list, 0);
        Finger.tapText("Share");
        assertShared(activity, song, "audio/*");
        tapRow(list, 0);
        Finger.tapText("Delete");
        assertFalse(song.exists());
        // The adapter count is checked, not children, since the list may keep no attached rows.
        assertEquals(0, list.getAdapter().getItemCount());
        // the scanner takes it out of the library
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getAbsolutePath()));
        // leaving the screen lets go of the player
        opened.pause().stop().destroy();
        // A shadow player reaches END only after release, so destroying the screen releases it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void documentsFoundByExtensionUnderExternalStorage() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The file sits two folders deep with an upper-case extension, so the search must recurse
        // and compare extensions without case; photo.jpg must not be listed.
        File report = new File(root, "work/deep/Report.PDF");
        report.getParentFile().mkdirs();
        report.createNewFile();
        new File(root, "work/photo.jpg").createNewFile();
        DocumentsActivity activity = open(DocumentsActivity.class, "#2196F3");
        RecyclerView list = activity.findViewById(R.id.recycler_view_docs_list);
        assertEquals(1, list.getChildCount());
        assertEquals("Report.PDF", text(list.getChildAt(0), R.id.tv_category_name));

        tapRow(list, 0);
        Finger.tapText("Share");
        assertShared(activity, report, "application/pdf");
        tapRow(list, 0);
        Finger.tapText("Delete");
        assertFalse(report.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void appsListsInstalledAppsAndDownloadsImageGoesBack() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo notes = new ResolveInfo();
        notes.nonLocalizedLabel = "Notes";
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.Main";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.sourceDir = "/data/app/org.example.notes/base.apk";
        // The shadow package manager returns this entry for launcher queries, labelled by
        // nonLocalizedLabel.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, notes);
        AppsActivity apps = open(AppsActivity.class, "#E65100");
        RecyclerView list = apps.findViewById(R.id.recycler_view_apps_list);
        List<String> names = new ArrayList<>();
        // All visible names are gathered, since other launcher entries may be listed too.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_category_name));
        }
        assertTrue(names.toString(), names.contains("Notes"));

        // Built without the open extras.
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class,
                new Intent(context, DownloadsActivity.class)).setup().get();
        View image = downloads.findViewById(R.id.empty_img);
        assertTrue(image.isShown());
        Finger.tap(image);
        assertTrue(downloads.isFinishing());
    }

    @Test
    public void emptyLibrariesShowTheNoMediaLayout() {
        // Nothing is inserted, so each of the four screens must fall back to its no-media layout;
        // opened keeps only the last controller.
        Activity[] screens = {open(ImagesActivity.class, "#C2185B"), open(VideosActivity.class, "#C2185B"),
                open(AudiosActivity.class, "#43A047"), open(DocumentsActivity.class, "#2196F3")};
        for (Activity screen : screens) {
            assertEquals(screen.toString(), View.VISIBLE, screen.findViewById(R.id.noMediaLayout).getVisibility());
        }
    }
}
