/*
 * Backs an AbsListView of FileItem rows. setItems swaps in a new list and notifies the view, and
 * getView fills each row with the file's name and a folder or file icon. Each row's id is its
 * position, and the ids are declared stable.
 */
package c.files.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.files.FileItem;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the file list; each row's id is its position, so the list can report checked rows.
 */
public class SelectableAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until setItems is called.
     */
    private List<FileItem> items = new ArrayList<FileItem>();
    private SelectionListener selectionListener;

    public SelectableAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<FileItem> items) {
        // The caller's list is kept by reference rather than copied, and the list view is notified
        // at once.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its name and icon are reset below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_file_filemanager, parent, false);
        FileItem item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_file_name)).setText(item.getFile().getName());
        ((ImageView) row.findViewById(R.id.iv_file_icon)).setImageResource(
                item.getFile().isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
        return row;
    }

    /**
     * Told about the selection of rows.
     */
    public interface SelectionListener {
    }
}
