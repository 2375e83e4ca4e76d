/*
 * Maps each FileItem2 of the list to a row of the shared category-file layout, showing only the
 * name and the full path; size and date are never read. The adapter shares the caller's list, so
 * additions or removals need a notify call before they appear.
 */
package app.filemanager.core.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filemanager.core.data.model.FileItem2;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.util.ArrayList;

/**
 * Rows of the documents and apps screens: the name and the path.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private ArrayList<FileItem2> documents;

    public DocumentAdapter(ArrayList<FileItem2> documents) {
        this.documents = documents;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_file, parent, false);
        return new DocumentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        FileItem2 document = documents.get(position);
        holder.nameText.setText(document.getName());
        // The path goes into the details view, the one the music adapter uses for the size.
        holder.pathText.setText(document.getPath());
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView pathText;

        public DocumentViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_category_name);
            // The layout's date view is never looked up, so it keeps whatever the layout itself
            // sets.
            pathText = view.findViewById(R.id.tv_category_details);
        }
    }
}
