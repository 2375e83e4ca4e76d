/*
 * Robolectric tests that drive the file dialogs the way the file list shows them, as fragments on
 * the activity's fragment manager aimed at a list fragment. Each test then checks the files on
 * disk and the toasts. Background work is awaited by polling for its completion toast while the
 * main looper is idled. Further tests cover the clipboard paste, the media scanner calls around
 * .nomedia, and the exit dialog's texts, listener and reshow.
 */
package app.dialogs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.files.FileItem;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.Finger;
import com.velvatra.dir.android.service.ZipService;
import com.velvatra.dir.android.util.Clipboard;
import com.velvatra.dir.android.util.FileManagerApplication;
import com.velvatra.dir.android.util.MediaScannerUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The file operations of the file list and the exit dialog, through
 * the dialogs as the file list shows them: on the activity's fragment manager, with the list
 * fragment as target.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    /**
     * Argument key under which the dialogs read their single item or item list.
     */
    private static final String EXTRA_FILE = "org.openintents.extra.DIALOG_FILE";

    /**
     * A fresh temporary directory for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FragmentActivity activity;
    private Fragment list;
    private File dir;

    @Before
    public void setUp() throws IOException {
        // setup moves the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A plain fragment with no view, added by tag only to serve as the dialogs' target.
        list = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(list, "list").commitNow();
        dir = tmp.newFolder("storage");
    }

    /**
     * Target and arguments must be set before show. Idling the main looper runs the pending
     * fragment transaction, so getDialog returns the built dialog afterwards.
     */
    private AlertDialog show(DialogFragment dialog, Bundle args) {
        dialog.setTargetFragment(list, 0);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Each file becomes a FileItem with a null second argument; the list form is what the
     * multi-item dialogs read.
     */
    private static Bundle items(File... files) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (File f : files) {
            list.add(new FileItem(f, null));
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_FILE, list);
        return args;
    }

    /**
     * Single-item form for the dialogs that act on one long-pressed item.
     */
    private static Bundle item(File file) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FILE, new FileItem(file, null));
        return args;
    }

    /**
     * Types into the dialog's R.id.textinput field and confirms with the positive button.
     */
    private static void enter(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.textinput)).setText(text);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        Finger.tap(dialog.getButton(button));
    }

    /** Lets the background work end and its report reach the main thread. */
    private void waitForToast(int message) throws InterruptedException {
        // With a 10 ms sleep per round, the loop tries about a thousand times before the
        // ten-second limit fails the test.
        String expected = activity.getString(message);
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no toast: " + expected, System.currentTimeMillis() < end);
            // The sleep lets the background thread run, and idling then delivers whatever it
            // posted to the main thread.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static File write(File file, String text) throws IOException {
        // Parent directories are made first, so nested paths such as sub/clip.mp4 can be written
        // directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        // A missing entry fails with the entry name as the message rather than a null pointer
        // error.
        assertNotNull(name, entry);
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void createFolderMakesTheNamedFolder() throws Exception {
        Bundle args = new Bundle();
        // The create-folder dialog reads its directory from its own key rather than EXTRA_FILE.
        args.putString("org.openintents.extra.DIR_PATH", dir.getPath());
        enter(show(new CreateFolderDialog(), args), "Photos");

        // The folder is made in the background, so the test waits for the done toast before
        // checking the disk.
        waitForToast(R.string.create_folder_done);
        assertTrue(new File(dir, "Photos").isDirectory());
    }

    @Test
    public void createFolderRefusesEmptyNamesAndNamesWithSpaces() {
        Bundle args = new Bundle();
        args.putString("org.openintents.extra.DIR_PATH", dir.getPath());
        // Both refusals show their toast at once and create nothing, as the empty directory
        // listing confirms.
        enter(show(new CreateFolderDialog(), args), "");
        assertEquals("You cannot have empty field", ShadowToast.getTextOfLatestToast());

        enter(show(new CreateFolderDialog(), args), "My Photos");
        assertEquals("Folder name cannot have spaces", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void deleteItemDeletesTheLongPressedFile() throws Exception {
        File file = write(new File(dir, "note.txt"), "x");
        // The long-press dialog takes a single parcelable item.
        click(show(new DeleteItemDialogFragment(), item(file)), DialogInterface.BUTTON_POSITIVE);

        waitForToast(R.string.delete_done);
        assertFalse(file.exists());
    }

    @Test
    public void deleteConfirmDeletesEverySelectedItem() throws Exception {
        File file = write(new File(dir, "a.txt"), "a");
        File folder = new File(dir, "folder");
        // The folder holds a file, so the delete must remove a non-empty folder.
        write(new File(folder, "inner.txt"), "b");
        File kept = write(new File(dir, "kept.txt"), "c");

        // The title formats the item count, 2 here, into the really_delete_multiselect string.
        AlertDialog dialog = show(new DeleteConfirmDialog(), items(file, folder));
        assertEquals(activity.getString(R.string.really_delete_multiselect, 2),
                shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        waitForToast(R.string.delete_done);
        assertFalse(file.exists());
        assertFalse(folder.exists());
        // Only the selected items go; the unselected sibling stays.
        assertTrue(kept.exists());
    }

    @Test
    public void renameGivesTheItemTheNewName() throws Exception {
        File file = write(new File(dir, "old.txt"), "x");
        AlertDialog dialog = show(new RenameDialogFragment(), item(file));
        // The input field starts filled with the current name.
        assertEquals("old.txt", ((EditText) dialog.findViewById(R.id.textinput)).getText().toString());
        enter(dialog, "new.txt");

        // Rename finishes at once, so the done toast is checked without waiting.
        assertEquals(activity.getString(R.string.rename_done), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(new File(dir, "new.txt").exists());
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() throws Exception {
        File file = write(new File(dir, "old.txt"), "x");
        File other = write(new File(dir, "other.txt"), "y");
        enter(show(new RenameDialogFragment(), item(file)), "");
        // Each refusal shows its own toast and leaves both files untouched.
        assertEquals(activity.getString(R.string.rename_empty), ShadowToast.getTextOfLatestToast());

        enter(show(new RenameDialogFragment(), item(file)), "other.txt");
        assertEquals(activity.getString(R.string.rename_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        assertTrue(other.exists());
    }

    @Test
    public void compressTwoFilesThenExtractTheArchiveBesideIt() throws Exception {
        File a = write(new File(dir, "a.txt"), "alpha");
        File b = write(new File(dir, "b.txt"), "beta");
        // ".zip" is added to the entered name, and the archive lands beside its sources.
        enter(show(new CompressDialog(), items(a, b)), "bundle");

        waitForToast(R.string.compress_done);
        File zip = new File(dir, "bundle.zip");
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Entries are stored under their bare file names, two of them, with their contents
            // intact.
            assertEquals(2, zipFile.size());
            assertEquals("alpha", read(zipFile, "a.txt"));
            assertEquals("beta", read(zipFile, "b.txt"));
        }

        // as the file list extracts: into a folder beside the archive, named after it
        File target = new File(dir, "bundle");
        target.mkdirs();
        ZipService.extract(activity, new FileItem(zip, activity), target);

        waitForToast(R.string.extract_done);
        assertEquals("alpha", read(new File(target, "a.txt")));
        assertEquals("beta", read(new File(target, "b.txt")));
    }

    @Test
    public void compressOneItemOverAnExistingArchiveAsksFirst() throws Exception {
        File file = write(new File(dir, "c.txt"), "gamma");
        // A non-zip file already has the target name, so the dialog must ask before replacing it.
        File zip = write(new File(dir, "c.zip"), "not a zip");
        enter(show(new CompressItemDialogFragment(), item(file)), "c");

        OverwriteFileDialog prompt = (OverwriteFileDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("OverwriteFileDialog");
        // The prompt is found by its fragment tag, and the old contents stay untouched while it
        // waits.
        assertNotNull(prompt);
        assertEquals("not a zip", read(zip));
        click((AlertDialog) prompt.getDialog(), DialogInterface.BUTTON_POSITIVE);

        waitForToast(R.string.compress_done);
        // After confirming, the old file is replaced by a valid archive that holds c.txt.
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertEquals("gamma", read(zipFile, "c.txt"));
        }
    }

    @Test
    public void clipboardPasteCopiesAndMovesIntoTheShownFolder() throws Exception {
        File source = write(new File(dir, "a.txt"), "alpha");
        File other = write(new File(dir, "b.txt"), "beta");
        File target = tmp.newFolder("target");
        // The cast depends on the manifest's application class being FileManagerApplication.
        Clipboard clipboard = ((FileManagerApplication) activity.getApplication()).getClipboard();

        clipboard.copyItems(Arrays.asList(new FileItem(source, activity)));
        // A copy paste keeps the source and leaves the mode as copy.
        clipboard.paste(activity, target);
        assertEquals("alpha", read(new File(target, "a.txt")));
        assertTrue(source.exists());
        assertEquals(Clipboard.MODE_COPY, clipboard.getMode());

        // cutItem drops the earlier batch, so the count is 1 and not 2.
        clipboard.cutItem(new FileItem(other, activity));
        assertEquals(1, clipboard.getCount());
        clipboard.paste(activity, target);
        assertEquals("beta", read(new File(target, "b.txt")));
        assertFalse(other.exists());
        // A move empties the clipboard and removes the source.
        assertFalse(clipboard.hasItems());
        assertEquals(activity.getString(R.string.paste_done), ShadowToast.getTextOfLatestToast());

        // into the folder it came from, or a folder into itself: left as it is, and the paste fails
        clipboard.copyItem(new FileItem(source, activity));
        // Pasting a.txt back into its own folder maps it onto itself, which the path check
        // refuses.
        clipboard.paste(activity, dir);
        assertEquals("alpha", read(source));
        assertEquals(activity.getString(R.string.paste_failed), ShadowToast.getTextOfLatestToast());
        // Pasting target into target would land at target/target, inside itself. The listing still
        // shows only the two earlier files, so nothing was created.
        clipboard.copyItem(new FileItem(target, activity));
        clipboard.paste(activity, target);
        String[] inTarget = target.list();
        Arrays.sort(inTarget);
        assertEquals(Arrays.asList("a.txt", "b.txt"), Arrays.asList(inTarget));
        // Four toasts: two successful pastes and two refused ones.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.paste_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nomediaExcludesTheFolderAndIncludesItAgain() throws Exception {
        File photo = write(new File(dir, "photo.jpg"), "p");
        // clip.mp4 sits in a sub-folder so the recursive walk is exercised.
        File clip = write(new File(dir, "sub/clip.mp4"), "c");

        // as the file list does: make .nomedia, then take the folder out of the library
        File noMedia = new File(dir, ".nomedia");
        assertTrue(noMedia.createNewFile());
        MediaScannerUtils.removeFromMediaLibrary(activity.getApplicationContext(), dir);
        // the scanner looks at the files again and drops them; no row is deleted, as the media
        // provider would delete the files behind them
        assertTrue(shadowOf(activity.getContentResolver()).getDeleteStatements().isEmpty());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(
                Arrays.asList(photo.getAbsolutePath(), clip.getAbsolutePath())));

        // Reset so the next check sees only the paths of the second scan.
        ShadowMediaScannerConnection.reset();
        assertTrue(noMedia.delete());
        // With .nomedia gone, the same paths are scanned again to bring them back.
        MediaScannerUtils.addToMediaLibrary(activity.getApplicationContext(), dir);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(
                Arrays.asList(photo.getAbsolutePath(), clip.getAbsolutePath())));
    }

    @Test
    public void exitDialogShowsItsTextsAndRunsTheConfirmListener() {
        // AtomicBoolean lets the lambda record that it ran.
        AtomicBoolean confirmed = new AtomicBoolean();
        StatusAlertDialog dialog = new StatusAlertDialog(activity, 4);
        dialog.setTitleText("Exit " + activity.getString(R.string.app_name));
        dialog.setContentText("Do you want to exit?");
        dialog.setConfirmText("Exit");
        dialog.setCancelText("Cancel");
        dialog.setConfirmBackgroundRes(R.drawable.button_background);
        dialog.setCancelBackgroundRes(R.drawable.button_background);
        dialog.setCustomImageRes(R.mipmap.ic_launcher);
        // The listener receives the dialog and closes it with its dismiss animation.
        dialog.setConfirmClickListener(d -> {
            confirmed.set(true);
            d.dismissWithAnimation();
        });
        dialog.show();
        shadowOf(getMainLooper()).idle();

        assertEquals("Exit File Manager", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        // Setting a custom image makes its view visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_image).getVisibility());
        TextView exit = dialog.findViewById(R.id.custom_confirm_button);
        TextView cancel = dialog.findViewById(R.id.cancel_button);
        assertEquals("Exit", exit.getText().toString());
        assertEquals("Cancel", cancel.getText().toString());
        // Setting cancel text makes the cancel button visible.
        assertEquals(View.VISIBLE, cancel.getVisibility());

        Finger.tap(exit);
        // Idling for a full second lets the dismiss animation finish before the dialog is checked
        // as closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(confirmed.get());
        assertFalse(dialog.isShowing());

        // shown again after its dismiss animation, it can be seen
        dialog.show();
        shadowOf(getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.title_text).isShown());
        // Window alpha must be exactly 1, with zero tolerance, so no fade is left over from the
        // earlier dismiss.
        assertEquals(1f, dialog.getWindow().getAttributes().alpha, 0f);

        // a cancel button asked for before show, with no text of its own
        StatusAlertDialog plain = new StatusAlertDialog(activity, 4).setCancelButtonVisible(true);
        plain.show();
        shadowOf(getMainLooper()).idle();
        // No cancel text was set, so the visibility comes from setCancelButtonVisible alone.
        assertEquals(View.VISIBLE, plain.findViewById(R.id.cancel_button).getVisibility());
    }
}
