/*
 * Horizontal path bar implementing DirectoryView. It keeps the current directory, a stack of
 * earlier directories for back navigation, and a row of buttons rebuilt from the current path
 * after each change. Navigation pushes the old directory onto the stack and back pops it; both
 * notify the single listener. Every rebuild scrolls to the right end so the deepest directory
 * stays in view.
 */
package com.velvatra.dir.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.ui.DirectoryView;

import java.io.File;
import java.util.ArrayDeque;

/**
 * Path bar: one button per directory of the current path; tapping one goes there.
 */
public class PathView extends HorizontalScrollView implements DirectoryView {

    /**
     * Container for the segment buttons; it is the scroll view's single child.
     */
    private final LinearLayout segments;
    /**
     * Back stack: push and pop both work at the head, so the most recent directory comes back
     * first.
     */
    private final ArrayDeque<File> history = new ArrayDeque<File>();
    private File currentDirectory = new File("/");
    private OnDirectoryChangedListener listener;
    private ActivityProvider activityProvider;
    private int mode = MODE_PATH_BAR;

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        segments = new LinearLayout(context);
        addView(segments);
    }

    public void setActivityProvider(ActivityProvider provider) {
        activityProvider = provider;
    }

    @Override
    public File getCurrentDirectory() {
        return currentDirectory;
    }

    @Override
    public File getParentDirectory() {
        return currentDirectory.getParentFile();
    }

    @Override
    public boolean hasParentDirectory() {
        return currentDirectory.getParentFile() != null;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void switchToPathBarMode() {
        mode = MODE_PATH_BAR;
        updateSegments();
    }

    @Override
    public void setInitialDirectory(String path) {
        currentDirectory = new File(path);
        updateSegments();
    }

    @Override
    public void navigateTo(String path) {
        navigateTo(new File(path));
    }

    @Override
    public void navigateTo(File dir) {
        navigateTo(dir, false);
    }

    @Override
    public void navigateTo(File dir, boolean loadNewDir) {
        // Clearing happens before the push below, so after a fresh start, back returns only to the
        // directory shown just before this call.
        if (loadNewDir) {
            history.clear();
        }
        // A file is handed to the listener to open; the shown directory stays.
        if (dir.isDirectory() && !dir.equals(currentDirectory)) {
            // Choosing the directory already shown pushes nothing and rebuilds nothing.
            history.push(currentDirectory);
            currentDirectory = dir;
            updateSegments();
        }
        // The listener is told even when nothing was pushed, for example for a file or for the
        // current directory.
        if (listener != null) {
            listener.onDirectoryChanged(dir);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // An empty stack returns false so the caller can handle the back press itself.
        if (history.isEmpty()) {
            return false;
        }
        currentDirectory = history.pop();
        updateSegments();
        if (listener != null) {
            listener.onDirectoryChanged(currentDirectory);
        }
        return true;
    }

    @Override
    public void setOnDirectoryChangedListener(OnDirectoryChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Buttons built later take their state from isEnabled in updateSegments; this loop updates
        // the ones already shown.
        for (int i = 0; i < segments.getChildCount(); i++) {
            segments.getChildAt(i).setEnabled(enabled);
        }
    }

    private void updateSegments() {
        segments.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Walks from the current directory up to the root, inserting each button at index 0. For
        // /sdcard/Music the row reads /, sdcard, Music from left to right.
        for (File dir = currentDirectory; dir != null; dir = dir.getParentFile()) {
            final File target = dir;
            TextView button = (TextView) inflater.inflate(R.layout.item_path_segment, segments, false);
            // The root is the only directory without a parent and is labelled with a slash.
            button.setText(dir.getParentFile() == null ? "/" : dir.getName());
            button.setEnabled(isEnabled());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateTo(target);
                }
            });
            segments.addView(button, 0);
        }
        // Posted so the scroll runs after the new buttons are laid out and the row has its full
        // width.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    /**
     * Gives the path bar the activity it works in.
     */
    public interface ActivityProvider {
        Activity getActivity();
    }
}
