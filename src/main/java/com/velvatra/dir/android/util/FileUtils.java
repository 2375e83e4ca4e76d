/*
 * File helpers: the SD card root, a File from a uri's path, name and extension tests, MIME types,
 * and content uris served by a FileProvider whose authority is the package name plus
 * ".fileprovider". initialize has to run before getUri, openFile or sharing, because getUri uses
 * the stored context.
 */
package com.velvatra.dir.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.files.FileItem;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;
import java.util.Locale;

/**
 * Files of the file manager: paths from intents, the SD card root, opening and sharing uris.
 */
public class FileUtils {

    /**
     * Root of the removable SD card, null when there is none.
     */
    public static String sdCardPath;

    /**
     * Holds the application context rather than the caller's, so no activity is kept alive by this
     * field.
     */
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The SD card root is the part before "/Android" of a second external files directory.
     */
    public static void initSdCardPath(Context context) {
        sdCardPath = null;
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 is the primary external storage, so the search starts at 1; entries are null for
        // volumes that are not mounted.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android");
                // /storage/card/Android/data/app/files yields /storage/card; a path without
                // "/Android" is used whole.
                sdCardPath = index > 0 ? path.substring(0, index) : path;
                return;
            }
        }
    }

    public static File getFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        return new File(uri.getPath());
    }

    public static String getNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name: ".profile" stays ".profile", while
        // "a.tar.gz" becomes "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isArchive(File file) {
        // Only the .zip ending counts, in any letter case.
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".zip");
    }

    public static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        // Lower-casing lets "PHOTO.JPG" map like "photo.jpg"; an unknown or missing extension
        // falls back to the wildcard type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    public static Uri getUri(FileItem item) {
        return FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", item.getFile());
    }

    /**
     * Opens the file with a viewer app; a toast tells when there is none.
     */
    public static void openFile(FileItem item, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(item), getMimeType(item.getFile()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_viewer_filemanager, Toast.LENGTH_SHORT).show();
        }
    }
}
