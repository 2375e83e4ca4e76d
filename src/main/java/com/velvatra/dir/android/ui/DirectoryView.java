/*
 * Contract for a directory browser that keeps a current directory and a back history. It navigates
 * by path or by File and reports each navigation to one registered listener. MODE_PATH_BAR is the
 * only mode constant declared here.
 */
package com.velvatra.dir.android.ui;

import java.io.File;

/**
 * A view that shows the current directory and moves between directories.
 */
public interface DirectoryView {

    int MODE_PATH_BAR = 1;

    File getCurrentDirectory();

    File getParentDirectory();

    boolean hasParentDirectory();

    int getMode();

    void switchToPathBarMode();

    void setInitialDirectory(String path);

    void navigateTo(String path);

    void navigateTo(File dir);

    /**
     * @param loadNewDir a fresh start: the back history is dropped
     */
    void navigateTo(File dir, boolean loadNewDir);

    /**
     * Goes back to the previously shown directory; false when there is none.
     */
    boolean handleBackPressed();

    void setEnabled(boolean enabled);

    void setOnDirectoryChangedListener(OnDirectoryChangedListener listener);

    interface OnDirectoryChangedListener {
        void onDirectoryChanged(File dir);
    }
}
