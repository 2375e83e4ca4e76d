/*
 * Helpers for the file list's activity: the direction of a directory change, restoring a saved
 * scroll position, and sending a file to other apps through a chooser.
 */
package com.velvatra.dir.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.Toast;

import app.files.FileItem;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.fragment.FileListFragment;

import java.io.File;

public class ActivityUtils {

    /**
     * 1 when the target lies below the current directory, -1 when above it, else 0.
     */
    public static int getNavigationDirection(File current, File target) {
        // The trailing slash keeps prefixes apart. /a/bc against /a/b gives 0, because "/a/bc/"
        // does not start with "/a/b/", while /a/b/c gives 1. Equal paths give 1, since the first
        // test already holds.
        String from = current.getAbsolutePath() + "/";
        String to = target.getAbsolutePath() + "/";
        if (to.startsWith(from)) {
            return 1;
        } else if (from.startsWith(to)) {
            return -1;
        }
        return 0;
    }

    public static void scrollTo(AbsListView list, FileListFragment.ScrollPosition pos, boolean smooth) {
        // The smooth branch animates to the saved row and pixel offset; the other branch jumps
        // there at once.
        if (smooth) {
            list.smoothScrollToPositionFromTop(pos.position, pos.offset);
        } else {
            list.setSelectionFromTop(pos.position, pos.offset);
        }
    }

    public static void shareFile(FileItem item, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileUtils.getMimeType(item.getFile()));
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(item));
        // The receiving app needs this grant to read the content uri that FileUtils.getUri builds.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_chooser_title)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}
