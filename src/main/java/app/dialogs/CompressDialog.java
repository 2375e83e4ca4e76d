/*
 * Asks for an archive name and zips the files passed in the arguments into that archive, placed in
 * the first file's parent folder. The keyboard's go action and the OK button both lead to
 * compress. When the archive already exists, compress shows an OverwriteFileDialog with this
 * fragment as its target. That dialog's onOverwrite callback deletes the old archive and runs
 * compress again with the name saved in zipName. zipFile and zipName carry this state between the
 * two calls.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.files.FileItem;

import com.velvatra.dir.android.service.ZipService;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;
import java.util.List;

public class CompressDialog extends DialogFragment implements OverwriteFileDialog.Callback {
	private List<FileItem> selected_files;
	private File zipFile;
	/**
	 * Used by compress when getContext returns null at that moment, as it does once the fragment
	 * is detached.
	 */
	private Context appContext;
	private String zipName;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Context context = getActivity();

		LayoutInflater li = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.dialog_text_input, null);
		final EditText input = layout.findViewById(R.id.textinput);
		input.setHint(R.string.compressed_file_name);
		// Every editor action closes the dialog, but only the go action starts compression.
		input.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				compress(v.getText().toString());
			}

			dismiss();
			return true;
		});

        return new AlertDialog.Builder(context)
				.setTitle(R.string.menu_compress)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> compress(input.getText().toString()))
				.setNegativeButton(android.R.string.cancel, null)
                .create();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Window w = getDialog().getWindow();
        // Opens the soft keyboard as soon as the dialog shows.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Requires arguments to be set, and the list must hold at least one file because compress
		// reads its first entry.
		selected_files = bundle.getParcelableArrayList("org.openintents.extra.DIALOG_FILE");

		if (getContext()!=null){
			appContext = getContext().getApplicationContext();
		}
	}

	private void compress(String filename) {
		zipName = filename;
		// For example a first file /sdcard/docs/a.txt and the name backup give
		// /sdcard/docs/backup.zip.
		zipFile = new File(selected_files.get(0).getFile().getParent() + File.separator + filename + ".zip");

		if( zipFile.exists()) {
			zipName = filename;
			OverwriteFileDialog overwriteDialog = new OverwriteFileDialog();
			// The target lets the overwrite dialog call onOverwrite on this fragment.
			overwriteDialog.setTargetFragment(this, 0);
			overwriteDialog.show(getParentFragmentManager(), "OverwriteFileDialog");
		} else {
            Context context = getContext();
            if (context == null) {
                context = appContext;
            }
            ZipService.compress(context, selected_files, zipFile);
		}

	}

	@Override
	public void onOverwrite() {
		// overwrite case
		zipFile.delete();
		// If the delete failed, the file still exists, so compress shows the overwrite prompt
		// again instead of zipping.
		compress(zipName);
	}

}
