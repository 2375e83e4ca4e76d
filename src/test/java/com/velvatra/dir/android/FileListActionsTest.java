/*
 * Exercises the file list fragment's actions against the storage FileManagerHost rebuilds before
 * every test (Download, Music with a nested file, notes.txt). setUp launches through the
 * permission flow and opens internal storage, so each test begins on that folder's list. Helpers
 * find rows by file name through the adapter's FileItem objects, check rows the way a user would,
 * tap action-bar buttons, pick options-menu items by title and answer the latest dialog. File
 * operations finish off the main thread, so tests poll with await instead of asserting straight
 * after a tap.
 */
package com.velvatra.dir.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toolbar;

import app.files.FileItem;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.activities.FileManagerActivity;
import com.velvatra.dir.android.fragment.FileListFragment;
import com.velvatra.dir.android.util.FileManagerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The file list's own actions on internal storage: rows checked as a long press
 * checks them, then the action bar's buttons or the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListActionsTest {

    /**
     * The same folder FileManagerHost fills and points external storage at, so the on-disk checks
     * and the list agree.
     */
    private static final File STORAGE = FileManagerHost.STORAGE;
    private FileManagerActivity activity;
    private FileListFragment list;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        FileManagerHost.makeStorage();
        // The shooter lambda discards every screen; these tests take no screenshots.
        activity = FileManagerHost.launch((a, name) -> { });
        list = (FileListFragment) activity.getSupportFragmentManager().findFragmentByTag("content_fragment");
        listView = (ListView) list.getListView();
        // Opens internal storage from home so the list shows STORAGE's entries before any test
        // step.
        Finger.tap(activity.findViewById(R.id.layout_internal_storage));
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits for the work the file operations do off the main thread.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, about five seconds in all, idling the main looper
        // each round so results posted back from background work are handled.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Asserting once more after the loop turns a timeout into a failure instead of a silent
        // pass.
        assertTrue(done.getAsBoolean());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Walks the adapter's whole count, not just the rows on screen, so names keeps the list's
        // order including scrolled-out rows.
        for (int i = 0; i < listView.getCount(); i++) {
            names.add(((FileItem) listView.getItemAtPosition(i)).getFile().getName());
        }
        return names;
    }

    private View row(String name) {
        // Adapter position minus the first visible position gives the child index; a name not in
        // the list gives indexOf -1, and an off-screen row gives an index getChildAt answers with
        // null.
        return listView.getChildAt(names().indexOf(name) - listView.getFirstVisiblePosition());
    }

    /**
     * A long press checks the first row and starts the selection; taps check the others.
     */
    private void check(String... rows) {
        for (String row : rows) {
            // A checked count of zero means no selection yet; a plain tap there would open the row
            // instead of checking it, so the first row needs a long press.
            if (listView.getCheckedItemCount() == 0) {
                Finger.longPress(row(row));
            } else {
                Finger.tap(row(row));
            }
        }
    }

    private void tap(int id) {
        Finger.tap(activity.findViewById(id));
    }

    private MenuItem menu(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void select(int id) {
        Finger.tapMenu(activity, menu(id).getTitle());
    }

    /**
     * Types into the latest dialog's text field, if it has one, and taps its positive button.
     */
    private void answer(String text) {
        // Always the most recently shown dialog, so chained prompts such as the overwrite question
        // are answered in the order they appear.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null skips the text field for dialogs that only confirm, such as delete and overwrite.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.textinput)).setText(text);
        }
        // android.R.id.button1 is the positive button of an AlertDialog.
        Finger.tap(dialog.findViewById(android.R.id.button1));
    }

    @Test
    public void createFolderRefusesEmptyAndSpacedNames() throws Exception {
        // Each tap reopens the dialog: a spaced name is refused first, then an empty one, and only
        // the third, valid name creates a folder.
        tap(R.id.fb_new_folder);
        answer("my folder");
        assertEquals("Folder name cannot have spaces", ShadowToast.getTextOfLatestToast());
        tap(R.id.fb_new_folder);
        answer("");
        assertEquals("You cannot have empty field", ShadowToast.getTextOfLatestToast());
        tap(R.id.fb_new_folder);
        answer("Photos");
        await(() -> names().contains("Photos"));
        assertTrue(new File(STORAGE, "Photos").isDirectory());
    }

    @Test
    public void deleteOneThenSeveral() throws Exception {
        // One file is deleted first, then the two folders together; with all three gone the list
        // is empty, and Music's nested Rock/song-list.txt shows folders go with their contents.
        check("notes.txt");
        tap(R.id.layout_action_delete);
        answer(null);
        await(() -> !names().contains("notes.txt"));
        check("Download", "Music");
        tap(R.id.layout_action_delete);
        answer(null);
        await(() -> names().isEmpty());
        assertFalse(new File(STORAGE, "Music").exists());
    }

    @Test
    public void renameAFile() throws Exception {
        check("notes.txt");
        tap(R.id.layout_action_rename);
        answer("letters.txt");
        await(() -> names().contains("letters.txt"));
        assertFalse(new File(STORAGE, "notes.txt").exists());
    }

    @Test
    public void compressAskToOverwriteThenExtract() throws Exception {
        check("notes.txt");
        tap(R.id.layout_action_compress);
        answer("notes");
        await(() -> names().contains("notes.zip"));
        // Compressing again under the same name meets the existing notes.zip, so a second dialog
        // follows the name dialog and answer(null) confirms the overwrite.
        check("notes.txt");
        tap(R.id.layout_action_compress);
        answer("notes");
        answer(null);
        // Waiting for a second toast as well as the zip keeps the check from passing on the first
        // compress's result.
        await(() -> ShadowToast.shownToastCount() == 2 && names().contains("notes.zip"));
        check("notes.zip");
        assertTrue(activity.findViewById(R.id.layout_action_extract).isShown());
        tap(R.id.layout_action_extract);
        // Extraction makes a folder named after the archive, so notes.zip yields notes/notes.txt.
        await(() -> new File(STORAGE, "notes/notes.txt").isFile());
    }

    @Test
    public void copyPasteCountsItemsThenClear() throws Exception {
        check("notes.txt");
        tap(R.id.layout_action_copy);
        // After Copy, a tap on a folder row navigates into Download; the paste title counts the
        // clipboard's one item.
        Finger.tap(row("Download"));
        assertEquals("Copy 1 item here", menu(R.id.menu_paste).getTitle().toString());
        select(R.id.menu_paste);
        await(() -> names().contains("notes.txt"));
        // The original is still at the storage root, which is what separates copy from move.
        assertTrue(new File(STORAGE, "notes.txt").exists());

        // Now inside Download, the copied notes.txt is the row checked; choosing Move changes the
        // paste title's verb to Move.
        check("notes.txt");
        tap(R.id.layout_action_move);
        assertEquals("Move 1 item here", menu(R.id.menu_paste).getTitle().toString());
        select(R.id.menu_clear_clipboard);
        // Clearing empties the application's clipboard and hides the paste item.
        assertFalse(((FileManagerApplication) activity.getApplication()).getClipboard().hasItems());
        assertFalse(menu(R.id.menu_paste).isVisible());
    }

    @Test
    public void shareOneFileThenSeveral() throws Exception {
        // more.txt is written after the list loaded, so the await proves the list picks up a new
        // file without any tap.
        FileManagerHost.write(new File(STORAGE, "more.txt"), "more");
        await(() -> names().contains("more.txt"));
        // a folder and a file: shared together, neither renamed
        check("Music", "notes.txt");
        assertTrue(activity.findViewById(R.id.layout_action_share).isShown());
        assertFalse(activity.findViewById(R.id.layout_action_rename).isShown());
        // The selection is on, so checking the same two rows again taps both, and the next check
        // starts a fresh one-row selection on notes.txt.
        check("Music", "notes.txt");
        check("notes.txt");
        tap(R.id.layout_action_share);
        // The started activity is a chooser; the real send intent sits in its EXTRA_INTENT, and
        // one file gives ACTION_SEND.
        Intent one = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        check("more.txt", "notes.txt");
        tap(R.id.layout_action_share);
        Intent several = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        // Two files give ACTION_SEND_MULTIPLE with one stream each.
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void excludeFromAndIncludeInMediaLibrary() {
        // Exclude writes .nomedia into the folder on screen, here the storage root, and the menu
        // swaps to offer include.
        select(R.id.menu_media_scan_exclude);
        assertTrue(new File(STORAGE, ".nomedia").exists());
        assertEquals(activity.getString(R.string.media_library_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(R.id.menu_media_scan_include).isVisible());
        assertFalse(menu(R.id.menu_media_scan_exclude).isVisible());
        select(R.id.menu_media_scan_include);
        assertFalse(new File(STORAGE, ".nomedia").exists());
        assertEquals(activity.getString(R.string.media_library_added), ShadowToast.getTextOfLatestToast());
    }
}
