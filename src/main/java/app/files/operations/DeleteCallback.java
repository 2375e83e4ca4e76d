/*
 * Maps the delete result to a done or failed toast. It keeps the application context, so a
 * callback that outlives its screen does not hold that activity.
 */
package app.files.operations;

import android.content.Context;
import android.widget.Toast;

import com.sa.filemanager.fileexplorer.managefiles.R;

/**
 * Tells whether every item was deleted.
 */
public class DeleteCallback implements FileOperationManager.Callback {

    private final Context context;

    public DeleteCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onFinished(boolean success) {
        Toast.makeText(context, success ? R.string.delete_done : R.string.delete_failed,
                Toast.LENGTH_SHORT).show();
    }
}
