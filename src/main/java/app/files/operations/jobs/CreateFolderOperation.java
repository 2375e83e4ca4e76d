/*
 * A FileOperationManager job that creates the folder path and reports the result of mkdirs.
 */
package app.files.operations.jobs;

import app.files.operations.FileOperationManager;

import java.io.File;

/**
 * Makes a folder, and any missing parent folders.
 */
public class CreateFolderOperation implements FileOperationManager.Operation {

    private final File folder;

    private CreateFolderOperation(File folder) {
        this.folder = folder;
    }

    public static CreateFolderOperation of(File folder) {
        return new CreateFolderOperation(folder);
    }

    @Override
    public boolean run() {
        // mkdirs returns false when the folder already exists, so an existing folder is reported
        // as a failure.
        return folder.mkdirs();
    }
}
