/*
 * Base of a directory-listing fragment. The path comes from the arguments under
 * "org.openintents.extra.DIR_PATH", and saved state overrides it. onViewCreated wires the list and
 * SelectableAdapter, routes clicks to onListItemClick, and runs the first refresh. refresh flips
 * to loading, starts a FileObserver on the current path, calls onDataReady, fills the adapter with
 * the sorted and hidden-filtered listing, flips to the content, and calls onDataApplied(true).
 * File events later re-list on the UI thread and call onDataApplied(false). Subclasses supply
 * navigation and click handling.
 */
package com.velvatra.dir.android.fragment;

import android.os.Bundle;
import android.os.FileObserver;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import app.files.FileItem;
import c.files.core.ui.adapters.SelectableAdapter;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.activities.ThemeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A fragment listing the directory at its path: folders first, then files, by name.
 * The view holds a ViewFlipper (R.id.flipper: loading, then content) with the list
 * (android.R.id.list) and its empty view (R.id.empty_img).
 */
public abstract class BaseFileFragment extends Fragment {

    protected SelectableAdapter listAdapter;
    private AbsListView listView;
    private ViewFlipper flipper;
    private String path;
    private boolean loading;
    private boolean firstLoad;
    private FileObserver observer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; getArguments returning null throws here.
        path = getArguments().getString("org.openintents.extra.DIR_PATH");
        if (savedInstanceState != null) {
            // A saved path wins, and the argument value is the fallback when the key is missing.
            path = savedInstanceState.getString("org.openintents.extra.DIR_PATH", path);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flipper = view.findViewById(R.id.flipper);
        listView = view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_img));
        listAdapter = new SelectableAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick(listView, v, position, id);
            }
        });
        // Set just before refresh, so the first refresh after each view creation reports isFirst
        // true to onDataReady.
        firstLoad = true;
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer exists here because refresh, run in onViewCreated, always creates one;
        // stopping it ends events for the discarded view.
        observer.stopWatching();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("org.openintents.extra.DIR_PATH", path);
    }

    public AbsListView getListView() {
        return listView;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public String getPath() {
        return path;
    }

    /**
     * Sets the directory the next refresh lists.
     */
    public void setPath(File dir) {
        // Only records the path; nothing is re-listed until refresh is called.
        path = dir.getAbsolutePath();
    }

    public boolean isContentShown() {
        // Child 1 of the flipper is the content and child 0 the loading view; this is false before
        // the view exists.
        return flipper != null && flipper.getDisplayedChild() == 1;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Lists the directory at the path again, and watches it for files made, deleted or moved
     * there, which update the listing.
     */
    public void refresh() {
        // A no-op before onViewCreated, when there is no list to fill yet.
        if (listView == null) {
            return;
        }
        loading = true;
        setContentShown(false);
        // Stopping the previous observer ensures only one directory is watched at a time.
        if (observer != null) {
            observer.stopWatching();
        }
        final String watched = path;
        // Only creations, deletions and moves into or out of the directory trigger a re-list;
        // edits to a file's contents do not.
        observer = new FileObserver(watched, FileObserver.CREATE | FileObserver.DELETE
                | FileObserver.MOVED_FROM | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String name) {
                // onEvent runs on the FileObserver's own thread, so the adapter update is posted
                // to the UI thread.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips events from an observer whose path has since been replaced by
                        // setPath, and events arriving after the view was destroyed.
                        if (watched.equals(path) && getView() != null) {
                            listAdapter.setItems(listFiles());
                            onDataApplied(false);
                        }
                    }
                });
            }
        };
        observer.startWatching();
        // The flag is read and cleared in one step, so only the first refresh after onViewCreated
        // passes true.
        boolean isFirst = firstLoad;
        firstLoad = false;
        onDataReady(isFirst);
        listAdapter.setItems(listFiles());
        // loading is true only during this synchronous block, so onContentStateChanged sees it as
        // true during the flip to loading.
        loading = false;
        setContentShown(true);
        onDataApplied(true);
    }

    private List<FileItem> listFiles() {
        // listFiles gives null when the path is not a readable directory, which yields an empty
        // listing.
        File[] files = new File(path).listFiles();
        boolean showHidden = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("displayhiddenfiles", false);
        List<FileItem> items = new ArrayList<FileItem>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders come first, then names are compared ignoring case. For example,
                    // [b.txt, Docs, a.txt, music] sorts to Docs, music, a.txt, b.txt.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                if (showHidden || !file.isHidden()) {
                    items.add(new FileItem(file, getActivity()));
                }
            }
        }
        return items;
    }

    private void setContentShown(boolean shown) {
        // The hook runs after the flip, so subclasses see the new state.
        flipper.setDisplayedChild(shown ? 1 : 0);
        onContentStateChanged();
    }

    /**
     * The list changed between loading and shown.
     */
    protected void onContentStateChanged() {
    }

    /**
     * Shows whether the media library includes the directory: offers the matching menu item.
     */
    protected void updateMediaScanMenu() {
        // The host activity must be a ThemeActivity. The menu is null until it has been prepared,
        // and nothing is shown then.
        Menu optionsMenu = ((ThemeActivity) getActivity()).getOptionsMenu();
        if (optionsMenu == null) {
            return;
        }
        // A .nomedia file in the directory means it is excluded, so "include" is offered;
        // otherwise "exclude" is offered.
        boolean excluded = new File(path, ".nomedia").exists();
        optionsMenu.findItem(R.id.menu_media_scan_include).setVisible(excluded);
        optionsMenu.findItem(R.id.menu_media_scan_exclude).setVisible(!excluded);
    }

    protected abstract void browseToParent();

    /**
     * A new listing is about to be shown; isFirst for the view's first one.
     */
    protected abstract void onDataReady(boolean isFirst);

    /**
     * The listing is in the adapter; isFirst for the first time after its load.
     */
    protected abstract void onDataApplied(boolean isFirst);

    public abstract void onListItemClick(AbsListView l, View v, int position, long id);
}
