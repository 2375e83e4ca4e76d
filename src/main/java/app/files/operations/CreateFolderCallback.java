/*
 * Shows a short toast that says whether folder creation succeeded, using the application context
 * so the callback holds no activity.
 */
package app.files.operations;

import android.content.Context;
import android.widget.Toast;

import com.sa.filemanager.fileexplorer.managefiles.R;

/**
 * Tells whether the new folder was made.
 */
public class CreateFolderCallback implements FileOperationManager.Callback {

    private final Context context;

    public CreateFolderCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onFinished(boolean success) {
        // FileOperationManager delivers this call on the main thread, where the toast is made.
        Toast.makeText(context, success ? R.string.create_folder_done : R.string.create_folder_failed,
                Toast.LENGTH_SHORT).show();
    }
}
