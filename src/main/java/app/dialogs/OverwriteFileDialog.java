/*
 * Builds a yes/no alert in which only yes reaches the target fragment's onOverwrite; no just
 * closes the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sa.filemanager.fileexplorer.managefiles.R;

/**
 * Asks whether an existing file may be replaced; yes calls back the target fragment, which must
 * implement Callback.
 */
public class OverwriteFileDialog extends DialogFragment {

	public interface Callback {
		void onOverwrite();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The target fragment is read and cast when yes is tapped, not when the dialog is built.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.overwrite_title)
				.setMessage(R.string.overwrite_message)
				.setPositiveButton(R.string.yes, (dialog, which) -> ((Callback) getTargetFragment()).onOverwrite())
				.setNegativeButton(R.string.no, null)
				.create();
	}
}
