/*
 * Wraps a single FileItem argument into a one-element list and then lets DeleteConfirmDialog build
 * its dialog; the static helper is shared with the compress variant.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import app.files.FileItem;

import java.util.ArrayList;

/**
 * Deletes the one item of a long press: its argument is a single FileItem, handed on to
 * DeleteConfirmDialog as a list of one.
 */
public class DeleteItemDialogFragment extends DeleteConfirmDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This runs before super builds the dialog, so the parent reads a list. On a restore the
		// list is already stored and the call changes nothing.
		itemToList(getArguments());
		return super.onCreateDialog(savedInstanceState);
	}

	/**
	 * Replaces the single "org.openintents.extra.DIALOG_FILE" item by a list that holds it; a list
	 * already there (after a restore) is left as it is.
	 */
	static void itemToList(Bundle args) {
		Object item = args.get("org.openintents.extra.DIALOG_FILE");
		// A missing or null value fails instanceof, which leaves the bundle untouched.
		if (item instanceof FileItem) {
			ArrayList<FileItem> list = new ArrayList<FileItem>();
			list.add((FileItem) item);
			args.putParcelableArrayList("org.openintents.extra.DIALOG_FILE", list);
		}
	}
}
