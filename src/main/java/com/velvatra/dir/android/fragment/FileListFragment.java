/*
 * Shows a directory listing with a home screen of storage and category shortcuts, and runs file
 * actions on the rows the user checks. The list uses modal multiple choice: multiChoiceListener
 * shows or hides the action layouts by selection count and file type, and taps on those layouts
 * reach onClick, which reads the checked rows through getCheckedItems and getSelectedPosition and
 * hands them to the shared clipboard, dialog fragments, ZipService or the bookmark provider.
 * Navigation goes through fileBrowser, whose directory-change callback feeds openItem;
 * openDirectory records scroll positions per path in a static map that onDataApplied reads back.
 * Home versus folder mode is a repeated block of visibility changes, mirrored in the static
 * FileManagerApplication.homeScreenShown flag. homeMenuItem and createFolderMenuItem are only
 * assigned in onPrepareOptionsMenu, so the handlers that toggle them need that method to have run
 * first.
 */
package com.velvatra.dir.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.files.FileItem;
import c.files.core.ui.adapters.SelectableAdapter;
import app.dialogs.CompressDialog;
import app.dialogs.CompressItemDialogFragment;
import app.dialogs.CreateFolderDialog;
import app.dialogs.DeleteConfirmDialog;
import app.dialogs.DeleteItemDialogFragment;
import app.dialogs.RenameDialogFragment;
import app.dialogs.alert.AlertDialogHelper;

