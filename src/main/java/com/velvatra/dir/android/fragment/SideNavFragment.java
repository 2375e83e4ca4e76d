/*
 * Shows the bookmarks from BookmarkProvider in a ListView through a SimpleCursorAdapter that maps
 * the name and path columns. refresh queries them sorted by name and swaps in the new cursor,
 * closing the old one. A tap reads the row's path and passes it to the host activity, which must
 * implement NavigationListener. The cursor is released when the view is destroyed.
 */
package com.velvatra.dir.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.provider.BookmarkProvider;

/**
 * The drawer: the bookmarks; selecting one tells the activity to go there.
 */
public class SideNavFragment extends Fragment {

    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_side_nav, container, false);
        ListView list = view.findViewById(R.id.list_bookmarks);
        // The adapter starts with no cursor and flag 0, so its contents change only through
        // refresh.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_bookmark, null,
                new String[]{"name", "path"}, new int[]{R.id.tv_bookmark_name, R.id.tv_bookmark_path}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItem returns the adapter's cursor moved to the tapped row.
                Cursor cursor = (Cursor) adapter.getItem(position);
                ((NavigationListener) getActivity()).onBookmarkSelected(
                        cursor.getString(cursor.getColumnIndexOrThrow("path")));
            }
        });
        refresh();
        return view;
    }

    /**
     * Reads the bookmarks again.
     */
    public void refresh() {
        Cursor cursor = getActivity().getContentResolver().query(BookmarkProvider.CONTENT_URI,
                new String[]{"_id", "name", "path"}, null, null, "name");
        // swapCursor hands back the previous cursor without closing it, so it is closed here.
        Cursor old = adapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cursor and closing it frees the query once the list is gone.
        Cursor old = adapter.swapCursor(null);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Implemented by the activity holding the drawer.
     */
    public interface NavigationListener {
        void onBookmarkSelected(String bookmark);

        void openNavigationDrawer();

        void onBookmarkAdded();
    }
}
