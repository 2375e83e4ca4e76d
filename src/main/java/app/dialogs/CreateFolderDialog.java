/*
 * Reads a folder name and creates that folder inside the directory passed in the arguments under
 * the DIR_PATH key. The keyboard's go action and the OK button both call createFolder.
 * createFolder checks the name, then hands a CreateFolderOperation to the shared
 * FileOperationManager with a CreateFolderCallback and closes the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.files.operations.CreateFolderCallback;
import app.files.operations.FileOperationManager;
import app.files.operations.jobs.CreateFolderOperation;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;

public class CreateFolderDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Context context = getActivity();

		LayoutInflater li = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.dialog_text_input, null);
		final EditText input = layout.findViewById(R.id.textinput);
		input.setHint(R.string.folder_name);
		// Every editor action is consumed, but only go creates the folder; a rejected name leaves
		// the dialog open for another try.
		input.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				createFolder(v.getText().toString(), getActivity());
			}

			return true;
		});
		AlertDialog.Builder ab = new AlertDialog.Builder(context)
				.setTitle(R.string.create_new_folder)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> createFolder(input.getText().toString(), getActivity()))
				.setNegativeButton(android.R.string.cancel, null);

		AlertDialog ad = ab.create();
		ad.setIcon(R.drawable.ic_dialog_folder);
		return ad;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Window w = getDialog().getWindow();
        // Opens the soft keyboard as soon as the dialog shows.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

	/**
	 * An empty name or one containing a space only shows a toast. A name that already exists is
	 * skipped without a message, and dismiss() is then not called.
	 */
	private void createFolder(String filename, Context context) {

		if (filename.length() > 0) {
			boolean hasSpace = filename.contains(" ");
			if (hasSpace == false) {
				// The DIR_PATH argument must be present, because the File constructor throws on a
				// null path.
				File f = new File(getArguments().getString("org.openintents.extra.DIR_PATH"));

				// For example the directory /sdcard and the name Photos give /sdcard/Photos.
				File folder = new File(f,filename);

				if (!folder.exists()) {
					// The manager does the creation; the dialog closes right away, without waiting
					// for the result.
					FileOperationManager.getInstance(context).execute(new CreateFolderCallback(context), CreateFolderOperation.of(folder));
					dismiss();
				}
			}else {
				Toast toast = Toast.makeText(context, "Folder name cannot have spaces", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0 , 0);
				toast.show();
			}
		}else {
			Toast.makeText(context, "You cannot have empty field", Toast.LENGTH_SHORT).show();
		}
	}
}
