/*
 * Deletes each listed item under the given directory, emptying folders first, and reports true
 * only if every top-level delete succeeded.
 */
package app.files.operations.jobs;

import app.files.FileItem;
import app.files.operations.FileOperationManager;

import java.io.File;

/**
 * Deletes items of one directory, folders with everything in them.
 */
public class DeleteOperation implements FileOperationManager.Operation {

    private final File directory;
    private final FileItem[] items;

    private DeleteOperation(File directory, FileItem[] items) {
        this.directory = directory;
        this.items = items;
    }

    public static DeleteOperation of(File directory, FileItem... items) {
        return new DeleteOperation(directory, items);
    }

    @Override
    public boolean run() {
        boolean success = true;
        for (FileItem item : items) {
            // Only the item's name is used, joined to the directory; for example, item /x/a.txt
            // with directory /y deletes /y/a.txt. Using &= keeps the loop going after a failure.
            success &= delete(new File(directory, item.getFile().getName()));
        }
        return success;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a child that remains makes the folder's own delete
                // fail, and that failure is what gets reported.
                delete(child);
            }
        }
        // listFiles returns null for a plain file, so files skip straight to this delete.
        return file.delete();
    }
}
