/*
 * Shows a text field filled with the file's current name and renames the file in place when the
 * user confirms, either with the OK button or with the keyboard's Go action. Both paths call the
 * same rename helper, which checks the new name and reports the result in a short toast.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.files.FileItem;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;

/**
 * Renames the FileItem given as "org.openintents.extra.DIALOG_FILE" within its directory.
 */
public class RenameDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read as one FileItem, not a list; every later getFile call assumes it is present.
		final FileItem item = getArguments().getParcelable("org.openintents.extra.DIALOG_FILE");
		final Context context = getActivity();

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_text_input, null);
		final EditText input = layout.findViewById(R.id.textinput);
		input.setText(item.getFile().getName());
		// Go renames and then dismisses explicitly, because an editor action does not close the
		// dialog the way a button does. Returning true consumes every action, so other IME actions
		// do nothing.
		input.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				rename(context, item.getFile(), v.getText().toString());
				dismiss();
			}
			return true;
		});

		return new AlertDialog.Builder(context)
				.setTitle(R.string.menu_rename)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> rename(context, item.getFile(), input.getText().toString()))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	/**
	 * An empty name or the name of an existing file only shows a toast.
	 */
	private static void rename(Context context, File from, String name) {
		File to = new File(from.getParentFile(), name);
		int message;
		if (name.length() == 0) {
			message = R.string.rename_empty;
		} else if (to.exists()) {
			message = R.string.rename_exists;
		} else {
			// renameTo reports failure by returning false rather than throwing, and that maps to
			// the failed message.
			message = from.renameTo(to) ? R.string.rename_done : R.string.rename_failed;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
