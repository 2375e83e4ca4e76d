/*
 * Compresses file-list items into one zip archive, or extracts one archive into a folder. Each
 * public method passes FileOperationManager a task that returns success, plus a callback that
 * shows a toast based on that result. compress walks each item recursively through add, which
 * writes folder entries ending in "/" and copies file bytes with copy. extract writes each entry
 * under the target folder, creating parent folders as needed.
 */
package com.velvatra.dir.android.service;

import android.content.Context;
import android.widget.Toast;

import app.files.FileItem;
import app.files.operations.FileOperationManager;

import com.velvatra.dir.android.util.DebugLog;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives of the file list: compress items into one archive, extract one into a folder.
 * The work runs through FileOperationManager, off the UI thread; a toast tells how it ended.
 */
public class ZipService {

    /**
     * Writes the items, folders with their contents, into zipFile; entry names are relative to
     * the items' directory.
     */
    public static void compress(Context context, final List<FileItem> items, final File zipFile) {
        // The application context is captured so the later toast does not keep the calling
        // activity alive.
        final Context appContext = context.getApplicationContext();
        FileOperationManager.getInstance(context).execute(
                success -> toast(appContext, success ? R.string.compress_done : R.string.compress_failed),
                () -> {
                    // Closing the stream finishes the archive. An IOException at any point leaves
                    // a partial file and returns false.
                    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
                        for (FileItem item : items) {
                            // Entry names start at the item's own name. For example, item
                            // /sdcard/Docs containing a.txt gives "Docs/" and "Docs/a.txt".
                            add(out, item.getFile(), item.getFile().getName());
                        }
                        return true;
                    } catch (IOException e) {
                        DebugLog.logException(e);
                        return false;
                    }
                });
    }

    /**
     * Writes every entry of the archive under targetDir.
     */
    public static void extract(Context context, final FileItem archive, final File targetDir) {
        final Context appContext = context.getApplicationContext();
        FileOperationManager.getInstance(context).execute(
                success -> toast(appContext, success ? R.string.extract_done : R.string.extract_failed),
                () -> {
                    try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive.getFile()))) {
                        ZipEntry entry;
                        while ((entry = in.getNextEntry()) != null) {
                            // Entry paths keep their folders, so Docs/a.txt is written to
                            // targetDir/Docs/a.txt.
                            File target = new File(targetDir, entry.getName());
                            if (entry.isDirectory()) {
                                target.mkdirs();
                            } else {
                                // Parent folders are created here as well, because an archive may
                                // hold a file without a separate entry for its folder.
                                target.getParentFile().mkdirs();
                                try (OutputStream out = new FileOutputStream(target)) {
                                    // Reading the ZipInputStream stops at the end of the current
                                    // entry, so only that entry's bytes are copied. The inner
                                    // stream is closed per entry while the archive stays open.
                                    copy(in, out);
                                }
                            }
                        }
                    } catch (IOException e) {
                        DebugLog.logException(e);
                        return false;
                    }
                    // Reached only after every entry has been written.
                    return true;
                });
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing "/" marks the entry as a folder. It has no data and is closed at once,
            // so empty folders are kept too.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // A folder that cannot be listed adds no children.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Data is copied in 8192-byte chunks.
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, and it cannot return 0 here because the buffer
        // is not empty.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void toast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
