/*
 * Holds one batch of file items and whether pasting copies or moves them. Each copy or cut call
 * replaces the previous batch and mode. paste writes every item into a target directory; a move
 * paste empties the batch, while a copy batch stays for further pastes.
 */
package com.velvatra.dir.android.util;

import android.content.Context;
import android.widget.Toast;

import app.files.FileItem;
import app.files.operations.jobs.DeleteOperation;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Items copied or cut in the file list, pasted later into another directory.
 */
public class Clipboard {

    public static final int MODE_COPY = 0;
    public static final int MODE_MOVE = 1;

    /**
     * Filled only through set, so items of different modes never mix.
     */
    private final List<FileItem> items = new ArrayList<>();
    private int mode = MODE_COPY;

    public void copyItem(FileItem item) {
        set(MODE_COPY).add(item);
    }

    public void copyItems(List<FileItem> list) {
        set(MODE_COPY).addAll(list);
    }

    public void cutItem(FileItem item) {
        set(MODE_MOVE).add(item);
    }

    public void cutItems(List<FileItem> list) {
        set(MODE_MOVE).addAll(list);
    }

    /**
     * Drops the old batch before switching mode and returns the list for the caller to fill.
     */
    private List<FileItem> set(int newMode) {
        items.clear();
        mode = newMode;
        return items;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public int getCount() {
        return items.size();
    }

    public int getMode() {
        return mode;
    }

    public void clear() {
        items.clear();
    }

    /**
     * Copies or moves the items into the target directory; a move empties the clipboard. An item
     * whose copy would land on itself or inside itself is left as it is and the paste fails.
     */
    public void paste(Context context, File targetDir) {
        // Cleared by any failing item and never set back, so one failure makes the whole paste
        // report failure.
        boolean ok = true;
        for (FileItem item : items) {
            File source = item.getFile();
            File target = new File(targetDir, source.getName());
            // The trailing separators stop /a/photos from matching /a/photos2. Pasting /a/photos
            // into /a/photos gives target /a/photos/photos, which lies inside the source and is
            // refused.
            if ((target.getAbsolutePath() + File.separator).startsWith(source.getAbsolutePath() + File.separator)) {
                ok = false;
            } else if (mode == MODE_MOVE) {
                // A rename is tried first. When it fails, for example across storage volumes, the
                // item is copied, and the source is deleted only if that copy succeeded.
                ok &= source.renameTo(target) || (copy(source, target) && DeleteOperation.of(source.getParentFile(), item).run());
            } else {
                ok &= copy(source, target);
            }
        }
        // The batch is cleared even when some items failed.
        if (mode == MODE_MOVE) {
            items.clear();
        }
        Toast.makeText(context, ok ? R.string.paste_done : R.string.paste_failed, Toast.LENGTH_SHORT).show();
    }

    private static boolean copy(File source, File target) {
        if (source.isDirectory()) {
            // An existing directory counts as success, so pasting merges into it.
            boolean ok = target.mkdirs() || target.isDirectory();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= copy(child, new File(target, child.getName()));
                }
            }
            return ok;
        }
        // An existing target file is truncated and overwritten; an IOException is logged and
        // returned as false, which can leave a partial copy behind.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            DebugLog.logException(e);
            return false;
        }
    }
}