import com.velvatra.dir.android.activities.FileManagerActivity;
import com.velvatra.dir.android.activities.PreferenceActivity;
import com.velvatra.dir.android.provider.BookmarkProvider;
import com.velvatra.dir.android.service.ZipService;
import com.velvatra.dir.android.ui.DirectoryView;
import com.velvatra.dir.android.ui.ThemeHelper;
import com.velvatra.dir.android.ui.widget.AnimatedFileListContainer;
import com.velvatra.dir.android.ui.widget.PathView;
import com.velvatra.dir.android.util.ActivityUtils;
import com.velvatra.dir.android.util.AppInitializer;
import com.velvatra.dir.android.util.Clipboard;
import com.velvatra.dir.android.util.DebugLog;
import com.velvatra.dir.android.util.FileManagerApplication;
import com.velvatra.dir.android.util.FileUtils;
import com.velvatra.dir.android.util.MediaScannerUtils;
import com.velvatra.dir.android.util.StorageInfo;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.meltaza.filesharing.activity.AboutUsActivity;
import com.meltaza.filesharing.activity.FileTransferMainActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FileListFragment extends BaseFileFragment implements View.OnClickListener {
    /**
     * Static and keyed by absolute directory path, so saved offsets outlive this fragment instance
     * for the life of the process. saveScrollPosition writes an entry just before leaving a
     * directory, and onDataApplied reads it when that directory loads again.
     */
    private final static HashMap<String, ScrollPosition> scrollPositions = new HashMap<String, ScrollPosition>();
    /**
     * Written by onPrepareActionMode: true when exactly one row is checked, false for zero or
     * several.
     */
    public static boolean singleItemSelected = false;
    StorageInfo storageInfo;
    MenuItem createFolderMenuItem;
    MenuItem homeMenuItem;
    PathView pathView;
    /**
     * The single checked row, resolved again by each handler right before use, so an old value is
     * never relied on.
     */
    FileItem selectedItem;
    CategoryClickListener categoryListener;
    /**
     * The first eight layouts are the selection actions inside actionsLayout. The rest belong to
     * the home screen: storage cards and category tiles.
     */
    LinearLayout actionsLayout, moveLayout, copyLayout, renameLayout,
            compressLayout, deleteLayout, shareLayout, extractLayout, bookmarkLayout,
            mainStorageLayout, externalStorageLayout, internalStorageLayout, homeIconsLayout,
            imagesLayout, videosLayout, musicLayout, documentsLayout, appsLayout, downloadsLayout;
    ImageView wifiShareButton, ftpButton;
    ImageView newFolderButton;
    TextView externalStorageText, internalStorageText, pathText;
    TextView pathsText;
    private DirectoryView fileBrowser;
    private View clickedView;
    private AnimatedFileListContainer animatedContainer;
    private ActionMode actionMode;
    /**
     * Starts true and is only read by enableMultiChoice, which does nothing while it is false.
     */
    private boolean choiceModeEnabled = true;
    /**
     * Set by openDirectory from ActivityUtils.getNavigationDirection. onDataReady treats 1 as
     * forward, -1 as backward and any other value, including the initial 0, as having no
     * direction.
     */
    private int transitionDirection = 0;
    /**
     * Drives the selection ActionMode that CHOICE_MODE_MULTIPLE_MODAL starts on a long press. Each
     * check change invalidates the mode, which calls onPrepareActionMode again to rebuild the
     * visible action layouts for the current selection.
     */
    private AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Checks every position and keeps the mode open. Each setItemChecked call also fires
            // onItemCheckedStateChanged, so the title ends on the full count.
            if (item.getItemId() == R.id.menu_select_all) {
                for (int position = 0; position < getListView().getCount(); position++) {
                    getListView().setItemChecked(position, true);
                }
                return true;
            }
            // With exactly one row checked, only handleSingleItemAction runs. It handles bookmark
            // and extract and returns false for every other item, so a single selection never
            // reaches handleActionItem. Zero or several rows go to handleActionItem.
            if (getListView().getCheckedItemCount() != 1) {
            } else {
                selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                return handleSingleItemAction(mode, item);
            }
            return handleActionItem(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode is kept so closeActionMode can finish it from outside. fileBrowser is
            // disabled while rows are checked and enabled again in onDestroyActionMode.
            actionMode = mode;
            fileBrowser.setEnabled(false);
            ThemeHelper.setActionModeActive(getActivity(), true);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from the back key, mode.finish() or
            // closeActionMode. It restores the browser and theme and hides the action bar layout.
            actionMode = null;
            fileBrowser.setEnabled(true);
            ThemeHelper.setActionModeActive(getActivity(), false);
            actionsLayout.setVisibility(View.GONE);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // When the count drops to zero the title is left as it was. Otherwise it reads, for
            // example, "3 selected", and invalidate() brings the action layouts into line with the
            // new count.
            if (getListView().getCheckedItemCount() == 0) {
            } else {
                mode.setTitle(getListView().getCheckedItemCount() + " " + getString(R.string.selected));
                mode.invalidate();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // After the view is destroyed the layouts can't be updated, and returning false tells
            // the framework nothing changed.
            if (getView() == null) {
                return false;
            }
            // The mode's own menu is emptied on every prepare. The actions appear as the layouts
            // in this fragment's view instead of as menu items.
            menu.clear();
            // This branch covers both zero and two or more checked rows. Visibility of
            // actionsLayout, move, copy and delete is left as it was.
            if (getListView().getCheckedItemCount() != 1) {
                singleItemSelected = false;
                bookmarkLayout.setVisibility(View.GONE);
                // Rename and extract act on one item; several are compressed together.
                renameLayout.setVisibility(View.GONE);
                extractLayout.setVisibility(View.GONE);
                compressLayout.setVisibility(View.VISIBLE);
                // Starts true and is ANDed with each row's isDirectory(). With no checked rows it
                // stays true, so sharing is hidden.
                boolean allDirectories = true;
                for (FileItem item : getCheckedItems()) {
                    allDirectories &= item.getFile().isDirectory();
                }
                // As soon as one checked row is a file, the selection can be shared.
                if (!allDirectories) {
                    shareLayout.setVisibility(View.VISIBLE);
                    return true;
                }
                shareLayout.setVisibility(View.GONE);
            } else {
                // Exactly one row: every action is shown first and then narrowed by the item's
                // type, so no earlier multi-selection state can remain.
                singleItemSelected = true;
                FileItem item = (FileItem) getListAdapter().getItem(getSelectedPosition());
                if (item == null) {
                    return false;
                } else {
                    File itemFile = item.getFile();
                    actionsLayout.setVisibility(View.VISIBLE);
                    moveLayout.setVisibility(View.VISIBLE);
                    copyLayout.setVisibility(View.VISIBLE);
                    renameLayout.setVisibility(View.VISIBLE);
                    bookmarkLayout.setVisibility(View.VISIBLE);
                    compressLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.VISIBLE);
                    // The path label is hidden while the action bar takes its place. Extract
                    // starts hidden and is shown only for archives below.
                    extractLayout.setVisibility(View.GONE);
                    pathText.setVisibility(View.GONE);
                    // Directories can't be sent through a share intent, so only plain files keep
                    // the share action.
                    if (itemFile.isDirectory()) {
                        shareLayout.setVisibility(View.GONE);
                    } else {
                        shareLayout.setVisibility(View.VISIBLE);
                    }
                    // An archive swaps compress for extract. Any other file keeps compress and
                    // hides extract.
                    if (FileUtils.isArchive(itemFile)) {
                        extractLayout.setVisibility(View.VISIBLE);
                        compressLayout.setVisibility(View.GONE);
                    } else {
                        extractLayout.setVisibility(View.GONE);
                        compressLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            return true;
        }
    };
    private SelectableAdapter.SelectionListener selectionListener = new SelectableAdapter.SelectionListener() {
    };
    private PathView.ActivityProvider activityProvider = new PathView.ActivityProvider() {
        @Override
        public Activity getActivity() {
            return getActivity();
        }
    };

    /**
     * Hides the current directory from the media library by creating an empty .nomedia file in it.
     * createNewFile returns false when the file already exists, and that case shows the same error
     * toast as an IOException. The listing is refreshed in every case so the new entry appears.
     */
    private void excludeFromMediaScan() {
        File noMedia = new File(fileBrowser.getCurrentDirectory(), ".nomedia");
        try {
            Toast toast = null;
            // Only a newly created marker triggers removal of the parent directory's media entries
            // through MediaScannerUtils.
            if (noMedia.createNewFile()) {
                MediaScannerUtils.removeFromMediaLibrary(getActivity().getApplicationContext(), noMedia.getParentFile());
                toast = Toast.makeText(getActivity(), getString(R.string.media_library_removed), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                toast = Toast.makeText(getActivity(), getString(R.string.error_media_scan), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } catch (IOException e) {
            DebugLog.logException(e);
            Toast toast = Toast.makeText(getActivity(), getString(R.string.error_media_scan), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Runs after both the success and the failure paths so the view matches the disk.
        refresh();
    }

    /**
     * Builds the list of checked rows by treating each checked item id as an adapter position (for
     * example id 4 reads adapter item 4). This relies on the adapter using positions as ids. Null
     * items are skipped, so the result can be shorter than the checked count.
     */
    private ArrayList<FileItem> getCheckedItems() {
        ArrayList<FileItem> values = new ArrayList<FileItem>();
        for (long id : getListView().getCheckedItemIds()) {
            FileItem value = (FileItem) getListAdapter().getItem((int) id);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * The reverse of excludeFromMediaScan: deleting .nomedia and rescanning the directory.
     * delete() returns false when no marker exists, and that case shows a generic error. The
     * listing is refreshed afterwards in both cases.
     */
    private void includeInMediaScan() {
        File noMedia = new File(fileBrowser.getCurrentDirectory(), ".nomedia");
        // Only an actual deletion leads to the directory being added back to the media library.
        if (noMedia.delete()) {
            MediaScannerUtils.addToMediaLibrary(getActivity().getApplicationContext(), noMedia.getParentFile());
            Toast toast = Toast.makeText(getActivity(), getString(R.string.media_library_added), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        refresh();
    }

    /**
     * Turns on modal multiple choice so a long press opens the ActionMode handled by
     * multiChoiceListener. The adapter must be a SelectableAdapter or the cast throws. The options
     * menu is enabled here too, so onCreateOptionsMenu only runs after this call.
     */
    private void enableMultiChoice() {
        if (choiceModeEnabled) {
            getListView().setMultiChoiceModeListener(multiChoiceListener);
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            ((SelectableAdapter) getListAdapter()).setSelectionListener(selectionListener);
            setHasOptionsMenu(true);
        }
    }

    /**
     * Records the adapter index of the first visible row and that row's top in pixels, keyed by
     * the current path. openDirectory calls this before setPath, so the key is the directory being
     * left. Nothing is stored when the list has no child views.
     */
    private void saveScrollPosition() {
        int firstPos = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        if (firstView != null) {
            scrollPositions.put(getPath(),
                    new ScrollPosition(firstPos, firstView.getTop()));
        }
    }

    /**
     * Divides by 1024 at most three times with integer division, so fractions are dropped. For
     * example, 5,368,709,120 bytes becomes 5,242,880, then 5120, then 5, giving "5 GB". 1,572,864
     * bytes becomes 1536 and then 1, giving "1 MB". Values under 1024 get no unit, and values of
     * 1024 GB or more stay in GB.
     */
    private static String formatSize(long bytes, String label) {
        long n = bytes;
        String unit = null;

        // Each nested test moves one unit up only when the value after the previous division is
        // still at least 1024.
        if (n >= 1024) {
            n /= 1024;
            if (n >= 1024) {
                n /= 1024;
                if (n >= 1024) {
                    n /= 1024;
                    unit = " GB";
                } else {
                    unit = " MB";
                }
            } else {
                unit = " KB";
            }
        }
        // Inserts a comma every three digits, working leftward from the end. For "1234567", k is 4
        // and then 1, giving "1,234,567". For "2048", k is 1, giving "2,048". Three digits or
        // fewer get no comma.
        StringBuilder sb = new StringBuilder(Long.toString(n));
        for (int k = sb.length() - 3; k > 0; k -= 3) {
            sb.insert(k, ',');
        }
        if (unit != null) {
            sb.append(unit);
        }
        return sb.toString();
    }

    /**
     * Does nothing once the view is gone, because getListView() needs a view. Otherwise
     * ActivityUtils.scrollTo places the row and offset from the saved position.
     */
    private void restoreScrollPosition(ScrollPosition pos) {
        if (getView() != null) {
            ActivityUtils.scrollTo(getListView(), pos, false);
        }
    }

    /**
     * Handles action-mode menu items when zero or several rows are checked, plus the general items
     * for settings, rating and about. Returns false for unknown ids so the framework can try other
     * handlers.
     */
    private boolean handleActionItem(ActionMode mode, MenuItem item) {
        // The checked rows are read before any mode.finish() call below, because finishing the
        // mode clears the list's checked state.
        ArrayList<FileItem> selected = getCheckedItems();
        switch (item.getItemId()) {
            // Copy and move finish the mode, store the rows in the application-wide clipboard, and
            // invalidate the options menu so onPrepareOptionsMenu shows the paste entry with the
            // new count.
            case R.id.menu_copy:
                mode.finish();
                ((FileManagerApplication) getActivity().getApplication()).getClipboard().copyItems(selected);
                getActivity().supportInvalidateOptionsMenu();
                return true;
            case R.id.menu_move:
                mode.finish();
                ((FileManagerApplication) getActivity().getApplication()).getClipboard().cutItems(selected);
                getActivity().supportInvalidateOptionsMenu();
                return true;
            // Delete and compress pass a copy of the selection as a parcelable list in the
            // dialog's arguments. The dialog's target fragment is set to this fragment so it can
            // call back here after confirmation.
            case R.id.menu_delete: {
                mode.finish();
                DeleteConfirmDialog dialog = new DeleteConfirmDialog();
                dialog.setTargetFragment(this, 0);
                Bundle args = new Bundle();
                args.putParcelableArrayList(
                        "org.openintents.extra.DIALOG_FILE",
                        new ArrayList<FileItem>(selected));
                dialog.setArguments(args);
                dialog.show(getParentFragmentManager(),
                        DeleteConfirmDialog.class.getName());
                return true;
            }
            case R.id.menu_send:
                mode.finish();
                return shareFiles(selected);
            case R.id.menu_compress: {
                // Finish the action mode (deselect items) before showing the compress dialog
                mode.finish();
                CompressDialog dialog = new CompressDialog();
                dialog.setTargetFragment(this, 0);
                Bundle args = new Bundle();
                args.putParcelableArrayList(
                        "org.openintents.extra.DIALOG_FILE",
                        new ArrayList<FileItem>(selected));
                dialog.setArguments(args);
                dialog.show(getParentFragmentManager(),
                        CompressDialog.class.getName());
                return true;
            }
            // Settings, rating and about don't finish the mode, so the selection stays after
            // returning.
            case R.id.menu_settings:
                Intent settings = new Intent(getActivity(), PreferenceActivity.class);
                startActivity(settings);
                return true;
            case R.id.menu_rate_us:
                // Opens the store page for this package name. Any failure, such as no app handling
                // the link, is caught and ignored, and the item still counts as handled.
                try {
                    String urlString = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlString));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            case R.id.menu_about:
                Intent i = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(i);
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends every checked plain file in one ACTION_SEND_MULTIPLE intent through a chooser.
     * Directories are skipped, so a selection of only folders sends an empty list. Returns true
     * even when no activity can handle the intent, in which case a short toast is shown.
     */
    private boolean shareFiles(ArrayList<FileItem> files) {
        Intent shareInt = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // One MIME type covers every attached file, whatever its actual content.
        shareInt.setType("text/plain");
        for (FileItem file : files) {
            if (!file.getFile().isDirectory()) {
                Uri uri = FileUtils.getUri(file);
                uris.add(uri);
            }
        }
        // FileUtils.getUri supplies each stream URI. The list is attached even when it is empty.
        shareInt.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        try {
            startActivity(Intent.createChooser(shareInt,
                    getString(R.string.send_chooser_title)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.send_not_available,
                    Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Routes a tapped or navigated item: directories to openDirectory, regular files to openFile.
     * Items that no longer exist, or are neither a file nor a directory, are ignored without any
     * message.
     */
    private void openItem(FileItem clicked) {
        if (!clicked.getFile().exists()) {
            return;
        }
        File itemFile = clicked.getFile();
        if (itemFile.isDirectory()) {
            openDirectory(clicked);
        } else if (itemFile.isFile()) {
            openFile(clicked);
        }
    }

    /**
     * Adds a bookmark row to BookmarkProvider unless a row with the same absolute path already
     * exists, so repeated bookmarking never duplicates. If the query returns a null cursor,
     * nothing is inserted.
     */
    private void addBookmark(File file) {
        String path = file.getAbsolutePath();
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cur = cr.query(BookmarkProvider.CONTENT_URI, new String[]{
                        BaseColumns._ID},
                "path=?", new String[]{
                        path}, null);
        // moveToFirst() is false only for an empty result, which means the path is not yet
        // bookmarked.
        if (cur != null) {
            if (!cur.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("name", file.getName());
                values.put("path", path);
                getActivity().getContentResolver().insert(BookmarkProvider.CONTENT_URI, values);
            }
            cur.close();
        }
        // The host is told a bookmark was added whether or not a row was inserted, so the
        // navigation drawer can reload its list.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof SideNavFragment.NavigationListener) {
            ((SideNavFragment.NavigationListener) activity).onBookmarkAdded();
        }
    }

    /**
     * Handles the action-mode items that need exactly one checked row. Returns false when the row
     * can't be resolved or the item isn't bookmark or extract.
     */
    private boolean handleSingleItemAction(ActionMode mode, MenuItem item) {
        selectedItem = (FileItem) getListAdapter().getItem(
                getSelectedPosition());
        if (selectedItem == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.menu_bookmark:
                mode.finish();
                addBookmark(selectedItem.getFile());
                return true;
            // Extracts into a sibling folder of the archive, named by
            // FileUtils.getNameWithoutExtension. mkdirs() returns false if the folder already
            // exists, and that result is not checked, so extracting again reuses the folder.
            // ZipService.extract receives the folder once it exists.
            case R.id.menu_extract: {
                // Finish the action mode (deselect items) before extracting
                mode.finish();
                File parentDir = selectedItem.getFile().getParentFile();
                File targetDir = new File(parentDir, FileUtils.getNameWithoutExtension(selectedItem.getFile()));
                targetDir.mkdirs();
                ZipService.extract(getActivity(), selectedItem, targetDir);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Free bytes are available blocks multiplied by block size, formatted by formatSize. Because
     * both values are long, the product does not overflow at real volume sizes.
     */
    private static String getAvailableSpace(File f) {
        Log.d("getPath", f.getPath());
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize, "free");
    }

    /**
     * Treats the first checked item id as the adapter position, like getCheckedItems. With nothing
     * checked the id array is empty and indexing it throws ArrayIndexOutOfBoundsException, so
     * callers need at least one checked row.
     */
    int getSelectedPosition() {
        return (int) getListView().getCheckedItemIds()[0];
    }

    /**
     * Navigating to the directory already shown does nothing. Otherwise the current scroll
     * position is saved, the animation direction is worked out from the old and new paths, and the
     * path is changed and reloaded. onDataReady then plays the animation that prepareTransition
     * set up.
     */
    private void openDirectory(FileItem clicked) {
        String clickedPath = clicked.getFile()
                .getAbsolutePath();
        String currentPath = getPath();
        if (clickedPath.equals(currentPath)) {
            return;
        }
        // An empty list has no child views to measure, so nothing is saved for it.
        if (getListAdapter().getCount() > 0) {
            saveScrollPosition();
        }
        // clickedView is non-null only during onListItemClick, so transitions started by other
        // navigation receive null.
        transitionDirection = ActivityUtils.getNavigationDirection(
                new File(currentPath), clicked.getFile());
        animatedContainer.prepareTransition(transitionDirection, clickedView);
        setPath(clicked.getFile());
        refresh();
    }

    /**
     * Hides the action bar layout even when no mode is active. Finishing an active mode also runs
     * onDestroyActionMode.
     */
    public void closeActionMode() {
        actionsLayout.setVisibility(View.GONE);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Returns to the home screen at the fixed internal storage root. It does nothing if that
     * directory is missing. homeMenuItem and createFolderMenuItem must already have been set by
     * onPrepareOptionsMenu.
     */
    public void goToHome() {
        File dir = new File("/storage/emulated/0");
        if (dir.exists()) {
            // The one-argument navigateToItem switches to folder mode, so the home-mode settings
            // below must come after it to win.
            navigateToItem(new FileItem(dir, getActivity()));
            homeIconsLayout.setVisibility(View.VISIBLE);
            FileManagerActivity.bannerLayout.setVisibility(View.GONE);
            homeMenuItem.setVisible(false);
            createFolderMenuItem.setVisible(false);
            newFolderButton.setVisibility(View.GONE);
            pathText.setVisibility(View.GONE);
            FileManagerApplication.homeScreenShown = true;
        }
    }

    private void openFile(FileItem clicked) {
        FileUtils.openFile(clicked, getActivity());
    }

    /**
     * Rebuilds the options menu whenever the loading or content state changes, because
     * onPrepareOptionsMenu shows the media-scan items only when content is shown and loading has
     * finished.
     */
    @Override
    protected void onContentStateChanged() {
        super.onContentStateChanged();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * At a root with no parent this does nothing.
     */
    @Override
    protected void browseToParent() {
        if (fileBrowser.hasParentDirectory()) {
            fileBrowser.navigateTo(fileBrowser.getParentDirectory());
        }
    }

    /**
     * Shows the current path, unless the home icons are visible, in which case the label stays
     * hidden. It then returns whatever fileBrowser.handleBackPressed reports, so calling it also
     * hands a back press to the browser.
     */
    public boolean updatePathText() {
        pathText.setText(fileBrowser.getCurrentDirectory().getAbsolutePath());
        if (homeIconsLayout.getVisibility() == View.GONE) {
            pathText.setVisibility(View.VISIBLE);
        }
        return fileBrowser.handleBackPressed();
    }

    /**
     * Inflates the layout and wires every view reference this class uses later. The order matters:
     * FileUtils.initSdCardPath must run before pathsText and the storage cards read
     * FileUtils.sdCardPath.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filelist_simple, container, false);
        FileUtils.initSdCardPath(getActivity());
        AppInitializer.init(getActivity());
        storageInfo = new StorageInfo(getActivity());
        pathsText = v.findViewById(R.id.paths);
        pathsText.setText(FileUtils.sdCardPath);

        // Formats the external storage sizes with at most two decimals and no trailing zeros.
        DecimalFormat twoDecimalForm = new DecimalFormat("##.##");
        //Admob native ads*********************************
        MobileAds.initialize(getActivity());
        // The Mobile Ads SDK loads a native ad asynchronously. The listener inflates the ad
        // layout, fills it through populateNativeAdView, and puts it into the id_native_ad frame
        // of the view inflated here.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(),
                getActivity().getResources().getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);
                populateNativeAdView(ad, adView);
                FrameLayout frameLayout = v.findViewById(R.id.id_native_ad);

                // Clears the frame first so a later load replaces the current ad instead of adding
                // a second one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        });
        builder.build().loadAd(new AdRequest.Builder().build());

        // actionsLayout holds the selection actions that onPrepareActionMode shows and
        // closeActionMode and onDestroyActionMode hide.
        actionsLayout = v.findViewById(R.id.layout_actions);
        pathText = v.findViewById(R.id.tv_path);
        newFolderButton = v.findViewById(R.id.fb_new_folder);
        // Opens the same create-folder dialog as the menu item, passing the current path in its
        // arguments.
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateFolderDialog dialog = new CreateFolderDialog();
                dialog.setTargetFragment(FileListFragment.this, 0);
                final Bundle args = new Bundle();
                args.putString("org.openintents.extra.DIR_PATH",
                        getPath());
                dialog.setArguments(args);
                dialog.show(getActivity().getSupportFragmentManager(),
                        CreateFolderDialog.class.getName());
            }
        });

        //action items in action-mode
        ImageView ivActionMove = v.findViewById(R.id.iv_action_move);
        ImageView ivActionCopy = v.findViewById(R.id.iv_action_copy);
        ImageView ivActionRename = v.findViewById(R.id.iv_action_rename);
        ImageView ivActionBookmark = v.findViewById(R.id.iv_action_bookmark);
        ImageView ivActionCompress = v.findViewById(R.id.iv_action_compress);
        ImageView ivActionDelete = v.findViewById(R.id.iv_action_delete);
        ImageView ivActionShare = v.findViewById(R.id.iv_action_share);
        ImageView ivActionExtract = v.findViewById(R.id.iv_action_extract);
        moveLayout = v.findViewById(R.id.layout_action_move);
        copyLayout = v.findViewById(R.id.layout_action_copy);
        renameLayout = v.findViewById(R.id.layout_action_rename);
        bookmarkLayout = v.findViewById(R.id.layout_action_bookmark);
        compressLayout = v.findViewById(R.id.layout_action_compress);
        deleteLayout = v.findViewById(R.id.layout_action_delete);
        shareLayout = v.findViewById(R.id.layout_action_share);
        extractLayout = v.findViewById(R.id.layout_action_extract);

        // Initial state before any selection: every action is visible except extract, which only
        // archives get.
        moveLayout.setVisibility(View.VISIBLE);
        copyLayout.setVisibility(View.VISIBLE);
        renameLayout.setVisibility(View.VISIBLE);
        bookmarkLayout.setVisibility(View.VISIBLE);
        compressLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        extractLayout.setVisibility(View.GONE);

        // Every action layout is handled by this fragment's onClick, which chooses the operation
        // by view id.
        moveLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        renameLayout.setOnClickListener(this);
        bookmarkLayout.setOnClickListener(this);
        compressLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        extractLayout.setOnClickListener(this);

        //home screen items and layouts
        internalStorageLayout = v.findViewById(R.id.layout_internal_storage);
        externalStorageLayout = v.findViewById(R.id.layout_external_storage);
        internalStorageText = v.findViewById(R.id.tv_internal_storage);
        externalStorageText = v.findViewById(R.id.tv_external_storage);
        homeIconsLayout = v.findViewById(R.id.layout_home_icons);
        pathView = v.findViewById(R.id.pathview);
        mainStorageLayout = v.findViewById(R.id.layout_main_storage);
        mainStorageLayout.setVisibility(View.GONE);
        // Internal storage figures come from the data partition. Total is block count multiplied
        // by block size, and free space comes from getAvailableSpace, both formatted by
        // formatSize.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        internalStorageText.setText("Total: " + formatSize(totalBlocks * blockSize, "free") + " available "
                + getAvailableSpace(path));
        // External sizes are divided by 1073741824, which is 1024 cubed, giving GB with two
        // decimals. For example, 1,610,612,736 bytes shows as "1.5".
        float availableSpace = storageInfo.getExternalStorageAvailableSize();
        float totalSpace = storageInfo.getExternalStorageSize();
        String formattedAvailable = twoDecimalForm.format(availableSpace / 1073741824);
        String formattedTotal = twoDecimalForm.format(totalSpace / 1073741824);
        externalStorageText.setText("Total: " + formattedTotal + " GB" + " available "
                + formattedAvailable + " GB");
        // The external card appears only when initSdCardPath found a card path.
        if (FileUtils.sdCardPath != null) {
            externalStorageLayout.setVisibility(View.VISIBLE);
        } else {
            externalStorageLayout.setVisibility(View.GONE);
        }
        // Opens the internal storage root and switches to folder mode, setting the path label
        // directly. It reads homeMenuItem and createFolderMenuItem, which are only set in
        // onPrepareOptionsMenu.
        internalStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileBrowser.navigateTo(new File("/storage/emulated/0"));
                homeIconsLayout.setVisibility(View.GONE);
                FileManagerActivity.bannerLayout.setVisibility(View.VISIBLE);
                homeMenuItem.setVisible(true);
                createFolderMenuItem.setVisible(true);
                newFolderButton.setVisibility(View.VISIBLE);
                pathText.setVisibility(View.VISIBLE);
                pathText.setText("/storage/emulated/0");
                FileManagerApplication.homeScreenShown = false;
            }
        });
        // Same as the internal card but for the card path. Any exception, including one from a
        // null sdCardPath, is swallowed and leaves the screen unchanged.
        externalStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    fileBrowser.navigateTo(new File(FileUtils.sdCardPath));
                    homeIconsLayout.setVisibility(View.GONE);
                    FileManagerActivity.bannerLayout.setVisibility(View.VISIBLE);
                    homeMenuItem.setVisible(true);
                    createFolderMenuItem.setVisible(true);
                    newFolderButton.setVisibility(View.VISIBLE);
                    pathText.setVisibility(View.VISIBLE);
                    pathText.setText(FileUtils.sdCardPath);
                    FileManagerApplication.homeScreenShown = false;
                } catch (Exception e) {
                }
            }
        });

        wifiShareButton = v.findViewById(R.id.iv_wifi_share);
        ftpButton = v.findViewById(R.id.iv_ftp);
        imagesLayout = v.findViewById(R.id.layout_images);
        videosLayout = v.findViewById(R.id.layout_videos);
        musicLayout = v.findViewById(R.id.layout_music);
        documentsLayout = v.findViewById(R.id.layout_documents);
        appsLayout = v.findViewById(R.id.layout_apps);
        downloadsLayout = v.findViewById(R.id.layout_downloads);

        imagesLayout.setOnClickListener(this);
        videosLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        documentsLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        downloadsLayout.setOnClickListener(this);
        wifiShareButton.setOnClickListener(this);
        ftpButton.setOnClickListener(this);

        // The root view must be focusable and focused for the key listener below to receive the
        // back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Handles the back key for this screen. A back release in folder mode is consumed, so the
        // activity never sees it. When homeScreenShown is true, or for any other key, the listener
        // returns false and the event passes on.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Runs on every key event, down or up, for any key, before the back key check.
                closeActionMode();
                // The first test blocks handling while the home screen flag is set. The inner test
                // repeats the action check and adds the back key check.
                if (!FileManagerApplication.homeScreenShown && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // If the home icons are visible while the flag is false, back asks whether
                        // to exit instead of navigating.
                        if (homeIconsLayout.getVisibility() == View.VISIBLE) {
                            AlertDialogHelper.AlertBuilder alertBuilder = new AlertDialogHelper.AlertBuilder(getActivity());
                            alertBuilder.setType(AlertDialogHelper.AlertConstants.ALERT);
                            alertBuilder.setTitle("Exit App");
                            alertBuilder.setMessage("Do you really want to exit "
                                    + getResources().getString(R.string.app_name) + "? ");
                            alertBuilder.addButton("RATE US", -1, -1, AlertDialogHelper.ButtonStyle.POSITIVE, AlertDialogHelper.ButtonAlignment.END,
                                    (dialog, which) -> {
                                        try {
                                            String urlString = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(urlString));
                                            getActivity().startActivity(intent);
                                        } catch (Exception ex) {
                                            Toast toast = Toast.makeText(getActivity(), "" + ex, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                            );
                            // Exit ends the process after closing the activity through the host's
                            // closeApp and finish.
                            alertBuilder.addButton("EXIT", -1, getResources().getColor(R.color.colorPrimary),
                                    AlertDialogHelper.ButtonStyle.POSITIVE, AlertDialogHelper.ButtonAlignment.END,
                                    (dialog, which) -> {
                                        ((FileManagerActivity) getActivity()).closeApp();
                                        getActivity().finish();
                                        System.exit(0);
                                        dialog.dismiss();
                                    }
                            );
                            alertBuilder.show();
                            return true;
                        } else {
                            // At the internal root or the card root, back returns to the home
                            // screen. Anywhere else it stays in folder mode and lets
                            // updatePathText pass the back press to the browser.
                            String path = pathView.getCurrentDirectory().getPath();
                            if (path.equals("/storage/emulated/0") || path.equals(FileUtils.sdCardPath)) {
                                homeIconsLayout.setVisibility(View.VISIBLE);
                                FileManagerActivity.bannerLayout.setVisibility(View.GONE);
                                homeMenuItem.setVisible(false);
                                createFolderMenuItem.setVisible(false);
                                newFolderButton.setVisibility(View.GONE);
                                pathText.setText("/storage/emulated/0");
                                pathText.setVisibility(View.GONE);
                                FileManagerApplication.homeScreenShown = true;
                            } else {
                                homeIconsLayout.setVisibility(View.GONE);
                                FileManagerActivity.bannerLayout.setVisibility(View.VISIBLE);
                                homeMenuItem.setVisible(true);
                                createFolderMenuItem.setVisible(true);
                                newFolderButton.setVisibility(View.VISIBLE);
                                // The label is set again right after this call from the browser's
                                // current directory, because updatePathText set it before calling
                                // handleBackPressed.
                                updatePathText();
                                pathText.setText(fileBrowser.getCurrentDirectory().getAbsolutePath());
                                pathText.setVisibility(View.VISIBLE);
                                FileManagerApplication.homeScreenShown = false;
                            }
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Only request code 2 causes a reload. Every result is still passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The host activity must implement CategoryClickListener. Any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        categoryListener = (CategoryClickListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_filelist_simple, menu);
    }

    /**
     * Binds fileBrowser to pathView. Until this runs fileBrowser is null, and the two-argument
     * navigateToItem falls back to openItem in that case.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // remove default elevation
        View toolbar = getActivity().findViewById(R.id.toolbar);
        // Flattening the host toolbar's elevation removes its shadow.
        if (toolbar != null) {
            toolbar.setElevation(0);
        }
        // The activity provider must be set before any navigation call below uses the path view.
        pathView.setActivityProvider(activityProvider);
        fileBrowser = pathView;
        // Zoom Animation
        animatedContainer = (AnimatedFileListContainer) v
                .findViewById(R.id.zoomview);
        View emptyView = v.findViewById(R.id.empty_img);
        String startPath = getPath();
        // A fresh start sets the initial directory. After recreation, navigateTo reopens the path
        // restored by getPath().
        if (savedInstanceState == null) {
            fileBrowser.setInitialDirectory(startPath);
        } else {
            fileBrowser.navigateTo(startPath);
        }
        // Every directory change in the browser goes through openItem. openDirectory then ignores
        // the path already shown and reloads any other.
        fileBrowser.setOnDirectoryChangedListener(new DirectoryView.OnDirectoryChangedListener() {
            @Override
            public void onDirectoryChanged(File dir) {
                openItem(new FileItem(dir, getActivity()));
            }
        });
        // This restores the mode that onSaveInstanceState saved under "pathbar_mode".
        if (savedInstanceState != null && savedInstanceState.getBoolean("pathbar_mode")) {
            fileBrowser.switchToPathBarMode();
        }
        // Needs the list adapter to be present already, since enableMultiChoice casts it to
        // SelectableAdapter.
        enableMultiChoice();
        ((ViewFlipper) v.findViewById(R.id.flipper)).setInAnimation(null);
        ((ViewFlipper) v.findViewById(R.id.flipper)).setOutAnimation(null);
    }

    /**
     * Opens the tapped row, then updates the path label and the home or folder mode from wherever
     * the browser ends up.
     */
    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        FileItem item = (FileItem) listAdapter
                .getItem(position);
        if (item != null) {
            // clickedView is set only while navigateToItem runs, so openDirectory's
            // prepareTransition can start from the tapped row. It is cleared afterwards so later
            // navigation doesn't reuse it.
            clickedView = v;
            navigateToItem(item);
            clickedView = null;
        }
        String path = pathView.getCurrentDirectory().getPath();
        pathText.setText(path);
        if (homeIconsLayout.getVisibility() == View.GONE) {
            pathText.setVisibility(View.VISIBLE);
        }

        // This overrides the folder mode that navigateToItem just set. Reaching either storage
        // root by tapping brings back the home screen.
        if (path.equals("/storage/emulated/0") || path.equals(FileUtils.sdCardPath)) {
            homeIconsLayout.setVisibility(View.VISIBLE);
            FileManagerActivity.bannerLayout.setVisibility(View.GONE);
            homeMenuItem.setVisible(false);
            createFolderMenuItem.setVisible(false);
            newFolderButton.setVisibility(View.GONE);
            FileManagerApplication.homeScreenShown = true;
            pathText.setVisibility(View.GONE);
        } else {
            homeIconsLayout.setVisibility(View.GONE);
            FileManagerActivity.bannerLayout.setVisibility(View.VISIBLE);
            homeMenuItem.setVisible(true);
            createFolderMenuItem.setVisible(true);
            newFolderButton.setVisibility(View.VISIBLE);
            FileManagerApplication.homeScreenShown = false;
        }
    }

    /**
     * Always leaves the screen in folder mode with the browser's current path shown, even when the
     * item was a file that openFile opened outside this screen.
     */
    public void navigateToItem(FileItem item) {
        navigateToItem(item, false);
        homeIconsLayout.setVisibility(View.GONE);
        FileManagerActivity.bannerLayout.setVisibility(View.VISIBLE);
        homeMenuItem.setVisible(true);
        createFolderMenuItem.setVisible(true);
        newFolderButton.setVisibility(View.VISIBLE);
        FileManagerApplication.homeScreenShown = false;
        pathText.setText(fileBrowser.getCurrentDirectory().getAbsolutePath());
        pathText.setVisibility(View.VISIBLE);
    }

    /**
     * loadNewDir goes straight to DirectoryView.navigateTo.
     */
    public void navigateToItem(FileItem item, boolean loadNewDir) {
        if (fileBrowser != null) {
            fileBrowser.navigateTo(item.getFile(), loadNewDir);
        } else {
            openItem(item);
        }
    }

    /**
     * Fills the native ad view from the loaded ad. Each asset view is registered first. Optional
     * assets that are null hide their views, and the headline is always set. setNativeAd comes
     * last, after every asset view is registered and filled.
     */
    public void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        //Set other ad view
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_rating));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Each optional asset follows the same rule: a null value hides its view, and any other
        // value is written into the view's expected widget type.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }
        // Called after every asset view is assigned.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Runs on each menu invalidation. It shows the media-scan items only when content is loaded
     * and storage permission is granted, and sets paste and clear-clipboard visibility from the
     * clipboard.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() == null) {
            return;
        }
        // PermissionHelper.hasStoragePermission decides whether the current folder's media-scan
        // items can be offered at all.
        boolean hasStoragePermission = PermissionHelper.hasStoragePermission(getActivity());
        if (isContentShown() && !isLoading() && hasStoragePermission) {
            updateMediaScanMenu();
        } else {
            menu.findItem(R.id.menu_media_scan_include).setVisible(false);
            menu.findItem(R.id.menu_media_scan_exclude).setVisible(false);
        }
        // The only place these two fields are assigned. Both are hidden on every prepare, so after
        // any invalidation they stay hidden until a navigation handler shows them again.
        homeMenuItem = menu.findItem(R.id.menu_home);
        homeMenuItem.setVisible(false);

        createFolderMenuItem = menu.findItem(R.id.menu_create_folder);
        createFolderMenuItem.setVisible(false);
        Clipboard cb = ((FileManagerApplication) getActivity().getApplication())
                .getClipboard();
        MenuItem pasteItem = menu.findItem(R.id.menu_paste);
        // For example, three copied items pick the copy plural with quantity 3 and set the paste
        // icon's drawable level to 3.
        if (cb.hasItems()) {
            int pluralId;
            // Any clipboard mode other than copy is move. The quantity string and the icon level
            // both use the item count.
            if (cb.getMode() == Clipboard.MODE_COPY) {
                pluralId = R.plurals.menu_copy_items_to;
            } else {
                pluralId = R.plurals.menu_move_items_to;
            }
            pasteItem.setTitle(getResources().getQuantityString(pluralId,
                    cb.getCount(), cb.getCount()));
            pasteItem.getIcon().setLevel(cb.getCount());
            pasteItem.setVisible(true);
            menu.findItem(R.id.menu_clear_clipboard).setVisible(true);
        } else {
            pasteItem.setVisible(false);
            menu.findItem(R.id.menu_clear_clipboard).setVisible(false);
        }
    }

    /**
     * Handles the fragment's options menu. Unknown ids return false so the activity can handle
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_create_folder:
                CreateFolderDialog dialog = new CreateFolderDialog();
                dialog.setTargetFragment(this, 0);
                Bundle args = new Bundle();
                args.putString("org.openintents.extra.DIR_PATH",
                        getPath());
                dialog.setArguments(args);
                dialog.show(getActivity().getSupportFragmentManager(),
                        CreateFolderDialog.class.getName());
                return true;
            // The paste target is the directory shown when the item is tapped.
            case R.id.menu_paste:
                String target;
                target = getPath();
                Clipboard cb = ((FileManagerApplication) getActivity().getApplication())
                        .getClipboard();
                // Pastes into the directory currently shown. getActivity().supportInvalidateOptionsMenu() runs whether or not anything
                // was pasted.
                if (cb.hasItems()) {
                    ((FileManagerApplication)
                            getActivity().getApplication())
                            .getClipboard()
                            .paste(getActivity().getApplicationContext(),
                                    new File(target));
                } else {
                    Toast toast = Toast.makeText(getActivity(), R.string.nothing_to_paste,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                getActivity().supportInvalidateOptionsMenu();
                return true;
            case R.id.menu_clear_clipboard:
                ((FileManagerApplication) getActivity().getApplication())
                        .getClipboard().clear();
                getActivity().supportInvalidateOptionsMenu();
                return true;
            case R.id.menu_media_scan_include:
                includeInMediaScan();
                return true;
            case R.id.menu_media_scan_exclude:
                excludeFromMediaScan();
                return true;
            // Both home items share goToHome.
            case R.id.menu_home_back: case  R.id.menu_home:
                goToHome();
                return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Path bar mode is saved and is read back in onViewCreated.
        outState.putBoolean("pathbar_mode", fileBrowser.getMode() == DirectoryView.MODE_PATH_BAR);
    }

    /**
     * Syncs the shared flag with the home icons' visibility when leaving, so the key listener and
     * other screens see the state that was last shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        FileManagerApplication.homeScreenShown = (homeIconsLayout.getVisibility() != View.GONE);
    }

    /**
     * Plays the animation prepared in openDirectory only for loads after the first. The initial
     * listing appears without animation.
     */
    @Override
    protected void onDataReady(boolean isFirst) {
        if (!isFirst && animatedContainer != null) {
            // Moving forward
            if (transitionDirection == 1) {
                animatedContainer.animateForward();
                // Moving backward
            } else if (transitionDirection == -1) {
                animatedContainer.animateBackward();
                // No direction
            } else {
                animatedContainer.animateWithoutDirection();
            }
        }
    }

    /**
     * On the first apply, scrolls to the position saved for this path, or to the top when none is
     * saved.
     */
    @Override
    protected void onDataApplied(boolean isFirst) {
        if (isFirst) {
            // Restores the scroll position chosen by the user
            ScrollPosition pos;
            if (scrollPositions
                    .containsKey(getPath())) {
                pos = scrollPositions
                        .get(getPath());
            } else {
                // No saved position: start at the top
                pos = new ScrollPosition(0, 0);
            }
            restoreScrollPosition(pos);
        }
    }

    /**
     * Handles taps on the home tiles and the action layouts. Cases that return leave the selection
     * mode open. Cases that break fall through to closeActionMode at the end.
     */
    @Override
    public void onClick(View view) {
        // Read before the switch, so every case, including the home tiles, queries the checked
        // rows.
        ArrayList<FileItem> selected = getCheckedItems();
        switch (view.getId()) {
            // Opens the file transfer screen and then tells FileManagerApplication it was opened.
            case R.id.iv_wifi_share:
                Intent wifiShareIntent = new Intent(getActivity(), FileTransferMainActivity.class);
                startActivity(wifiShareIntent);
                FileManagerApplication.onFileTransferOpened();
                return;
            // Tapping this button does nothing.
            case R.id.iv_ftp:
                return;
            case R.id.layout_images:
                categoryListener.imagesClick(imagesLayout);
                return;
            case R.id.layout_videos:
                categoryListener.videosClick(videosLayout);
                return;
            case R.id.layout_music:
                categoryListener.musicClick(musicLayout);
                return;
            case R.id.layout_documents:
                categoryListener.documentsClick(documentsLayout);
                return;
            case R.id.layout_apps:
                categoryListener.appsClick(appsLayout);
                return;
            // Opens the fixed Download folder under internal storage if it exists, then sets home
            // or folder mode by the resulting path. The first two branches only match if the
            // browser ended at a storage root.
            case R.id.layout_downloads:
                File downloadFile = new File("/storage/emulated/0/Download");
                if (downloadFile.exists()) {
                    navigateToItem(new FileItem(downloadFile, getActivity()));
                    String path = pathView.getCurrentDirectory().getPath();
                    if (path.equals("/storage/emulated/0")) {
                        homeIconsLayout.setVisibility(View.VISIBLE);
                        FileManagerActivity.bannerLayout.setVisibility(View.GONE);
                        homeMenuItem.setVisible(false);
                        createFolderMenuItem.setVisible(false);
                        newFolderButton.setVisibility(View.GONE);
                        pathText.setVisibility(View.GONE);
                        FileManagerApplication.homeScreenShown = true;
                    } else if (path.equals(FileUtils.sdCardPath)) {
                        homeIconsLayout.setVisibility(View.VISIBLE);
                        FileManagerActivity.bannerLayout.setVisibility(View.GONE);
                        homeMenuItem.setVisible(false);
                        createFolderMenuItem.setVisible(false);
                        newFolderButton.setVisibility(View.GONE);
                        FileManagerApplication.homeScreenShown = true;
                        pathText.setVisibility(View.GONE);
                    } else {
                        homeIconsLayout.setVisibility(View.GONE);
                        FileManagerActivity.bannerLayout.setVisibility(View.VISIBLE);
                        homeMenuItem.setVisible(true);
                        createFolderMenuItem.setVisible(true);
                        newFolderButton.setVisibility(View.VISIBLE);
                        FileManagerApplication.homeScreenShown = false;
                    }
                }
                return;
            // Several checked rows use cutItems. A single row uses cutItem and hides the move
            // action. Both invalidate the menu so paste appears.
            case R.id.layout_action_move:
                if (getListView().getCheckedItemCount() != 1) {
                    ((FileManagerApplication) getActivity().getApplication()).getClipboard().cutItems(selected);
                    getActivity().supportInvalidateOptionsMenu();
                    break;
                } else {
                    // Move a single file selected by long press
                    selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                    ((FileManagerApplication) getActivity().getApplication()).getClipboard().cutItem(selectedItem);
                    getActivity().supportInvalidateOptionsMenu();
                    moveLayout.setVisibility(View.GONE);
                    break;
                }
            case R.id.layout_action_copy:
                if (getListView().getCheckedItemCount() != 1) {
                    ((FileManagerApplication) getActivity().getApplication()).getClipboard().copyItems(selected);
                    getActivity().supportInvalidateOptionsMenu();
                    break;
                } else {
                    // Copy a single file selected by long press
                    selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                    ((FileManagerApplication) getActivity().getApplication()).getClipboard().copyItem(selectedItem);
                    copyLayout.setVisibility(View.GONE);
                    getActivity().supportInvalidateOptionsMenu();
                    break;
                }
            // selectedItem is resolved before the count check, so at least one row must be
            // checked. Several rows go to the list-based confirm dialog, and one row goes to
            // DeleteItemDialogFragment with a single parcelable.
            case R.id.layout_action_delete:
                selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                if (getListView().getCheckedItemCount() != 1) {
                    DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog();
                    deleteConfirmDialog.setTargetFragment(this, 0);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(
                            "org.openintents.extra.DIALOG_FILE",
                            new ArrayList<FileItem>(selected));
                    deleteConfirmDialog.setArguments(bundle);
                    deleteConfirmDialog.show(getParentFragmentManager(),
                            DeleteConfirmDialog.class.getName());
                    break;
                } else {
                    DeleteItemDialogFragment deleteItemDialogFragment = new DeleteItemDialogFragment();
                    deleteItemDialogFragment.setTargetFragment(this, 0);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("org.openintents.extra.DIALOG_FILE", selectedItem);
                    deleteItemDialogFragment.setArguments(bundle);
                    deleteItemDialogFragment.show(getParentFragmentManager(), DeleteItemDialogFragment.class.getName());
                    break;
                }
            // Several rows use shareFiles, which skips directories. One row goes to
            // ActivityUtils.shareFile.
            case R.id.layout_action_share:
                selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                if (getListView().getCheckedItemCount() != 1) {
                    shareFiles(selected);
                } else ActivityUtils.shareFile(selectedItem, getActivity());
                break;
            // Compress chooses a list dialog or a single-item dialog by count, passing the rows
            // the same way as delete.
            case R.id.layout_action_compress:
                if (getListView().getCheckedItemCount() != 1) {
                    CompressDialog dialog = new CompressDialog();
                    dialog.setTargetFragment(this, 0);
                    Bundle args = new Bundle();
                    args.putParcelableArrayList(
                            "org.openintents.extra.DIALOG_FILE",
                            new ArrayList<FileItem>(selected));
                    dialog.setArguments(args);
                    dialog.show(getParentFragmentManager(),
                            CompressDialog.class.getName());
                } else {
                    selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                    CompressItemDialogFragment compressItemDialogFragment = new CompressItemDialogFragment();
                    compressItemDialogFragment.setTargetFragment(this, 0);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("org.openintents.extra.DIALOG_FILE", selectedItem);
                    compressItemDialogFragment.setArguments(bundle);
                    compressItemDialogFragment.show(getParentFragmentManager(), CompressItemDialogFragment.class.getName());
                }
                break;
            case R.id.layout_action_bookmark:
                selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                addBookmark(selectedItem.getFile());
                break;
            // Rename returns instead of breaking, so the action mode stays open while the dialog
            // is shown.
            case R.id.layout_action_rename:
                selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                RenameDialogFragment renameDialogFragment = new RenameDialogFragment();
                renameDialogFragment.setTargetFragment(this, 0);
                Bundle bundle = new Bundle();
                bundle.putParcelable("org.openintents.extra.DIALOG_FILE", selectedItem);
                renameDialogFragment.setArguments(bundle);
                renameDialogFragment.show(getParentFragmentManager(), RenameDialogFragment.class.getName());
                return;
            // Extracts next to the archive exactly as handleSingleItemAction does, but returns
            // without closing the action mode.
            case R.id.layout_action_extract:
                selectedItem = (FileItem) getListAdapter().getItem(getSelectedPosition());
                File parentDir = selectedItem.getFile().getParentFile();
                File targetDir = new File(parentDir, FileUtils.getNameWithoutExtension(selectedItem.getFile()));
                targetDir.mkdirs();
                ZipService.extract(getActivity(), selectedItem, targetDir);
                return;
            // Pastes into the current directory if the clipboard has items, and otherwise shows a
            // toast. Either way the action mode closes afterwards.
            case R.id.iv_action_paste:
                if (((FileManagerApplication) getActivity().getApplication()).getClipboard().hasItems()) {
                    ((FileManagerApplication) getActivity().getApplication()).getClipboard().paste(
                            getActivity().getApplicationContext(), new File(getPath()));
                    getActivity().supportInvalidateOptionsMenu();
                } else {
                    Toast toast = Toast.makeText(getActivity(), R.string.nothing_to_paste, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            // Unknown ids return without closing the action mode.
            default:
                return;
        }
        closeActionMode();
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface CategoryClickListener {
        /**
         * Downloads has no callback here; onClick opens that folder directly.
         */
        void imagesClick(View v);

        void videosClick(View v);

        void musicClick(View v);

        void documentsClick(View v);

        void appsClick(View v);
    }

    /**
     * Saved list position for one directory, passed to ActivityUtils.scrollTo. A new
     * ScrollPosition(0, 0) means the top of the list.
     */
    public static class ScrollPosition {
        /**
         * Adapter index of the first visible row when the position was saved.
         */
        public int position;
        /**
         * That row's top in pixels relative to the list. It can be negative when the row is partly
         * scrolled off the top.
         */
        public int offset;

        public ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }
}
