/*
 * Turns the single-item argument into a one-element list, so the base compress dialog finds a list
 * when it reads its arguments.
 */
package app.dialogs;

import android.os.Bundle;

/**
 * Compresses the one item of a long press: its argument is a single FileItem, handed on to
 * CompressDialog as a list of one.
 */
public class CompressItemDialogFragment extends CompressDialog {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate, because the parent reads the arguments there.
		DeleteItemDialogFragment.itemToList(getArguments());
		super.onCreate(savedInstanceState);
	}
}
