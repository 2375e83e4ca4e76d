/*
 * Confirms deleting the files passed under the DIALOG_FILE argument, with a title that includes
 * their count. On yes, all of them go to a single DeleteTask.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.files.FileItem;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.util.ArrayList;

public class DeleteConfirmDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Without the file list, dismiss() is called and a bare Dialog is returned, because
		// onCreateDialog cannot return null.
		ArrayList<FileItem> files = getArguments().getParcelableArrayList("org.openintents.extra.DIALOG_FILE");

        if (files != null) {
            AlertDialog ad = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.really_delete_multiselect,files.size()))
                    // If yes, delete it.
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Converted to an array because the task's execute takes varargs.
                        FileItem[] filesToDelete = files.toArray(new FileItem[files.size()]);
                        new DeleteTask(getContext()).execute(filesToDelete);
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();
            ad.setIcon(R.drawable.ic_dialog_delete);
            return ad;
        } else {
            dismiss();
            return new Dialog(getContext());
        }
	}
}
