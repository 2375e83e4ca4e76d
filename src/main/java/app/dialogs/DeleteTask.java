/*
 * Submits one delete operation covering every file it is given, from a background thread.
 */
package app.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import app.files.FileItem;
import app.files.operations.DeleteCallback;
import app.files.operations.FileOperationManager;
import app.files.operations.jobs.DeleteOperation;

class DeleteTask extends AsyncTask<FileItem, Void, Void> {

    private final Context context;

    DeleteTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(FileItem... params) {
        // At least one file is required, since the first file's parent folder becomes the
        // operation's directory; for example /sdcard/a/x.txt gives /sdcard/a.
        FileOperationManager.getInstance(context).execute(new DeleteCallback(context), DeleteOperation.of(params[0].getFile().getParentFile(), params));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
