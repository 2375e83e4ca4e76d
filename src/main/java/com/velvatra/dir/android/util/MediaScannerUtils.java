/*
 * Asks the media scanner to scan every regular file below a directory, found by a recursive walk.
 * Whether the files are then added or dropped depends on the .nomedia file that the caller has
 * made or deleted.
 */
package com.velvatra.dir.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a directory's files out of the media library, or gives them back to it (the ".nomedia"
 * file of the directory is made or deleted by the caller).
 */
public class MediaScannerUtils {

    /**
     * With the directory's ".nomedia" in place, the scanner drops the files it looks at again;
     * nothing is deleted, as the media provider would delete the files behind deleted rows.
     */
    public static void removeFromMediaLibrary(Context context, File dir) {
        addToMediaLibrary(context, dir);
    }

    public static void addToMediaLibrary(Context context, File dir) {
        List<String> paths = new ArrayList<String>();
        listFiles(dir, paths);
        // Sends one scan request for all paths, with no MIME types and no completion callback.
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }

    private static void listFiles(File dir, List<String> paths) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable directory, which is then skipped. Directories
        // themselves are never passed to the scanner.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listFiles(child, paths);
                } else {
                    paths.add(child.getAbsolutePath());
                }
            }
        }
    }
}
